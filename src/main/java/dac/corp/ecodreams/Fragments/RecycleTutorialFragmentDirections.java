/*
 * Supplies the one navigation action out of this screen as an argument-free NavDirections built
 * from action_navigation_tutorial_recycle_to_navigation_tutorial_scan; the private constructor
 * keeps the class static-only.
 */
package dac.corp.ecodreams.Fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import dac.corp.ecodreams.R;

public class RecycleTutorialFragmentDirections {
    private RecycleTutorialFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionNavigationTutorialRecycleToNavigationTutorialScan() {
        return new ActionOnlyNavDirections(R.id.action_navigation_tutorial_recycle_to_navigation_tutorial_scan);
    }
}
