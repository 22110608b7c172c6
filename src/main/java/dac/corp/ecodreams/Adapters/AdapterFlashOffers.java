/*
 * Lists flash offers in a RecyclerView in one of three modes set by type. In mode 0, a user for
 * whom Preferences.getTipoUser() is true (the admin flag) gets an extra first tile that opens
 * AddFlashOfferActivity. Every other position, shifted back by one when that tile is present,
 * shows an offer. Tapping an offer opens FlashOfferActivity with a shared-element transition on
 * its image and adds extras that depend on the mode.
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

import dac.corp.ecodreams.AddFlashOfferActivity;
import dac.corp.ecodreams.FlashOfferActivity;
import dac.corp.ecodreams.Models.FlashOffer;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

public class AdapterFlashOffers extends RecyclerView.Adapter<AdapterFlashOffers.FlashOffersViewHolder> {

    private Activity activity;

    private ArrayList<FlashOffer> flash_offers;

    /**
     * Only true in mode 0; the constructor forces it to false otherwise. So the add tile, the
     * position shift and the extra item in the count all occur together.
     */
    private boolean admin;

    private int lastPosition = -1;
    /**
     * 0 shows each business's image and may show the add tile; 1 and 2 show the offer's own image,
     * and tapping an offer adds Tags.ON_BACK in mode 1 or "mi_oferta" in mode 2.
     */
    private int type;

    /**
     * Constructor
     */

    public AdapterFlashOffers(Activity activity, ArrayList<FlashOffer> flash_offers, int type) {
        this.activity = activity;
        this.flash_offers = flash_offers;
        this.type = type;
        if (type == 0) {
            this.admin = Preferences.getTipoUser();
        } else {
            this.admin = false;
        }
    }

    public class FlashOffersViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        ImageView iv_flash_offer;
        ImageView add_ofert;
        TextView tv_flash_offer;

        public FlashOffersViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.flash_offer_container);
            add_ofert = itemView.findViewById(R.id.iv_add_flash_offer);
            iv_flash_offer = itemView.findViewById(R.id.iv_flash_offer);
            tv_flash_offer = itemView.findViewById(R.id.tv_flash_offer);
        }
    }

    @Override
    public int getItemViewType(int position) {

        // Must match the check in onBindViewHolder and the +1 in getItemCount, or the offers end
        // up shifted against their positions.
        if (position == 0 && admin && type == 0) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public FlashOffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new FlashOffersViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_add_flash_offer, parent, false));
        } else {
            return new FlashOffersViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_flash_offer, parent, false));
        }


    }

    @Override
    public void onBindViewHolder(final FlashOffersViewHolder holder, int position) {
        if (position == 0 && admin && type == 0) {
            // The add tile has no offer behind it, so only its add button gets a listener.
            holder.add_ofert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, AddFlashOfferActivity.class);
                    activity.startActivity(intent);
                }
            });
        } else {

            int i = position;
            if (admin && type == 0) {
                // Skips the add tile: with 4 offers the count is 5, and position 1 reads
                // flash_offers.get(0).
                i--;
            }
            final FlashOffer flashOffer = flash_offers.get(i);

            if (type == 0) {
                Glide.with(activity).load(flashOffer.getBusinessImage()).error(R.color.colorGrey)
                        .into(holder.iv_flash_offer);
            } else {
                Glide.with(activity).load(flashOffer.getImgOffer()).error(R.color.colorGrey)
                        .into(holder.iv_flash_offer);
            }
            holder.tv_flash_offer.setText(flashOffer.getBusiness());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The transition name comes from the flash_offer string resource, so
                    // FlashOfferActivity's image must carry the same transition name for the
                    // shared-element animation to match it up.
                    ActivityOptions options = ActivityOptions.
                            makeSceneTransitionAnimation(activity, holder.iv_flash_offer,
                                    activity.getResources().getString(R.string.flash_offer));

                    Intent intent = new Intent(activity, FlashOfferActivity.class);
                    intent.putExtra("oferta_flash", flashOffer);

                    if (type == 1) {
                        intent.putExtra(Tags.ON_BACK, true);
                    }
                    if (type == 2) {
                        intent.putExtra("mi_oferta", true);
                    }
                    activity.startActivity(intent, options.toBundle());
                }
            });
            // Runs on every bind of an offer row; the add tile never gets the animation.
            holder.container.setAnimation(AnimationUtils.loadAnimation(activity, R.anim.fade_ytranslation_animation));
        }
    }


    @Override
    public int getItemCount() {
        if (admin) {
            // The extra item is the add tile, which can only exist in mode 0, because admin is
            // false in every other mode.
            return flash_offers.size() + 1;
        } else {
            return flash_offers.size();
        }
    }

}
