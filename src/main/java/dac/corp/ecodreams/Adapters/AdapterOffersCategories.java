/*
 * Lists offer categories, each row showing the category name above its own horizontally scrolling
 * list of that category's offers. The constructor shuffles the given list in place, so category
 * order is random for each adapter and the caller's list is reordered too. Each bind builds a
 * fresh AdapterOffers with type 1, the horizontal card layout, for the nested RecyclerView.
 */
package dac.corp.ecodreams.Adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.Models.Category;
import dac.corp.ecodreams.R;

import java.util.ArrayList;
import java.util.Collections;

public class AdapterOffersCategories extends RecyclerView.Adapter<AdapterOffersCategories.OffersCategoriesViewHolder> {

    private Activity activity;
    private ArrayList<Category> list_categories;

    public AdapterOffersCategories(Activity activity, ArrayList<Category> list_categories) {
        this.activity = activity;
        Collections.shuffle(list_categories);
        this.list_categories = list_categories;
    }

    @Override
    public OffersCategoriesViewHolder onCreateViewHolder(ViewGroup parent, int viewTypes) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_offers_category, parent, false);

        return new OffersCategoriesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(OffersCategoriesViewHolder holder, final int position) {
        Category category = list_categories.get(position);

        holder.tv_category.setText(category.getName());

        // A new nested adapter and layout manager are created on every bind, so a recycled row
        // drops the previous category's offers entirely.
        AdapterOffers adapterOffers = new AdapterOffers(activity, category.getOffers(), 1);

        holder.rv_offers_category.setAdapter(adapterOffers);

        holder.rv_offers_category.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), LinearLayoutManager.HORIZONTAL, false));

    }

    @Override
    public int getItemCount() {
        return list_categories.size();
    }

    public class OffersCategoriesViewHolder extends RecyclerView.ViewHolder {

        TextView tv_category;
        RecyclerView rv_offers_category;

        public OffersCategoriesViewHolder(View itemView) {
            super(itemView);

            tv_category = itemView.findViewById(R.id.tv_category);
            rv_offers_category = itemView.findViewById(R.id.rv_offers_category);
        }
    }
}
