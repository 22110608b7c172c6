/*
 * Feeds a ViewPager slider with one page per offer, showing the offer image and the points needed,
 * formatted by Functions.numberToEcosegundos. Each page view is its own key, matched by equality
 * in isViewFromObject and removed from the container in destroyItem. Tapping the image opens
 * OfferActivity with the offer under "oferta", without a shared-element transition or extra flags.
 */
package dac.corp.ecodreams.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.OfferActivity;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Utilities.Functions;

import java.util.ArrayList;

public class SliderAdapterOffers extends PagerAdapter {

    private Activity activity;
    private ArrayList<Offer> list_offers;

    private LayoutInflater inflater;

    public SliderAdapterOffers(Activity activity, ArrayList<Offer> list_offers) {
        this.activity = activity;
        this.list_offers = list_offers;

        inflater = LayoutInflater.from(activity);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {

        View layout = inflater.inflate(R.layout.item_offer_slider, view, false);
        final Offer offer = list_offers.get(position);

        ImageView iv_offer = layout.findViewById(R.id.iv_offer);
        TextView ecosegundos = layout.findViewById(R.id.tv_ecosegundos);

        Glide
                .with(activity)
                .load(offer.getImgOffer())
                .error(R.drawable.logo_ecosegundos)
                .into(iv_offer);

        // The points value is a string and must parse as an integer, or Integer.parseInt throws
        // NumberFormatException and the page is not built.
        ecosegundos.setText(Functions.numberToEcosegundos(Integer.parseInt(offer.getEcoPointsNeeded())));

        iv_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, OfferActivity.class);
                intent.putExtra("oferta", offer);
                activity.startActivity(intent);
            }
        });

        view.addView(layout, 0);

        return layout;
    }

    @Override
    public int getCount() {
        // Unlike the category slider, every offer in the list gets a page.
        return list_offers.size();
    }

    @Override
    public  boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public  void destroyItem(ViewGroup container, int position, Object object){
        container.removeView((View) object);
    }

}
