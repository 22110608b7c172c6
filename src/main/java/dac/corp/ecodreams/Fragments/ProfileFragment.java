package dac.corp.ecodreams.Fragments;

import androidx.fragment.app.Fragment;

public class ProfileFragment extends Fragment {

    public void refreshProfile() {
    }

    public void logout() {
    }
}
