/*
 * Shows a list of companies as RecyclerView rows, each with a logo loaded by Glide and a business
 * name, and reports taps on a row's button to the owner. The adapter does not pass the tapped
 * company through the callback. The click handler first writes that company's pk to Preferences
 * under "my_company_pk" and only then calls OnItemClickListener.onClick, so the listener must read
 * the selection back from Preferences.
 */
package dac.corp.ecodreams.Adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dac.corp.ecodreams.Models.Company;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Utilities.Preferences;

import java.util.ArrayList;

public class AdapterMyCompanies extends RecyclerView.Adapter<AdapterMyCompanies.MyCompaniesViewHolder> {

    private OnItemClickListener listener;
    private Activity activity;
    private ArrayList<Company> my_companies;

    public AdapterMyCompanies(Activity activity, OnItemClickListener listener,
                              ArrayList<Company> my_companies)
    {
        this.listener = listener;
        this.activity = activity;
        this.my_companies = my_companies;
        // The list must not be null, because its size is read here as soon as the adapter is
        // built.
        Log.v("AdapterMyCompanies", "Lista de mis compañias: " + my_companies.size());
    }

    @Override
    public MyCompaniesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_company, parent, false);
        // Replaces the inflated layout params so each row spans the full RecyclerView width and is
        // only as tall as its content.
        RecyclerView.LayoutParams layParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layParams);
        return new MyCompaniesViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyCompaniesViewHolder holder, final int position) {
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The pk must be stored before the listener runs, since onClick takes no arguments
                // and Preferences is the only way the chosen company reaches it.
                Preferences.setString("my_company_pk", my_companies.get(position).getPk());
                listener.onClick();
            }
        });
        Glide
            .with(activity)
            .load(my_companies.get(position).getImage())
            .error(R.drawable.logo_ecosegundos2)
            .into(holder.icon);
        holder.name_company.setText(my_companies.get(position).getBusinessName());
        Log.v("AdapterMyCompanies", "Busines NOMBRE "+my_companies.get(position).getBusinessName());
    }

    @Override
    public int getItemCount() {
        Log.v("AdapterMyCompanies", "GET ITEM COUNT"+my_companies.size());
        return my_companies.size();
    }

    public class MyCompaniesViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name_company;
        private ImageButton button;

        public MyCompaniesViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon_company);
            name_company = itemView.findViewById(R.id.tv_name_company);
            button = itemView.findViewById(R.id.bt_item);
        }
    }

    /**
     * Fired after the selected company's pk has been saved; implementations find the selection in
     * Preferences.
     */
    public interface OnItemClickListener {
        void onClick();
    }

}
