/*
 * Shows the categories handed in by the launching intent as a centred flexbox grid, next to the
 * user's ecosegundos balance read from preferences. Back closes the screen, search opens
 * SearchActivity with the search flag false, and pull-to-refresh only stops its spinner because
 * nothing is fetched here.
 */
package dac.corp.ecodreams;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import dac.corp.ecodreams.Adapters.AdapterCategories;
import dac.corp.ecodreams.Models.Category;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

public class CategoriesActivity extends AppCompatActivity {

    private TextView tv_ecosegundos;

    private ArrayList<Category> list_categories;

    private ImageButton ib_back, ib_search;
    private SwipeRefreshLayout swipe_refresh;

    private AdapterCategories adapterCategories;
    private RecyclerView rv_categories;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        // Lets the window lay out without the usual screen limits; onResume then calls
        // Functions.setDecorView each time the screen comes back to the front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        ib_back = findViewById(R.id.ib_back);
        ib_search = findViewById(R.id.ib_search);
        rv_categories = findViewById(R.id.rv_categories);
        swipe_refresh = findViewById(R.id.swipe_refresh);
        tv_ecosegundos = findViewById(R.id.tv_ecosegundos);

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ib_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CategoriesActivity.this, SearchActivity.class);
                intent.putExtra(Tags.SEARCH, false);
                startActivity(intent);
            }
        });

        swipe_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Nothing is reloaded, since the list comes only from the intent, so the gesture
                // just clears the spinner.
                swipe_refresh.setRefreshing(false);
            }
        });



        // Returns null when the launching intent carries no "categorias" extra, and that null is
        // handed to the adapter as it is.
        list_categories = getIntent().getParcelableArrayListExtra("categorias");

        adapterCategories = new AdapterCategories(this, list_categories, 1);
        rv_categories.setAdapter(adapterCategories);
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        rv_categories.setLayoutManager(layoutManager);


        // Set once in onCreate, so a balance changed on another screen is not shown again until
        // this activity is recreated.
        tv_ecosegundos.setText(Functions.numberToEcosegundos(Preferences.getEcopuntos()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.setDecorView(this);
    }
}
