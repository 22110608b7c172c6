/*
 * Binds offers to RecyclerView cards whose layout depends on a type code fixed at construction,
 * and opens OfferActivity with a shared-element transition on the offer image when a card is
 * tapped. The same type code also decides which texts are set, which extras go into the Intent and
 * which entry animation plays. After loading a page of results, the owner calls setDataChanged
 * with the page number and whether it reloaded. onBindViewHolder then uses page and reload to
 * avoid replaying animations on cards above the new page.
 */
package dac.corp.ecodreams.Adapters;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.OfferActivity;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

public class AdapterOffers extends RecyclerView.Adapter<AdapterOffers.OffersViewHolder> {

    private Activity activity;
    private ArrayList<Offer> offers;
    /**
     * Type codes: 0 and 3 use the item_offer layout; 1, 2 and 5 use item_offer_horizontal; 4 uses
     * item_offer_horizontal2.
     */
    private int type;

    /**
     * The animation checks below treat a page as ten offers.
     */
    private int page = 1;
    private boolean reload= false;


    public AdapterOffers(Activity activity, ArrayList<Offer> offers, int type) {
        this.activity = activity;
        this.offers = offers;
        this.type = type;
    }

    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (this.type) {
            case 0:
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer, parent, false);
                break;
            case 1:
            case 2:
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_horizontal, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offer_horizontal2, parent, false);
                break;
        }
        return new OffersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OffersViewHolder holder, int position) {
        final Offer offer = offers.get(position);

        Glide
            .with(activity)
            .load(offer.getImgOffer())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .priority(Priority.IMMEDIATE)
            .error(R.color.colorLightGrey)
            .into(holder.iv_offer);



        Glide
            .with(activity)
            .load(R.drawable.logo_reloj)
            .priority(Priority.LOW)
            .into(holder.iv_logo);

        // getEcoPointsNeeded returns a string that must parse as an integer, otherwise
        // Integer.parseInt throws NumberFormatException.
        holder.tv_ecosegundos.setText(Functions.numberToEcosegundos(Integer.parseInt(offer.getEcoPointsNeeded())));

        // With type 4 only the image and points are filled in, and the business name and title are
        // left as inflated.
        if (type != 4){
            holder.tv_business.setText(offer.getCompany());
            holder.tv_title_offer.setText(offer.getShortDescription());
        }

        if (type == 5) {
            holder.iv_offer.setTransitionName("");
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The transition pairs the offer image with the name in R.string.offer, which the
                // opened screen must use for the image to animate from the card.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, holder.iv_offer, activity.getResources().getString(R.string.offer));
                Intent intent = new Intent(activity, OfferActivity.class);
                intent.putExtra("oferta", offer);

                // Type 2 launches add Tags.ON_BACK and type 3 launches add "mi_oferta", both set
                // to true; other types send only the offer.
                if (type == 2) {
                    intent.putExtra(Tags.ON_BACK, true);
                }

                if (type == 3){
                   intent.putExtra("mi_oferta", true);
                }

                activity.startActivity(intent, options.toBundle());
            }
        });

        // While reloading, items of earlier pages are not animated again
        if (reload && position > (page - 1) * 10) {
            reload = false;
        }

        // Example with page 3 and reload true: the threshold is (3-1)*10 = 20, so positions 0 to
        // 19 get no animation and position 20 is animated. Binding position 21 clears reload,
        // after which every card animates again, including earlier ones scrolled back into view.
        if ((page-1) * 10 < position+1 || !reload) {

            // Vertical cards (types 0 and 3) slide in on both axes, and every other type uses the
            // vertical-only translation.
            if (type == 0 || type == 3)
                holder.container.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_xytranslation_animation));
            else
                holder.container.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_ytranslation_animation));
        }
    }

    @Override
    public int getItemCount() {
        return offers.size();
    }

    /**
     * notifyDataSetChanged makes all visible items rebind, so they are checked against the new
     * page and reload values at once.
     */
    public void setDataChanged(int page, boolean reload) {
        this.page = page;
        this.reload = reload;
        notifyDataSetChanged();
    }

    public class OffersViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_logo;
        ImageView iv_offer;
        TextView tv_ecosegundos;
        TextView tv_business;
        TextView tv_title_offer;
        ConstraintLayout container;

        public OffersViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.offer_container);
            iv_logo = itemView.findViewById(R.id.iv_logo);
            iv_offer = itemView.findViewById(R.id.iv_business);
            tv_ecosegundos = itemView.findViewById(R.id.tv_ecosegundos);
            tv_business = itemView.findViewById(R.id.tv_business);
            tv_title_offer = itemView.findViewById(R.id.tv_title_offer);
        }
    }
}
