/*
 * Builds the home screen from one JSON response that an activity-scoped HomeViewModel supplies.
 * onCreateView wires five RecyclerViews to four lists; the categories list feeds two adapters, so
 * one refill updates both. Data is only requested once a location permission is held:
 * checkAndSaveLocation stores a recent GPS fix first, and then an observer passes each response to
 * loadHome. loadHome refills the lists, shows or hides the section headers, converts the user's
 * ecosegundos to euros and reveals the scroll view. A response that is not ok either sends the
 * user to LoginActivity or shows its message as a toast.
 */
package dac.corp.ecodreams.Fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import dac.corp.ecodreams.Adapters.AdapterCategories;
import dac.corp.ecodreams.Adapters.AdapterFeaturedCompanies;
import dac.corp.ecodreams.Adapters.AdapterFlashOffers;
import dac.corp.ecodreams.Adapters.AdapterOffers;
import dac.corp.ecodreams.Adapters.AdapterOffersCategories;
import dac.corp.ecodreams.CategoriesActivity;
import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.LoginActivity;
import dac.corp.ecodreams.MapActivity;
import dac.corp.ecodreams.Models.Category;
import dac.corp.ecodreams.Models.Company;
import dac.corp.ecodreams.Models.FlashOffer;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.SearchActivity;
import dac.corp.ecodreams.Utilities.EditTextBackEvent;
import dac.corp.ecodreams.Utilities.EditTextImeBackListener;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;
import dac.corp.ecodreams.ViewModels.HomeViewModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements LocationListener {

    private CardView cv_more_categories, cv_search;
    private EditTextBackEvent et_search;
    private ImageButton btn_info;
    private ImageView iv_search, iv_map;
    private LottieAnimationView loading;
    private RecyclerView rv_categories, rv_featured, rv_flash_offers, rv_offers_categories, rv_rated_offers;
    private NestedScrollView scroll_view;
    private SwipeRefreshLayout swipe_refresh;
    private TextView tv_ecosegundos, tv_flash_offers, tv_categories, tv_featured, tv_more_rated_offers, tv_euros;

    /**
     * Each list is filled in place by loadHome and never replaced, because the adapters keep
     * references to these exact instances. list_categories is shared by AdapterCategories and
     * AdapterOffersCategories, and it is also sent as an extra to CategoriesActivity.
     */
    private ArrayList<Category> list_categories = new ArrayList<>();
    private ArrayList<Company> list_featured_companies = new ArrayList<>();
    private ArrayList<FlashOffer> list_flash_offers = new ArrayList<>();
    private ArrayList<Offer> list_rated_offers = new ArrayList<>();

    private AdapterCategories adapterCategories;
    private AdapterFeaturedCompanies adapterFeaturedCompanies;
    private AdapterFlashOffers adapterFlashOffers;
    private AdapterOffers adapterOffers;
    private AdapterOffersCategories adapterOffersCategories;

    private HomeViewModel model;

    /**
     * Set by loadHome and read later by dialogInfoEcosegundos, so the dialog shows 0.00 until the
     * first successful load.
     */
    private float num_euros;
    /**
     * Pattern "0.00" always prints two decimals and at least one integer digit, for example 2.5
     * becomes "2.50" and 0 becomes "0.00".
     */
    private DecimalFormat format = new DecimalFormat("0.00");

    /**
     * Stays null until checkAndSaveLocation runs, which is why onDestroyView checks it before
     * removing updates.
     */
    private LocationManager mLocationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        cv_more_categories = root.findViewById(R.id.cv_more_categories);
        cv_search = root.findViewById(R.id.cv_search);

        et_search = root.findViewById(R.id.et_search);

        iv_map = root.findViewById(R.id.iv_map);
        iv_search = root.findViewById(R.id.iv_search);

        loading = root.findViewById(R.id.loading);

        rv_categories = root.findViewById(R.id.rv_categories);
        rv_featured = root.findViewById(R.id.rv_featured);
        rv_flash_offers = root.findViewById(R.id.rv_flash_advantages);
        rv_offers_categories = root.findViewById(R.id.rv_offers_categories);
        rv_rated_offers = root.findViewById(R.id.rv_rated_offers);

        scroll_view = root.findViewById(R.id.scroll_view);

        swipe_refresh = root.findViewById(R.id.swipe_refresh);

        tv_ecosegundos = root.findViewById(R.id.tv_ecosegundos);
        tv_flash_offers = root.findViewById(R.id.tv_flash_offers);
        tv_categories = root.findViewById(R.id.tv_categories);
        tv_featured = root.findViewById(R.id.tv_featured);
        tv_more_rated_offers = root.findViewById(R.id.tv_more_rated_offers);
        tv_euros = root.findViewById(R.id.tv_euros);
        btn_info = root.findViewById(R.id.btn_info);


        // The content stays hidden until loadHome has parsed a response with an ok result; until
        // then only the loading animation shows.
        scroll_view.setVisibility(View.GONE);

        adapterCategories = new AdapterCategories(getActivity(), list_categories);
        rv_categories.setAdapter(adapterCategories);
        rv_categories.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.HORIZONTAL, false));

        adapterFlashOffers = new AdapterFlashOffers(getActivity(), list_flash_offers, 0);
        rv_flash_offers.setAdapter(adapterFlashOffers);
        rv_flash_offers.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.HORIZONTAL, false));

        adapterFeaturedCompanies = new AdapterFeaturedCompanies(getActivity(), list_featured_companies);
        rv_featured.setAdapter(adapterFeaturedCompanies);
        rv_featured.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.HORIZONTAL, false));

        adapterOffers = new AdapterOffers(getActivity(), list_rated_offers, 1);
        rv_rated_offers.setAdapter(adapterOffers);
        rv_rated_offers.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.HORIZONTAL, false));

        adapterOffersCategories = new AdapterOffersCategories(getActivity(), list_categories);
        rv_offers_categories.setAdapter(adapterOffersCategories);
        rv_offers_categories.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.VERTICAL, false));

        cv_more_categories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CategoriesActivity.class);
                // Passes the list as it stands when tapped, so it is empty if no load has finished
                // yet.
                intent.putExtra("categorias", list_categories);
                startActivity(intent);
            }
        });


        // The model is scoped to the host activity, so views recreated for this fragment get the
        // same instance.
        model = ViewModelProviders.of(getActivity()).get(HomeViewModel.class);

        // Must come after model is assigned, because the granted branch calls model.getStartData
        // straight away.
        checkPermissionAndLoadData();

        btn_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogInfoEcosegundos(getContext());
            }
        });

        iv_map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), MapActivity.class);
                startActivity(intent);
            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSearch();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The listener returns false for every action, so the editor's default handling
                // still runs after the search starts.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    goToSearch();
                return false;
            }
        });

        et_search.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                // Runs when the keyboard is closed with the back key while this field has focus.
                Functions.setDecorView(getActivity());
            }
        });

        swipe_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Permission is asked for only when both fine and coarse are denied; with coarse
                // alone the data still loads, but checkAndSaveLocation stores no location. This
                // request goes through the hosting activity, so its result reaches the activity's
                // callback rather than the requestPermissions path used in
                // checkPermissionAndLoadData.
                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
                } else {
                    checkAndSaveLocation();
                    // Passing true here, unlike the initial load, asks the model for a fresh
                    // fetch. Each refresh attaches an observer, tied to this view, to the new
                    // LiveData.
                    model.getStartData(true, getActivity()).observe(getViewLifecycleOwner(), new Observer<JSONObject>() {
                        @Override
                        public void onChanged(JSONObject json) {
                            System.out.println("JSON LOAD :" + json);
                            loadHome(json);
                            // Stops the pull-to-refresh spinner only after the response has been
                            // rendered.
                            swipe_refresh.setRefreshing(false);
                        }
                    });
                }
            }
        });

        return root;
    }

    /**
     * Uses the num_euros and ecopoints values saved by the last loadHome. The context is cast to
     * Activity, so it must be an activity context; the caller passes getContext(), which is the
     * host activity.
     */
    public void dialogInfoEcosegundos(Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View ll = inflater.inflate(R.layout.dialog_info_title, null, false);
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(ll);
        ImageView bt_cross = ll.findViewById(R.id.bt_close);
        TextView tv_message = ll.findViewById(R.id.txt_message);
        tv_message.setText("Actualmente dispones de " + Preferences.getEcopuntos() + " ecosegundos, esto equivale aproximadamente a " + format.format(num_euros) + " € canjeables dentro de la app. Esto es solo una aproximación y solo se puede canjear por incentivos que estén disponibles dentro de la app Ecosegundos.");
        bt_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);
        // With cancel disabled, neither back nor an outside touch closes the dialog; only the
        // close icon does.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The four arrays and eco_puntos are all read before any list changes. A missing key throws
     * JSONException, so nothing is refilled and the scroll view stays hidden. Every path,
     * including the catch, ends by hiding the loading animation.
     */
    private void loadHome(JSONObject json) {
        try {
            // This is a substring test, so any result text that contains "ok" counts as success.
            if (json.getString("result").contains("ok")) {
                JSONArray flash_offers = json.getJSONArray("ofertas_flash");
                JSONArray categories = json.getJSONArray("categorias");
                JSONArray companies_featured = json.getJSONArray("empresas_destacadas");
                JSONArray cpc_offers = json.getJSONArray("ofertas_cpc");

                // Saved before the lists are built, because the euro value and counter below read
                // it back from Preferences.
                Preferences.setEcopuntos(json.getInt("eco_puntos"));

                if (flash_offers != null) {
                    list_flash_offers.clear();
                    if (flash_offers.length() > 0) {
                        for (int f = 0; f < flash_offers.length(); f++) {
                            FlashOffer flash_offer = new FlashOffer(flash_offers.getJSONObject(f));
                            list_flash_offers.add(flash_offer);
                        }
                        tv_flash_offers.setVisibility(View.VISIBLE);
                    } else
                        tv_flash_offers.setVisibility(View.GONE);
                    // Notified for an empty array too, so the cleared list drops its old rows.
                    adapterFlashOffers.notifyDataSetChanged();
                }

                if (categories != null) {
                    list_categories.clear();
                    if (categories.length() > 0) {
                        for (int g = 0; g < categories.length(); g++) {
                            Category category = new Category(categories.getJSONObject(g));
                            list_categories.add(category);
                        }
                        cv_more_categories.setVisibility(View.VISIBLE);
                        tv_categories.setVisibility(View.VISIBLE);
                    } else {
                        cv_more_categories.setVisibility(View.GONE);
                        tv_categories.setVisibility(View.GONE);
                    }
                    // Both adapters are backed by list_categories, so both must be notified after
                    // it is rebuilt.
                    adapterCategories.notifyDataSetChanged();
                    adapterOffersCategories.notifyDataSetChanged();
                }

                if (companies_featured != null) {
                    list_featured_companies.clear();
                    if (companies_featured.length() > 0) {
                        for (int i = 0; i < companies_featured.length(); i++) {
                            Company company = new Company(companies_featured.getJSONObject(i));
                            list_featured_companies.add(company);
                        }
                        tv_featured.setVisibility(View.VISIBLE);
                    } else
                        tv_featured.setVisibility(View.GONE);
                    adapterFeaturedCompanies.notifyDataSetChanged();
                }

                if (cpc_offers != null) {
                    list_rated_offers.clear();
                    if (cpc_offers.length() > 0) {
                        for (int o = 0; o < cpc_offers.length(); o++) {
                            Offer offer = new Offer(cpc_offers.getJSONObject(o));
                            list_rated_offers.add(offer);
                        }
                        tv_more_rated_offers.setVisibility(View.VISIBLE);
                    } else
                        tv_more_rated_offers.setVisibility(View.GONE);
                    adapterOffers.notifyDataSetChanged();
                }

                // 60 ecosegundos count as roughly one euro
                num_euros = 0;
                if (Preferences.getEcopuntos() > 0)
                    num_euros = Preferences.getEcopuntos() / 60f;

                tv_ecosegundos.setText(Functions.numberToEcosegundos(Preferences.getEcopuntos()));
                tv_euros.setText(format.format(num_euros));

                scroll_view.setVisibility(View.VISIBLE);
            } else {
                // A session message sends the user to login and finishes the host activity, so the
                // home screen is not left underneath.
                if (json.getString("message").contains("Usuario no logueado")) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                } else {
                    // Any other failure message is shown as is, and the content stays hidden.
                    Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        loading.setVisibility(View.GONE);
    }

    /**
     * Does nothing for empty text. Otherwise the search card is the shared element, using the
     * R.string.search text as its transition name, and the query goes to SearchActivity under
     * Tags.TEXT, with Tags.SEARCH set to true.
     */
    private void goToSearch() {
        if (et_search.getText().toString().compareTo("") != 0) {
            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(getActivity(), cv_search, getActivity().getResources().getString(R.string.search));
            Intent search = new Intent(getActivity(), SearchActivity.class);
            search.putExtra(Tags.TEXT, et_search.getText().toString());
            search.putExtra(Tags.SEARCH, true);
            startActivity(search, options.toBundle());
        }
    }

    private void checkPermissionAndLoadData() {
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Uses the fragment's own requestPermissions, so the answer comes back to
            // onRequestPermissionsResult here under request code 1000.
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1000);
        } else {
            checkAndSaveLocation();
            // Location is checked before data is requested, so a fix that is already recent is
            // stored in Preferences before the model fetches. A fix that arrives later through
            // onLocationChanged is stored only after this call.
            model.getStartData(false, getActivity()).observe(getViewLifecycleOwner(), new Observer<JSONObject>() {
                @Override
                public void onChanged(JSONObject json) {
                    System.out.println("JSON LOAD :" + json);
                    loadHome(json);
                }
            });
        }
    }

    private void checkAndSaveLocation() {
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // the GPS provider needs the fine location permission
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location last = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // reuse the last fix when it is under two minutes old
            if (last != null && last.getTime() > Calendar.getInstance().getTimeInMillis() - (2 * 60 * 1000)) {
                Preferences.saveLocation(last);
            } else {
                // Zero minimum time and distance so the first fix arrives as soon as possible;
                // onLocationChanged removes the listener after it, or onDestroyView if none came.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        System.out.println("onRequestPermissionResult");
        // Only code 1000 is handled, and only the first result is checked, because only one
        // permission is requested under that code. If it is denied nothing loads, so the loading
        // animation stays and the content stays hidden.
        if (requestCode == 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkAndSaveLocation();
                model.getStartData(false, getActivity()).observe(getViewLifecycleOwner(), new Observer<JSONObject>() {
                    @Override
                    public void onChanged(JSONObject json) {
                        System.out.println("JSON LOAD :" + json);
                        loadHome(json);
                        // Also stops the spinner, in case the permission was asked for during a
                        // pull-to-refresh.
                        swipe_refresh.setRefreshing(false);
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The one-shot GPS request ends with the view that made it; a new view asks again.
        if (mLocationManager != null) mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            Log.v("Location Changed", location.getLatitude() + " and " + location.getLongitude());
            Preferences.saveLocation(location);
            mLocationManager.removeUpdates(this);
        }
    }

    /**
     * These provider callbacks are part of the LocationListener interface and are left empty
     * because nothing here reacts to provider status.
     */
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }
}
