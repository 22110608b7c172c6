/*
 * Acts as the app's entry screen and the host of the bottom-navigation screens. onCreate chooses
 * one of two paths from the launching intent: with the Tags.ADVANTAGES extra it goes straight to
 * the main layout and navigates to the advantages destination; otherwise it shows a splash, sends
 * users without a stored token to LoginActivity, and for the rest waits for HomeViewModel's start
 * data before swapping in the main layout. Activity results are passed down the fragment tree to
 * any ScanTutorialFragment. The static instance field holds the most recently created
 * MainActivity.
 */
package dac.corp.ecodreams;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import dac.corp.ecodreams.Fragments.ScanTutorialFragment;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;
import dac.corp.ecodreams.ViewModels.HomeViewModel;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     *
     * Splash Background
     *
     */
    private ConstraintLayout splash_background;

    /**
     *
     * Static Attibutes
     *
     */
    public static MainActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before any layout work, so other code can reach this activity through the static
        // field; it keeps pointing here until another MainActivity is created.
        instance = this;

        // The extra defaults to false when absent, so a normal launch takes the splash path.
        if(getIntent().getBooleanExtra(Tags.ADVANTAGES, false)){

            //Load My Advantages Fragment

            loadMyAdvantages();

        } else {

            //Load Splash

            setContentView(R.layout.splash_layout);

            // Lets the splash draw behind the system bars; the advantages path applies the same
            // flag after setting its layout.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            splash_background = findViewById(R.id.splash_background);

            // Glide loads the background asynchronously and sets it only once the drawable is
            // ready; onLoadCleared does nothing, so the last background stays in place.
            Glide.with(this).load(R.drawable.splash_screen_background).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    splash_background.setBackground(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {
                }
            });

            // A null token means there is no saved session: login opens, and finish() removes this
            // activity so Back does not return to the splash.
            if (Preferences.getToken() == null) {

                //Open Login

                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();

            } else {

                //Load Start Data

                HomeViewModel homeViewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
                // Every emission calls loadStartFragment, which replaces the content view with the
                // main layout; the JSON payload itself is not read here.
                homeViewModel.getStartData(false, this).observe(this, new Observer<JSONObject>() {
                    @Override
                    public void onChanged(JSONObject jsonObject) {

                        //Load Main Fragment

                        loadStartFragment();

                    }
                });

            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This call is repeated in onBackPressed, so the window decor is set again each time the
        // activity resumes or handles Back.
        Functions.setDecorView(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Functions.setDecorView(this);
    }

    /** The tutorial's scan step starts the scanner through this activity: hand the result on to it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handOnResult(getSupportFragmentManager(), requestCode, resultCode, data);
    }

    /**
     * Searches the fragment tree depth first: each ScanTutorialFragment found gets the result, and
     * any other fragment has its child fragments searched in turn. The children of a
     * ScanTutorialFragment are not searched. Without this walk, a fragment nested inside the
     * navigation host would not receive results for requests started through the activity.
     */
    private void handOnResult(FragmentManager fragmentManager, int requestCode, int resultCode, Intent data) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment instanceof ScanTutorialFragment) fragment.onActivityResult(requestCode, resultCode, data);
            else handOnResult(fragment.getChildFragmentManager(), requestCode, resultCode, data);
        }
    }

    private void loadStartFragment(){

        // The main layout replaces the splash, and the NavController can only be found after the
        // view holding nav_host_fragment has been set.
        setContentView(R.layout.activity_main);

        BottomNavigationView nav_view = findViewById(R.id.nav_view);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        // Ties bottom-navigation item selection to the NavController's destinations.
        NavigationUI.setupWithNavController(nav_view, navController);

    }

    private void loadMyAdvantages(){

        // This path skips the splash, the token check and the start-data load entirely.
        setContentView(R.layout.activity_main);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        BottomNavigationView nav_view = findViewById(R.id.nav_view);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupWithNavController(nav_view, navController);

        // Runs after navigation is wired, so advantages opens on top of the graph's start
        // destination.
        navController.navigate(R.id.navigation_advantages);

    }

}
