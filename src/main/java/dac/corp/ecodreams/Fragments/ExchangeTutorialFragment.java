/*
 * Shows the exchange tutorial page and, when its next button is pressed, moves the app's
 * navigation host to the home destination.
 */
package dac.corp.ecodreams.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import dac.corp.ecodreams.R;

public class ExchangeTutorialFragment extends Fragment {


    Button bt_next;

    /**
     * Kept public and without arguments because the framework uses this constructor to create the
     * fragment again, for example after a configuration change.
     */
    public ExchangeTutorialFragment() {
    }


    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //Bind the view
        final View root = inflater.inflate(R.layout.fragment_tutorial_exchange, container, false);
        bt_next = root.findViewById(R.id.bt_next);

        //Click on next
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Goes to the home screen
                NavDirections action =
                        ScreenSlideTutorialFragmentDirections.actionNavigationTutorialScreenslideToNavigationHome();
                // The controller is looked up through the activity's nav_host_fragment view, not
                // through this fragment, so the lookup fails if the activity has no controller
                // under that id.
                NavController navController = Navigation.findNavController(getActivity(), R.id.nav_host_fragment);
                navController.navigate(action);
            }
        });

        return root;
    }
}
