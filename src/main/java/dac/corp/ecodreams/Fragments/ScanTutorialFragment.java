/*
 * Hosts a tutorial step whose button launches ScannerMachineActivity with the extra
 * isDoingTutorial set to true, expecting a result under request code RC_SCAN. When the view is
 * created, it also asks for the camera permission if that is not yet granted, and does not wait
 * for the answer. A successful result for RC_SCAN moves the navigation graph on through
 * ScanTutorialFragmentDirections. Any other result goes to the default Fragment handling.
 */
package dac.corp.ecodreams.Fragments;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;

import dac.corp.ecodreams.R;
import dac.corp.ecodreams.ScannerMachineActivity;

import static android.app.Activity.RESULT_OK;

public class ScanTutorialFragment extends Fragment {

    Button bt_scanner;
    Button bt_next;
    /**
     * Request code that ties the scanner launch to the check in onActivityResult; both places must
     * use the same value.
     */
    final int RC_SCAN = 1337;
    final int RequestCameraPermissionID = 1001;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_tutorial_scan, container, false);

        bt_scanner = root.findViewById(R.id.bt_scanner);
        bt_scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent scan_intent = new Intent(getActivity(), ScannerMachineActivity.class).putExtra("isDoingTutorial", true);
                getActivity().startActivityForResult(scan_intent, RC_SCAN);
            }
        });

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    RequestCameraPermissionID);
            System.out.println("PERMISOS");
            return root;
        }

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK under RC_SCAN advances the tutorial; a cancelled scan or another
        // request code leaves the user on this step.
        if (requestCode == RC_SCAN && resultCode == RESULT_OK) {

            NavDirections action = ScanTutorialFragmentDirections.actionNavigationTutorialScanToNavigationTutorialExchange();
            Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(action);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
