/*
 * Shows a featured business with its subsidiaries and offers, all taken from intent extras with no
 * network request. onCreate reads the extras and sets up a horizontal list of subsidiaries and a
 * vertical list of offers. It then sets the titles and picks header and background art by matching
 * the business name against two tag constants. Any other name falls back to generic images.
 */
package dac.corp.ecodreams;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dac.corp.ecodreams.Adapters.AdapterFeaturedCompanies;
import dac.corp.ecodreams.Adapters.AdapterOffers;
import dac.corp.ecodreams.Models.Company;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

public class FeaturedCompanyActivity extends AppCompatActivity {

    private ImageView iv_header, iv_background, iv_company;
    private TextView tv_title_advantages, tv_title_near_you;
    private ArrayList<Offer> list_featured_offers = new ArrayList<>();
    private ArrayList<Company> list_subsidiaries = new ArrayList<>();
    private RecyclerView rv_offers, rv_subsidiaries;
    private AdapterOffers adapterOffers;
    private AdapterFeaturedCompanies adapterFeaturedCompanies;
    private TextView toolbar_title;
    private String business, business_pk;
    private String company_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_company);
        // Lets the window extend past the screen bounds, as CompanyActivity does.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_chevron_left_brown_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Clears the action bar's own title, so only the custom toolbar_title view shows the
        // business name.
        setTitle("");

        iv_header = findViewById(R.id.iv_header);
        iv_background = findViewById(R.id.iv_background);
        iv_company = findViewById(R.id.iv_company);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);

        // The offers list is placed in the view with id rv_categories.
        rv_offers = findViewById(R.id.rv_categories);
        rv_subsidiaries = findViewById(R.id.rv_subsidiaries);
        tv_title_advantages = findViewById(R.id.tv_title_advantages);
        tv_title_near_you = findViewById(R.id.tv_title_near_you);

        Intent intent = getIntent();
        business = intent.getStringExtra(Tags.COMPANY);
        business_pk = intent.getStringExtra(Tags.COMPANY_PK);
        // Both lists arrive as Parcelable array lists. The offers use the literal key "ofertas"
        // rather than a Tags constant, so sender and receiver must agree on that string.
        list_subsidiaries = intent.getParcelableArrayListExtra(Tags.SUBSIDIARIES);
        list_featured_offers = intent.getParcelableArrayListExtra("ofertas");
        company_image = intent.getStringExtra("imagen");

        adapterFeaturedCompanies = new AdapterFeaturedCompanies(this, list_subsidiaries);
        adapterOffers = new AdapterOffers(this, list_featured_offers, 0);
        rv_subsidiaries.setAdapter(adapterFeaturedCompanies);
        rv_subsidiaries.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.HORIZONTAL, false));
        rv_offers.setAdapter(adapterOffers);
        rv_offers.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.VERTICAL, false));

        toolbar_title.setText(business);
        // The business name is joined to the near_you string with one space between them.
        tv_title_near_you.setText(business + " " + getResources().getString(R.string.near_you));
        int imgHeader, imgBackground;
        // The checks run in order, so a name containing both tags gets the first tag's art and red
        // titles. The second matched branch and the fallback keep the title colours set by the
        // layout.
        if (business.contains(Tags.CARREFOUR)) {
            imgHeader = R.drawable.header_carrefour;
            imgBackground = R.drawable.background_carrefour;
            tv_title_advantages.setTextColor(getResources().getColor(R.color.textColorRed));
            tv_title_near_you.setTextColor(getResources().getColor(R.color.textColorRed));
        } else if (business.contains(Tags.GRANADA)) {
            imgHeader = R.drawable.header_granada;
            imgBackground = R.drawable.background_granada;
        } else {
            imgHeader = R.drawable.background_header;
            imgBackground = R.drawable.background_sidebar;
        }
        // Glide is bound to the application context, so these loads follow the app's lifecycle
        // rather than this activity's.
        Glide.with(Ecodreams.getContext()).load(imgHeader).into(iv_header);
        Glide.with(Ecodreams.getContext()).load(imgBackground).into(iv_background);

        Glide.with(Ecodreams.getContext()).load(company_image).into(iv_company);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Functions.setDecorView runs again on every resume, not only once at creation.
        Functions.setDecorView(this);
    }
}
