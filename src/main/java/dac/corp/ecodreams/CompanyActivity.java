/*
 * Shows one company's detail screen. onCreate sets up the collapsing app bar and the views, then
 * getCompany posts the company key from the launching intent. On a successful reply it builds a
 * Company and calls setLayoutBusiness, which fills the texts, header image and offer lists and
 * attaches the click handlers. Each of those handlers reads the company field when clicked, and
 * none is attached until that field is set. The pending request is kept in a field so onDestroy
 * can cancel it.
 */
package dac.corp.ecodreams;

import android.app.ActivityOptions;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;

import dac.corp.ecodreams.Adapters.AdapterFlashOffers;
import dac.corp.ecodreams.Adapters.AdapterOffers;
import dac.corp.ecodreams.Models.Company;
import dac.corp.ecodreams.Models.FlashOffer;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.OffersService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CompanyActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private AppBarLayout app_bar;
    private ImageView iv_business, iv_make_call, iv_go_location;
    private ImageButton ib_instagram, ib_twitter, ib_facebook;
    private TextView tv_title_business, tv_location, tv_phone, tv_title_advantages;
    private RecyclerView rv_business_offers, rv_flash_offers;
    /**
     * Null until the company request succeeds; it is set just before setLayoutBusiness runs.
     */
    private Company company;
    private AdapterOffers adapterOffers;
    private AdapterFlashOffers adapterFlashOffers;
    /**
     * Both lists are replaced by the company's own lists in setLayoutBusiness; until then they are
     * only empty placeholders.
     */
    private ArrayList<Offer> list_business_offers = new ArrayList<>();
    private ArrayList<FlashOffer> list_business_flash_offers = new ArrayList<>();
    /**
     * The company request, cancelled in onDestroy so its reply never fills a destroyed screen.
     */
    private Call<String> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company);

        // Lets the window draw past the screen bounds, so the header image can sit under the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        app_bar =  findViewById(R.id.app_bar);
        ib_facebook =  findViewById(R.id.ib_facebook);
        ib_instagram =  findViewById(R.id.ib_instagram);
        ib_twitter =  findViewById(R.id.ib_twitter);
        iv_business =  findViewById(R.id.iv_business);
        iv_make_call =  findViewById(R.id.iv_make_call);
        iv_go_location =  findViewById(R.id.iv_go_location);
        rv_business_offers =  findViewById(R.id.rv_business_offers);
        rv_flash_offers =  findViewById(R.id.rv_flash_advantages);
        tv_location =  findViewById(R.id.tv_location);
        tv_phone =  findViewById(R.id.tv_phone);
        tv_title_advantages =  findViewById(R.id.tv_title_advantages);
        tv_title_business =  findViewById(R.id.tv_title_business);
        // Phone and address stay hidden until the company data arrives, so empty fields are never
        // shown.
        tv_phone.setVisibility(View.GONE);
        tv_location.setVisibility(View.GONE);

        // Colours the toolbar only once the app bar is fully collapsed; while any part of the
        // header shows, the toolbar stays transparent over the image.
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Read lazily on the first callback, because the layout must be measured before the
            // total scroll range is known; -1 marks it as not yet read.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // collapsed. For example, a range of 300 and an offset of -300 sum to 0, so only
                // the fully collapsed state takes this branch.
                if (scrollRange + verticalOffset == 0) {
                    toolbar.setBackgroundColor(ContextCompat.getColor(CompanyActivity.this, R.color.colorPrimary));
                    toolbar.setAlpha(0.2f);
                    // The toolbar drops to 0.2 alpha and fades back to opaque over 500 ms, easing
                    // in the solid colour.
                    toolbar.animate().alpha(1).setDuration(500).setListener(null);
                } else {
                    toolbar.setBackgroundColor(ContextCompat.getColor(CompanyActivity.this, R.color.transparent));
                }
            }
        });
        // The key comes from the launching intent under Tags.COMPANY_PK; the screen shows no
        // company data until the reply for that key arrives.
        String business_pk = getIntent().getStringExtra(Tags.COMPANY_PK);
        getCompany(business_pk);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the navigation bar in sticky immersive mode; doing it in onResume applies it again
        // each time the screen comes back to the front.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        call.cancel();
    }

    /**
     * Posts the key as JSON and fills the layout when the reply's result contains "ok". Any other
     * reply shows its message in a toast, and a transport failure goes to ApiUtils.ErrorResponse,
     * unless the call was cancelled because the screen was left.
     */
    private void getCompany(final String business_pk) {
        // A failed put is only logged, and the request is then sent with an object that lacks the
        // key.
        final JSONObject data = new JSONObject();
        try {
            data.put(Tags.COMPANY_PK, business_pk);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        OffersService offersService = RetrofitClient.getClient().create(OffersService.class);
        // Stored in the field before enqueue, so onDestroy cancels this same call.
        call = offersService.getEmpresa(data);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body becomes the text "null", which the JSONObject constructor
                    // rejects. The JSONException is caught below and only logged, so the screen
                    // stays unfilled.
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    String result = json.getString("result");
                    System.out.println(json.toString());

                    // This is a substring test, so any result text containing ok counts as
                    // success.
                    if (result.contains("ok")) {
                        // The company is read from the reply under Tags.COMPANY. It must be in
                        // place before setLayoutBusiness runs, because that method reads it
                        // throughout.
                        company = new Company(json.getJSONObject(Tags.COMPANY));
                        setLayoutBusiness();
                    }
                    else {
                        Toast.makeText(Ecodreams.getContext(),json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (!call.isCanceled()) ApiUtils.ErrorResponse(t);
            }
        });
    }

    /**
     * Binds the loaded company to the screen: the image, call and directions handlers, the header
     * bitmap with its palette colour, name, phone and address, both offer lists and the three
     * social buttons. It expects the company field to be set and runs once per successful reply.
     */
    private void setLayoutBusiness() {

        iv_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent(CompanyActivity.this, ExtendedImgActivity.class);
                // The shared-element transition name comes from R.string.offer; the opened
                // screen's view must carry the same transition name for the image to animate
                // across.
                ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation
                        (CompanyActivity.this, iv_business, getResources().getString(R.string.offer));
                // ExtendedImgActivity reads these two extras to load the image and set its title.
                in.putExtra("imagen", company.getImage());
                in.putExtra(Tags.COMPANY,company.getBusinessName());
                startActivity(in, options.toBundle());
            }
        });

        iv_make_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Functions.makeCall(company.getPhone(), CompanyActivity.this);
            }
        });

        iv_go_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a maps directions URL with api=1 and the destination written as lat and
                // lng joined by a comma, e.g. 40.4 and -3.7 give 40.4,-3.7. The URL is then handed
                // to whatever app handles ACTION_VIEW.
                Uri.Builder builder = new Uri.Builder();
                builder.scheme("https")
                        .authority("www.google.com")
                        .appendPath("maps")
                        .appendPath("dir")
                        .appendPath("")
                        .appendQueryParameter("api", "1")
                        .appendQueryParameter("destination", company.getLat() + "," + company.getLng());
                String url = builder.build().toString();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        // Loads a Bitmap rather than a Drawable so Palette can sample its pixels. The drawable
        // from Functions.getCircularProgressDrawable shows while loading, and
        // R.drawable.logo_ecosegundos shows if the load fails.
        Glide.with(this)
                .asBitmap()
                .load(company.getImage())
                .placeholder(Functions.getCircularProgressDrawable())
                .error(R.drawable.logo_ecosegundos)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        iv_business.setImageBitmap(resource);
                        // Palette runs off the main thread. The app bar takes the dominant colour,
                        // or opaque white if no dominant swatch is found.
                        Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(Palette palette) {
                                app_bar.setBackgroundColor(palette.getDominantColor(Color.WHITE));
                            }
                        });
                    }

                    // Nothing is cleared here, so the bitmap already set on iv_business stays in
                    // place when Glide releases the request.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

        toolbar.setTitle(company.getBusinessName());
        tv_title_business.setText(company.getBusinessName());
        tv_phone.setText(company.getPhone());
        tv_location.setText(company.getAddress());
        tv_phone.setVisibility(View.VISIBLE);
        tv_location.setVisibility(View.VISIBLE);

        // From here on the fields point at the company's own lists, which the adapters below
        // display.
        list_business_offers = company.getOffers();
        list_business_flash_offers = company.getFlashOffers();

        // The count in brackets covers only the regular offers; for example, three offers give the
        // title followed by " (3)".
        tv_title_advantages.setText(getResources().getString(R.string.title_advantages) + " (" + list_business_offers.size() + ")");
        adapterFlashOffers = new AdapterFlashOffers(this, list_business_flash_offers, 1);
        adapterOffers = new AdapterOffers(this, list_business_offers, 2);
        // Both lists scroll horizontally, each with a layout manager built on the application
        // context.
        rv_flash_offers.setAdapter(adapterFlashOffers);
        rv_flash_offers.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.HORIZONTAL, false));
        rv_business_offers.setAdapter(adapterOffers);
        rv_business_offers.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.HORIZONTAL, false));

        ib_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // compareTo("") is non-zero for any non-empty text, so a blank handle shows a
                // toast instead of opening an empty URL. The Instagram and Facebook buttons below
                // use the same test.
                if (company.getTwitter().compareTo("")!=0) {
                    Functions.goToUrl(company.getTwitter(), CompanyActivity.this);
                } else {
                    Toast.makeText(CompanyActivity.this, getResources().getString(R.string.no_twitter), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ib_instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (company.getInstagram().compareTo("")!=0) {
                    Functions.goToUrl(company.getInstagram(), CompanyActivity.this);
                } else {
                    Toast.makeText(CompanyActivity.this, getResources().getString(R.string.no_instagram), Toast.LENGTH_SHORT).show();
                }
            }
        });

        ib_facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (company.getFacebook().compareTo("")!=0) {
                    Functions.goToUrl(company.getFacebook(), CompanyActivity.this);
                } else {
                    Toast.makeText(CompanyActivity.this, getResources().getString(R.string.no_facebook), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
