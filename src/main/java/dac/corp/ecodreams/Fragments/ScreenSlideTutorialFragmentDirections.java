/*
 * Supplies the one navigation action out of the screen-slide tutorial: an argument-free
 * NavDirections for action_navigation_tutorial_screenslide_to_navigation_home, kept in a
 * static-only class.
 */
package dac.corp.ecodreams.Fragments;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import dac.corp.ecodreams.R;

public class ScreenSlideTutorialFragmentDirections {
    private ScreenSlideTutorialFragmentDirections() {
    }

    @NonNull
    public static NavDirections actionNavigationTutorialScreenslideToNavigationHome() {
        return new ActionOnlyNavDirections(R.id.action_navigation_tutorial_screenslide_to_navigation_home);
    }
}
