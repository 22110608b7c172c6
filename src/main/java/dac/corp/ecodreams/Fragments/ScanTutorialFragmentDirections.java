/*
 * Supplies the one navigation action out of the scan tutorial screen: an argument-free
 * NavDirections for action_navigation_tutorial_scan_to_navigation_tutorial_exchange, taken after a
 * successful scan result.
 */
package dac.corp.ecodreams.Fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import dac.corp.ecodreams.R;

public class ScanTutorialFragmentDirections {
    private ScanTutorialFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionNavigationTutorialScanToNavigationTutorialExchange() {
        return new ActionOnlyNavDirections(R.id.action_navigation_tutorial_scan_to_navigation_tutorial_exchange);
    }
}
