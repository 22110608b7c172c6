/*
 * Lays out product categories in a RecyclerView, either as a plain list of small items or, when
 * type is 1, with a slider of all categories in front of the items. In type 1 the slider takes
 * position 0, so getItemCount adds one and onBindViewHolder moves every later position back by one
 * before reading the list. In type 1 the item views are sized from the display width when they are
 * created. Each category item shows its image, name and favourite star; tapping the star sends a
 * favourite request through OffersRequests, and tapping the image opens CategoryActivity with that
 * category.
 */
package dac.corp.ecodreams.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import dac.corp.ecodreams.CategoryActivity;
import dac.corp.ecodreams.Models.Category;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Requests.OffersRequests;
import dac.corp.ecodreams.Utilities.Functions;

import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

public class AdapterCategories extends RecyclerView.Adapter<AdapterCategories.CategoriesViewHolder> {

    private Activity activity;
    private ArrayList<Category> categories;
    /**
     * 0 uses the small layout for every row; 1 puts the slider header first and sizes the items to
     * the screen. Any other value gets the screen-sized items without a header.
     */
    private int type;
    /**
     * Passed to Functions.setAnimationFadeIn and replaced by its return value on each bind, so the
     * fade-in call can compare the new position with earlier ones.
     */
    private int lastPosition = -1;

    // Pager variables
    private CircleIndicator indicator;
    private ViewPager vp_categories;
    private SliderAdapterCategories sliderAdapterCategories;

    /**
     * Constructor
     */
    public AdapterCategories(Activity activity, ArrayList<Category> categories) {
        this.activity = activity;
        this.categories = categories;
        this.type = 0;
    }

    /**
     * Constructor
     */
    public AdapterCategories(Activity activity, ArrayList<Category> categories, int type) {
        this.activity = activity;
        this.categories = categories;
        this.type = type;
    }


    @Override
    public int getItemViewType(int position) {
        // For type 0 this always returns 1, but onCreateViewHolder ignores the view type in that
        // case anyway.
        if (position == 0 && type == 1) {
            return 0;
        } else {
            return 1;
        }
    }


    public class CategoriesViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_category;
        ImageView iv_favourite;
        TextView tv_category;

        public CategoriesViewHolder(View itemView) {
            super(itemView);
            iv_category = itemView.findViewById(R.id.iv_category);
            iv_favourite = itemView.findViewById(R.id.iv_favourite);
            tv_category = itemView.findViewById(R.id.tv_category);
        }
    }

    @Override
    public CategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        if (type == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category_little, parent, false);
        } else {
            if (viewType == 0) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_categories, parent, false);
            } else {
                Display display = activity.getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                // Each item takes 46% of the display width and is 0.9 times as tall as it is wide;
                // on a 1080 px wide display that gives a width of 496 and a height of 446, after
                // each cast truncates.
                layoutParams.width = (int) (size.x * 0.46);
                layoutParams.height = (int) (layoutParams.width * 0.9);
                view.setLayoutParams(layoutParams);

            }
        }

        return new CategoriesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final CategoriesViewHolder holder, int position) {
        int pos = position;

        if (type == 1 && position == 0) {

            indicator = holder.itemView.findViewById(R.id.indicator);
            vp_categories = holder.itemView.findViewById(R.id.vp_featured_offers);
            // The slider gets the whole category list, and a new slider adapter is made every time
            // the header row is bound again.
            sliderAdapterCategories = new SliderAdapterCategories(activity, categories);
            vp_categories.setAdapter(sliderAdapterCategories);
            indicator.setViewPager(vp_categories);
        } else {

            if (type == 1) {
                // Skips the header: with 5 categories the count is 6, and position 3 reads
                // categories.get(2).
                pos--;
            }

            final Category category = categories.get(pos);

            Glide.with(activity).load(category.getImage()).error(R.color.colorLightGrey).into(holder.iv_category);
            holder.tv_category.setText(category.getName());
            if (category.getFavourite()) {
                Glide.with(activity).load(R.drawable.ic_star_green_50dp).into(holder.iv_favourite);
            } else {
                Glide.with(activity).load(R.drawable.ic_star_border_green_50p).into(holder.iv_favourite);
            }

            holder.iv_favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (category.getFavourite()) {
                        // The star is disabled before the request and handed to it together with
                        // the opposite of the current favourite state, so a second tap cannot send
                        // a duplicate request while the first is pending.
                        holder.iv_favourite.setEnabled(false);
                        OffersRequests.setFavouriteCategory(activity, category.getPk(), category, holder.iv_favourite, false);
                    } else {
                        holder.iv_favourite.setEnabled(false);
                        OffersRequests.setFavouriteCategory(activity, category.getPk(), category, holder.iv_favourite, true);
                    }
                }
            });

            holder.iv_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CategoryActivity.class);
                    // Sent as an extra under the key "categoria", which is also the key
                    // CategoryActivity has to read.
                    intent.putExtra("categoria", category);
                    activity.startActivity(intent);
                }
            });

            lastPosition = Functions.setAnimationFadeIn(holder.itemView, pos, lastPosition, activity, 55, 600);
        }
    }

    @Override
    public int getItemCount() {
        if (type == 1) {
            // The extra item is the slider header in front of the category rows.
            return categories.size() + 1;
        } else {
            return categories.size();
        }
    }
}
