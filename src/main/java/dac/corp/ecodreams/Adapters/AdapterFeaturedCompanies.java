/*
 * Shows featured companies as image cards in a RecyclerView. Tapping a card opens one of two
 * screens, chosen by whether the company has subsidiaries, and passes along its name, pk, offers
 * and image, plus the subsidiaries when there are any. Every bind also starts a fade-and-slide
 * animation on the card.
 */
package dac.corp.ecodreams.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dac.corp.ecodreams.FeaturedCompanyActivity;
import dac.corp.ecodreams.Models.Company;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.SubsidiaryActivity;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

public class AdapterFeaturedCompanies extends RecyclerView.Adapter<AdapterFeaturedCompanies.FeaturedViewHolder> {

    private Activity activity;
    private ArrayList<Company> featured_companies;

    private int lastPosition = -1;

    /**
     * Constructor
     */
    public AdapterFeaturedCompanies(Activity activity, ArrayList<Company> featured) {
        this.activity = activity;
        this.featured_companies = featured;
    }


    public class FeaturedViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView iv_featured;
        CardView cv_featured;

        public FeaturedViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.cl_container);
            cv_featured = itemView.findViewById(R.id.cv_featured);
            iv_featured = itemView.findViewById(R.id.iv_featured);
        }
    }

    @Override
    public FeaturedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_featured, parent, false);

        return new FeaturedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FeaturedViewHolder holder, int position) {
        // Positions map straight onto the list; there is no header row.
        final Company company = featured_companies.get(position);
        Glide.with(activity).load(company.getImage()).error(R.color.colorGrey).into(holder.iv_featured);
        holder.cv_featured.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A company with, say, 3 subsidiaries opens FeaturedCompanyActivity with the list
                // of subsidiaries, while one with 0 opens SubsidiaryActivity directly.
                // getSubsidiaries() must not return null, or size() throws.
                if (company.getSubsidiaries().size() > 0) {
                    // Expandable
                    Intent intent = new Intent(activity, FeaturedCompanyActivity.class);
                    intent.putExtra(Tags.COMPANY, company.getBusinessName());
                    intent.putExtra(Tags.COMPANY_PK, company.getPk());
                    // putParcelableArrayListExtra needs an ArrayList whose elements are
                    // Parcelable.
                    intent.putParcelableArrayListExtra(Tags.SUBSIDIARIES, company.getSubsidiaries());
                    // The keys "ofertas" and "imagen" are plain strings rather than Tags
                    // constants, so both target activities must read exactly these strings.
                    intent.putParcelableArrayListExtra("ofertas", company.getOffers());
                    intent.putExtra("imagen", company.getImage());
                    activity.startActivity(intent);
                } else {
                    // Not expandable
                    Intent intent = new Intent(activity, SubsidiaryActivity.class);
                    intent.putExtra(Tags.COMPANY, company.getBusinessName());
                    intent.putParcelableArrayListExtra("ofertas", company.getOffers());
                    intent.putExtra(Tags.COMPANY_PK, company.getPk());
                    intent.putExtra("imagen", company.getImage());
                    activity.startActivity(intent);
                }
            }
        });

        // Set again on every bind, so a recycled card plays the animation again when it scrolls
        // back into view.
        holder.container.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_ytranslation_animation));
    }
    @Override
    public int getItemCount() {
        return featured_companies.size();
    }
}
