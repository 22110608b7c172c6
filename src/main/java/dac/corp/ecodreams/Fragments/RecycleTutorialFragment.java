package dac.corp.ecodreams.Fragments;

import androidx.fragment.app.Fragment;

public class RecycleTutorialFragment extends Fragment {
}
