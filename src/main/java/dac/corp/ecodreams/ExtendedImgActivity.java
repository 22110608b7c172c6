/*
 * Shows a single image enlarged, loaded by Glide from the "imagen" extra, with the Tags.COMPANY
 * extra as the toolbar title; CompanyActivity opens this screen with a shared-element transition.
 */
package dac.corp.ecodreams;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;

import dac.corp.ecodreams.Utilities.Tags;

public class ExtendedImgActivity extends AppCompatActivity {

    private ImageView iv_extended_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extended_img);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A close icon replaces the up arrow, and the navigation listener below treats a tap on it
        // as back.
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getWindow().setStatusBarColor(Color.BLACK);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        iv_extended_img = findViewById(R.id.iv_extended_img);
        Intent gi = getIntent();
        getSupportActionBar().setTitle(gi.getStringExtra(Tags.COMPANY));
        Glide.with(ExtendedImgActivity.this).load(gi.getStringExtra("imagen")).into(iv_extended_img);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied again on each resume to keep the navigation bar hidden in sticky immersive mode.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
