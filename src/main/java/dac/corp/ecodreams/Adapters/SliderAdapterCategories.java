/*
 * Feeds a ViewPager slider of category pages, each with an image, a name and a star that shows and
 * toggles whether the category is a favourite. instantiateItem inflates and binds a page, adds it
 * to the container and returns the page view itself as the key. isViewFromObject compares that key
 * by equality, and destroyItem removes it. Tapping the image opens CategoryActivity with the
 * category, and tapping the star hands the change to OffersRequests.setFavouriteCategory.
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

import dac.corp.ecodreams.CategoryActivity;
import dac.corp.ecodreams.Models.Category;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Requests.OffersRequests;

import java.util.ArrayList;

public class SliderAdapterCategories extends PagerAdapter {

    private Activity activity;
    private ArrayList<Category> list_categories;

    private LayoutInflater inflater;

    public SliderAdapterCategories(Activity activity, ArrayList<Category> list_categories) {
        this.activity = activity;
        this.list_categories = list_categories;

        inflater = LayoutInflater.from(activity);
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {

        View layout = inflater.inflate(R.layout.item_category_slider, view, false);
        final Category category = list_categories.get(position);

        final ImageView iv_category = layout.findViewById(R.id.iv_category);
        TextView tv_category = layout.findViewById(R.id.tv_category);
        final ImageView iv_favourite = layout.findViewById(R.id.iv_favourite);

        Glide
                .with(activity)
                .load(category.getImage())
                .error(R.drawable.logo_ecosegundos)
                .into(iv_category);

        tv_category.setText(category.getName());

        // Shows a filled star for favourites and an outlined star otherwise, based on the flag's
        // value when the page is built.
        if (category.getFavourite()){
            Glide
                    .with(activity)
                    .load(R.drawable.ic_star_green_50dp)
                    .into(iv_favourite);
        }else{
            Glide
                    .with(activity)
                    .load(R.drawable.ic_star_border_green_50p)
                    .into(iv_favourite);
        }

        iv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, CategoryActivity.class);
                intent.putExtra("categoria", category);
                activity.startActivity(intent);
            }
        });

        iv_favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request receives the opposite of the current flag, along with the category
                // and the star view. The star is disabled first, so further taps do nothing for as
                // long as it stays disabled.
                if (category.getFavourite()){
                    iv_favourite.setEnabled(false);
                    OffersRequests.setFavouriteCategory(activity, category.getPk(), category, iv_favourite, false);
                }else{
                    iv_favourite.setEnabled(false);
                    OffersRequests.setFavouriteCategory(activity, category.getPk(), category, iv_favourite, true);
                }
            }
        });

        view.addView(layout, 0);

        return layout;
    }

    // The slider shows at most five categories
    @Override
    public int getCount() {
        // Example: with 8 categories the slider has 5 pages and categories 5 to 7 are never shown;
        // with 3 categories it has 3 pages.
        if (list_categories.size() < 5)
            return list_categories.size();
        else
            return 5;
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
