/*
 * Inflates the recycling tutorial page and wires its single button to the navigation action that
 * leads to the scan tutorial.
 */
package dac.corp.ecodreams.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import dac.corp.ecodreams.R;

/**
 * Tutorial page about recycling; its button goes on to the scan step.
 */
public class RecycleTutorialFragment extends Fragment {

    Button bt_next;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tutorial_recycle, container, false);

        bt_next = root.findViewById(R.id.bt_next);
        bt_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The controller is looked up through the activity's nav_host_fragment view. This
                // resolves it even when this page is hosted by a pager rather than directly by the
                // nav host.
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment)
                        .navigate(RecycleTutorialFragmentDirections.actionNavigationTutorialRecycleToNavigationTutorialScan());
            }
        });

        return root;
    }
}
