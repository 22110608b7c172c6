package dac.corp.ecodreams.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dac.corp.ecodreams.Adapters.AdapterFlashOffers;
import dac.corp.ecodreams.Adapters.AdapterOffers;
import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.Models.FlashOffer;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.SearchActivity;
import dac.corp.ecodreams.Utilities.Tags;
import dac.corp.ecodreams.ViewModels.AdvantagesViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's redeemed offers in two lists, normal offers vertically and flash offers in a
 * horizontal strip, or an empty view with a search button when the server returns none.
 */
public class AdvantagesFragment extends Fragment {

    //Components of the GUI
    private ConstraintLayout cl_empty;
    private NestedScrollView nested_scroll_view;
    private SwipeRefreshLayout swipe_refresh;
    private RecyclerView rv_advantages;
    private RecyclerView rv_flash_advantages;
    private TextView tv_advantages;
    private TextView tv_flash_advantages;
    private Button bt_search_advantages;

    //Vars
    private AdapterOffers adapterOffers;
    private AdapterFlashOffers adapterFlashOffers;
    private ArrayList<Offer> list_advantages = new ArrayList<>();
    private ArrayList<FlashOffer> list_flash_advantages = new ArrayList<>();
    /**
     * Page numbers are sent to the view model on every request, but nothing here ever advances
     * them, so each request asks for the first pages.
     */
    private int page = 1;
    private int page_flash = 1;
    private AdvantagesViewModel advantages_model;
    /**
     * Filled from the server response; nothing in this class reads them yet.
     */
    private boolean has_next = false;
    private boolean has_next_flash = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)

    {
        //Definition of the views by their components
        final View root = inflater.inflate(R.layout.fragment_advantages, container, false);
        bt_search_advantages = root.findViewById(R.id.bt_search_advantages);
        cl_empty = root.findViewById(R.id.cl_empty);
        nested_scroll_view = root.findViewById(R.id.nested_scroll_view);
        rv_advantages      = root.findViewById(R.id.rv_advantages);
        rv_flash_advantages = root.findViewById(R.id.rv_flash_advantages);
        swipe_refresh = root.findViewById(R.id.swipe_refresh);
        tv_advantages = root.findViewById(R.id.tv_advantages);
        tv_flash_advantages = root.findViewById(R.id.tv_flash_advantages);

        //The necessary objects are initialized
        cl_empty.setVisibility(View.GONE);
        // Both the content and the empty view start hidden so neither flashes before the first
        // response decides which one to show.
        nested_scroll_view.setVisibility(View.GONE);
        tv_advantages.setVisibility(View.GONE);
        tv_flash_advantages.setVisibility(View.GONE);

        // The view model is scoped to the activity, so its data outlives this fragment's view and
        // is shared with other fragments of the same activity.
        advantages_model = ViewModelProviders.of(getActivity()).get(AdvantagesViewModel.class);
        // The adapters hold the same list objects that loadAdvantages clears and refills, so those
        // lists must never be reassigned or the adapters would keep showing stale data.
        adapterOffers = new AdapterOffers(getActivity(), list_advantages, 3);
        rv_advantages.setAdapter(adapterOffers);
        rv_advantages.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.VERTICAL, false));

        adapterFlashOffers = new AdapterFlashOffers(getActivity(), list_flash_advantages, 2);
        rv_flash_advantages.setAdapter(adapterFlashOffers);
        rv_flash_advantages.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.HORIZONTAL, false));

        //First, we obtain from the server the advantages that the user has made
        getAdvantages(false);

        //Set a Onclick on the search button (of the empty view)
        bt_search_advantages.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // Tags.SEARCH set to false tells SearchActivity how to open; the exact meaning
                // depends on that activity.
                intent.putExtra(Tags.SEARCH, false);
                startActivity(intent);
            }
        });

        //onRefresh event of the swipe_refresh
        swipe_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh passes true so the view model can fetch fresh data, and the spinner is
                // stopped only once that response arrives.
                getAdvantages(true);
            }
        });


        return root;
    }


    //Get the data from the server
    private void getAdvantages (final boolean refresh){
        // The observer is tied to the fragment's view, so it is removed with the view and never
        // updates views that are gone.
        advantages_model.getAdvantagesData(refresh, page, page_flash).observe(getViewLifecycleOwner(), new Observer<JSONObject>() {
            @Override
            public void onChanged(JSONObject jsonObject) {
                System.out.println("Mis ofertas canjeadas JSON: " + jsonObject);
                //Load the necessary data
                loadAdvantages(jsonObject);
                //We stop the showing of the swipe_refresh
                if (refresh) {
                    swipe_refresh.setRefreshing(false);
                }
            }
        });
    }


    //Load the advantages received from the server into the lists
    private void loadAdvantages(JSONObject jsonObject){
        JSONArray array_advantages;
        JSONArray array_flash_advantages;

        try {
            //If there was no problem sending the request, the operation continues
            if (jsonObject.getString("result").contains("ok")){

                //We get the two lists
                array_advantages = jsonObject.getJSONArray("misofertas");
                // getJSONArray throws if either key is missing, which ends in the catch block with
                // the views left as they were, so the null check below never sees null.
                array_flash_advantages = jsonObject.getJSONArray("misofertasflash");

                //We set if there are more or not
                has_next = jsonObject.getBoolean(Tags.HAS_NEXT);
                has_next_flash = jsonObject.getBoolean(Tags.HAS_NEXT_FLASH);

                //If there are no problem obtaining the ofers are add to their adapters
                if (array_advantages != null && array_flash_advantages != null){

                    //If there are no offers, the empty view will be displayed
                    if (array_advantages.length() > 0 || array_flash_advantages.length() > 0) {
                        //If we have normal ofers, we add them to the adapter and then we notify the changes
                        if (array_advantages.length() > 0) {
                            // Clearing replaces the list rather than appending, so a refresh never
                            // duplicates offers.
                            list_advantages.clear();
                            for (int i = 0; i < array_advantages.length(); i++) {
                                list_advantages.add(new Offer(array_advantages.getJSONObject(i)));
                            }
                            adapterOffers.notifyDataSetChanged();
                            //We show the title of the list
                            tv_advantages.setVisibility(View.VISIBLE);
                        } else {
                            // None left: the list and its title drop the offers of an earlier
                            // response.
                            list_advantages.clear();
                            adapterOffers.notifyDataSetChanged();
                            tv_advantages.setVisibility(View.GONE);
                        }

                        //If we have flash ofers, we add them to the adapter and then we notify the changes
                        if (array_flash_advantages.length() > 0) {
                            list_flash_advantages.clear();
                            for (int i = 0; i < array_flash_advantages.length(); i++) {
                                list_flash_advantages.add(new FlashOffer(array_flash_advantages.getJSONObject(i)));
                            }
                            adapterFlashOffers.notifyDataSetChanged();
                            //We show the title of the list
                            tv_flash_advantages.setVisibility(View.VISIBLE);
                        } else {
                            list_flash_advantages.clear();
                            adapterFlashOffers.notifyDataSetChanged();
                            tv_flash_advantages.setVisibility(View.GONE);
                        }

                        //We swich the nested_scroll_view visibility to visible
                        nested_scroll_view.setVisibility(View.VISIBLE);
                        // Hides the empty view in case an earlier response had shown it.
                        cl_empty.setVisibility(View.GONE);
                    } else {
                        //We swich the way the ofers are shown
                        nested_scroll_view.setVisibility(View.GONE);
                        cl_empty.setVisibility(View.VISIBLE);
                    }
                }else{
                    //We swich the way the ofers are shown
                    nested_scroll_view.setVisibility(View.GONE);
                    cl_empty.setVisibility(View.VISIBLE);
                }
            }else{
                // A response whose result is not ok is treated the same as having no offers.
                nested_scroll_view.setVisibility(View.GONE);
                cl_empty.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




}
