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

import dac.corp.ecodreams.Adapters.AdapterOffers;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

/**
 * Shows a featured company that has no subsidiaries, built from intent extras like
 * FeaturedCompanyActivity and on its layout, with the subsidiaries list left hidden.
 * The offers arrive as a Parcelable list under "ofertas".
 */
public class SubsidiaryActivity extends AppCompatActivity {

    private ImageView iv_header, iv_background, iv_company;
    private TextView tv_title_advantages;
    private ArrayList<Offer> list_offers = new ArrayList<>();
    private RecyclerView rv_offers;
    private AdapterOffers adapterOffers;
    private TextView toolbar_title;
    private String business;
    private String company_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_featured_company);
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
        setTitle("");

        iv_header = findViewById(R.id.iv_header);
        iv_background = findViewById(R.id.iv_background);
        iv_company = findViewById(R.id.iv_company);
        toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        rv_offers = findViewById(R.id.rv_categories);
        tv_title_advantages = findViewById(R.id.tv_title_advantages);
        findViewById(R.id.tv_title_near_you).setVisibility(View.GONE);
        findViewById(R.id.rv_subsidiaries).setVisibility(View.GONE);

        Intent intent = getIntent();
        business = intent.getStringExtra(Tags.COMPANY);
        list_offers = intent.getParcelableArrayListExtra("ofertas");
        company_image = intent.getStringExtra("imagen");

        adapterOffers = new AdapterOffers(this, list_offers, 0);
        rv_offers.setAdapter(adapterOffers);
        rv_offers.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), RecyclerView.VERTICAL, false));

        toolbar_title.setText(business);
        // Same artwork and colours by name as FeaturedCompanyActivity.
        int imgHeader, imgBackground;
        if (business.contains(Tags.CARREFOUR)) {
            imgHeader = R.drawable.header_carrefour;
            imgBackground = R.drawable.background_carrefour;
            tv_title_advantages.setTextColor(getResources().getColor(R.color.textColorRed));
        } else if (business.contains(Tags.GRANADA)) {
            imgHeader = R.drawable.header_granada;
            imgBackground = R.drawable.background_granada;
        } else {
            imgHeader = R.drawable.background_header;
            imgBackground = R.drawable.background_sidebar;
        }
        Glide.with(Ecodreams.getContext()).load(imgHeader).into(iv_header);
        Glide.with(Ecodreams.getContext()).load(imgBackground).into(iv_background);

        Glide.with(Ecodreams.getContext()).load(company_image).into(iv_company);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.setDecorView(this);
    }
}
