package dac.corp.ecodreams;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

import dac.corp.ecodreams.Utilities.Tags;

/**
 * A featured company that has no subsidiaries: FeaturedCompanyActivity's screen, built from the
 * same extras (Tags.COMPANY, "ofertas", Tags.COMPANY_PK, "imagen"), with the subsidiaries list and
 * its title left hidden.
 */
public class SubsidiaryActivity extends FeaturedCompanyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so this extra is always present and empty, whatever the
        // caller sent.
        getIntent().putParcelableArrayListExtra(Tags.SUBSIDIARIES, new ArrayList<>());
        super.onCreate(savedInstanceState);
        // Hidden after super.onCreate, once the layout exists.
        findViewById(R.id.tv_title_near_you).setVisibility(View.GONE);
        findViewById(R.id.rv_subsidiaries).setVisibility(View.GONE);
    }
}
