/*
 * Shows the game screen, whose only behaviour is opening the scan activity from its button.
 */
package dac.corp.ecodreams.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import dac.corp.ecodreams.R;
import dac.corp.ecodreams.ScanGameActivity;

public class GameFragment extends Fragment {

    //View Components
    Button bt_scan;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {

        // Passing false leaves attaching the view to the container to the fragment manager.
        View root = inflater.inflate(R.layout.fragment_game, container, false);

        //Bind the views
        bt_scan = root.findViewById(R.id.bt_scan);

        //Set listener for scan btn
        bt_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No extras are put on the intent and no result is requested, so the scan screen
                // starts without input and this fragment gets nothing back.
                Intent intent = new Intent(getActivity(), ScanGameActivity.class);
                startActivity(intent);

            }
        });

        return root;
    }
}
