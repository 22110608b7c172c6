/*
 * A query reaches search() from the search icon, the keyboard's search action, or the intent at
 * start. search() posts the text with the session and the saved location through OffersService. A
 * successful reply refills list_offers for AdapterOffers and toggles the empty label. A refusal
 * shows the server's message as a toast, and a network failure goes to ApiUtils.ErrorResponse.
 */
package dac.corp.ecodreams;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dac.corp.ecodreams.Adapters.AdapterOffers;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.OffersService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.EditTextBackEvent;
import dac.corp.ecodreams.Utilities.EditTextImeBackListener;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Searches offers by text. Opened with Tags.SEARCH true it searches the Tags.TEXT it was given at
 * once; with false it opens ready for a query. Its search card is the shared element the home
 * passes under the R.string.search name.
 */
public class SearchActivity extends AppCompatActivity {

    private EditTextBackEvent et_search;
    private ImageButton ib_back;
    private ImageView iv_search;
    private RecyclerView rv_offers;
    private TextView tv_empty_offers;

    /**
     * This list is handed to the adapter, and replies refill it in place and then notify the
     * adapter rather than assigning a new list.
     */
    private ArrayList<Offer> list_offers = new ArrayList<>();
    private AdapterOffers adapterOffers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Lets the layout extend beneath the system bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        et_search = findViewById(R.id.et_search);
        ib_back = findViewById(R.id.ib_back);
        iv_search = findViewById(R.id.iv_search);
        rv_offers = findViewById(R.id.rv_offers);
        tv_empty_offers = findViewById(R.id.tv_empty_offers);

        adapterOffers = new AdapterOffers(this, list_offers, 0);
        rv_offers.setAdapter(adapterOffers);
        rv_offers.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.VERTICAL, false));

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                    search();
                return false;
            }
        });

        // Closing the keyboard with back can change the system bars, so the full-screen flags are
        // applied again.
        et_search.setOnEditTextImeBackListener(new EditTextImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                Functions.setDecorView(SearchActivity.this);
            }
        });

        // With no extra the default is false, so the screen opens ready for typing.
        if (getIntent().getBooleanExtra(Tags.SEARCH, false)) {
            // The text is set before search() because search reads the field. A missing Tags.TEXT
            // sets empty text, so nothing is sent.
            et_search.setText(getIntent().getStringExtra(Tags.TEXT));
            search();
        } else {
            et_search.requestFocus();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.setDecorView(this);
    }

    /** Sends the typed text, as the home does a blank text sends nothing. */
    private void search() {
        final String text = et_search.getText().toString();
        // Only exactly empty text is skipped, so a query of spaces is still sent.
        if (text.compareTo("") == 0)
            return;

        OffersService offersService = RetrofitClient.getClient().create(OffersService.class);
        Call<String> call = offersService.search(ApiUtils.getAuthenticationWhithLocation(Tags.TEXT, text));

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(response.body()));

                    // Like the scanner, it checks the literal "result" key with contains, so any
                    // result that includes "ok" succeeds.
                    if (json.getString("result").contains("ok")) {
                        JSONArray offers = json.getJSONArray(Tags.OFERTAS);
                        // The list is cleared only on success, so a refused query leaves the
                        // earlier results on screen.
                        list_offers.clear();
                        for (int i = 0; i < offers.length(); i++) {
                            list_offers.add(new Offer(offers.getJSONObject(i)));
                        }
                        adapterOffers.notifyDataSetChanged();
                        // The empty label shows only when a successful reply returns zero offers.
                        tv_empty_offers.setVisibility(list_offers.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves the list and label as they were.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
            }
        });
    }
}
