/*
 * Shows FAQ entries as questions with answers that can be expanded and collapsed. Each FAQ keeps
 * its own answer-visible flag: binding applies it at once, and tapping a question fades the answer
 * in or out and flips the flag. Because the flag lives on the model and not on the view, a
 * recycled row still matches the entry it is showing.
 */
package dac.corp.ecodreams.Adapters;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import dac.corp.ecodreams.Models.FAQ;
import dac.corp.ecodreams.R;

import java.util.ArrayList;

public class AdapterFAQ extends RecyclerView.Adapter<AdapterFAQ.FAQViewHolder> {

    private Activity activity;
    private ArrayList<FAQ> list_faq;

    /**
     * Constructor
     */
    public AdapterFAQ(Activity activity, ArrayList<FAQ> list_faq) {
        this.activity = activity;
        this.list_faq = list_faq;
    }


    public class FAQViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout cl_answer;
        TextView tv_question;
        TextView tv_answer;

        public FAQViewHolder(View itemView) {
            super(itemView);
            cl_answer = itemView.findViewById(R.id.cl_answer);
            tv_question = itemView.findViewById(R.id.tv_question);
            tv_answer = itemView.findViewById(R.id.tv_answer);
        }
    }

    @Override
    public FAQViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_faq, parent, false);

        return new FAQViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FAQViewHolder holder, int position) {
        final FAQ faq = list_faq.get(position);

        holder.tv_question.setText(faq.getQuestion());
        holder.tv_answer.setText(faq.getAnswer());

        // Every bind shows the answer as faq.isAnswerVisible() says, fully opaque, so after
        // recycling the state and the view agree.
        holder.cl_answer.setVisibility(faq.isAnswerVisible() ? View.VISIBLE : View.GONE);
        holder.cl_answer.setAlpha(1f);

        holder.tv_question.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (faq.isAnswerVisible()) {
                    // Fades to transparent and sets the answer to GONE only once the animation
                    // ends, so it stays in the layout while it fades.
                    holder.cl_answer.animate()
                            .alpha(0f)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    super.onAnimationEnd(animation);
                                    holder.cl_answer.setVisibility(View.GONE);
                                }
                            });

                    // The flag changes at once rather than when the animation ends, so a quick
                    // second tap goes to the fade-in branch.
                    faq.setAnswerVisible(false);
                } else {
                    holder.cl_answer.setVisibility(View.VISIBLE);
                    // Starts from fully transparent so that the fade-in can be seen.
                    holder.cl_answer.setAlpha(0f);
                    holder.cl_answer.animate()
                            .alpha(1f)
                            .setListener(null);

                    faq.setAnswerVisible(true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list_faq.size();
    }
}
