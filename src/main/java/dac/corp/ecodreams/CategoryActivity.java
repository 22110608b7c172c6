/*
 * Lists the offers of one category received as the "categoria" extra and fetches further pages
 * from the server as the user drags to the end of the list. The offers carried by the category
 * stand as page 1, and has_next, first taken from the category and then from each response,
 * decides whether another page may be asked for. Scroll paging and pull-to-refresh both go through
 * loadMoreOffersByCategory, which queues a Retrofit call, fills list_offers (the list handed to
 * the adapter) and then notifies the adapter through setDataChanged.
 */
package dac.corp.ecodreams;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dac.corp.ecodreams.Adapters.AdapterOffers;
import dac.corp.ecodreams.Models.Category;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.OffersService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryActivity extends AppCompatActivity {

    private Category category;
    private ArrayList<Offer> list_offers = new ArrayList<>();
    /**
     * load_more blocks a second page request while one is in flight; it is cleared when a
     * response or a failure arrives.
     */
    private boolean has_next = false, isScrolling = false, load_more = false;
    /**
     * page is the number of the last page asked for; it starts at 1 because the first page arrives
     * inside the category extra.
     */
    private int currentItems, totalItems, scrollOutItems, page = 1;

    private ImageButton ib_back, ib_search;
    private TextView tv_ecosegundos, tv_empty_offers, tv_title;
    private SwipeRefreshLayout swipe_refresh;
    private AdapterOffers adapterOffers;
    private RecyclerView rv_offers;
    private LinearLayoutManager layoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        ib_back = findViewById(R.id.ib_back);
        ib_search = findViewById(R.id.ib_search);
        tv_ecosegundos = findViewById(R.id.tv_ecosegundos);
        tv_empty_offers = findViewById(R.id.tv_empty_offers);
        tv_title = findViewById(R.id.tv_title_featured);
        rv_offers = findViewById(R.id.rv_categories);
        swipe_refresh = findViewById(R.id.swipe_refresh);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must be present: getName and getPk are called on it later with no null check.
        category = getIntent().getParcelableExtra("categoria");

        swipe_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts at page 1, so the response clears list_offers before filling
                // it; reload is false, so a failed refresh leaves page at 1.
                page = 1;
                loadMoreOffersByCategory(false, true);
            }
        });

        ib_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoryActivity.this, SearchActivity.class);
                intent.putExtra(Tags.TEXT, category.getName());
                intent.putExtra(Tags.SEARCH, true);
                startActivity(intent);
            }
        });

        tv_ecosegundos.setText(Functions.numberToEcosegundos(Preferences.getEcopuntos()));
        tv_title.setText(category.getName().toUpperCase());
        // From here list_offers is the category's own list, and responses clear it and add to it.
        list_offers = category.getOffers();
        adapterOffers = new AdapterOffers(this, list_offers, 0);
        layoutManager = new LinearLayoutManager(Ecodreams.getContext(), LinearLayoutManager.VERTICAL, false);

        rv_offers.setAdapter(adapterOffers);
        rv_offers.setLayoutManager(layoutManager);

        has_next = category.isHasNext();

        rv_offers.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // SCROLL_STATE_TOUCH_SCROLL has the same value as RecyclerView's dragging state,
                // so isScrolling is set only by a finger drag, not by a fling settling.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    isScrolling = true;
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                currentItems = layoutManager.getChildCount();
                totalItems = layoutManager.getItemCount();
                scrollOutItems = layoutManager.findFirstVisibleItemPosition();


                // The last item is on screen when the visible count plus the first visible
                // position equals the total. For example, 10 items with 4 shown starting at
                // position 6 gives 4 + 6 = 10. Clearing isScrolling below means one drag asks for
                // at most one page.
                if (isScrolling && (currentItems + scrollOutItems == totalItems)){
                    if (has_next && !load_more){
                        isScrolling = false;
                        // page is advanced before the request; the failure paths step it back when
                        // reload is true.
                        page = page + 1;
                        load_more = true;
                        loadMoreOffersByCategory(load_more, false);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.setDecorView(this);
    }

    /**
     * reload is true for scroll paging and makes a failure step page back; refresh is true for
     * pull-to-refresh and makes completion stop the spinner.
     */
    private void loadMoreOffersByCategory(final boolean reload, final boolean refresh){
        OffersService offersService = RetrofitClient.getClient().create(OffersService.class);
        // The request parameters are built by ApiUtils from the category pk and the current page
        // number.
        Call<String> call = offersService.getMoreOffersByCategory(ApiUtils
                .getAuthenticationWhithLocation(Tags.CATEGORIA_PK, category.getPk(), Tags.PAGE, page));

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    // A null body becomes the text "null", which JSONObject rejects with a
                    // JSONException, so it ends in the catch below.
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    String result = json.getString("result");

                    System.out.println(json.toString());

                    // Matched with contains, so any result text holding "ok" counts as success.
                    if (result.contains("ok")){
                        has_next = json.getBoolean(Tags.HAS_NEXT);
                        JSONArray offers = json.getJSONArray("ofertas");

                        if (offers != null){

                            // The empty-list label follows the first page: shown when it is
                            // empty, hidden otherwise.
                            if (page == 1){
                                list_offers.clear();
                                if (offers.length() == 0){
                                    tv_empty_offers.setVisibility(View.VISIBLE);
                                } else {
                                    tv_empty_offers.setVisibility(View.GONE);
                                }
                            }

                            for (int i=0; i <offers.length(); i++){
                                JSONObject jsonObject = offers.getJSONObject(i);
                                list_offers.add(new Offer(jsonObject));
                            }

                            // Called after the list is updated, passing the page and the reload
                            // flag.
                            adapterOffers.setDataChanged(page, reload);

                        }

                    } else if(json.getString("message").contains("No existen más paginas")){
                        // The end-of-pages message is only logged; any other message is shown as a
                        // toast.
                        System.out.println(json.getString("message"));
                    } else {
                        Toast.makeText(Ecodreams.getContext(), json.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A page that could not be read is asked for again by the next drag.
                    if (reload) page = page - 1;
                }

                // Cleared after success and after an unreadable response alike, so the next drag
                // to the end can ask for a page again.
                load_more = false;

                if (refresh) swipe_refresh.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // As after a response, paging is unblocked and the spinner stopped; the failed page
                // is asked for again by the next drag.
                ApiUtils.ErrorResponse(t);
                if (reload) page = page - 1;
                load_more = false;
                if (refresh) swipe_refresh.setRefreshing(false);
            }
        });
    }
}
