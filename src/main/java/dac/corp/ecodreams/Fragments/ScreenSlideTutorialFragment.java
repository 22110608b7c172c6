/*
 * Hosts the three tutorial pages in a ViewPager2 whose adapter creates a new fragment for each
 * requested position. It then jumps, without animation, to the page named by the firstPage
 * navigation argument.
 */
package dac.corp.ecodreams.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import dac.corp.ecodreams.R;

/**
 * The tutorial as pages: recycle, scan and exchange, opened at the firstPage argument.
 */
public class ScreenSlideTutorialFragment extends Fragment {

    ViewPager2 vp_tutorial;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_tutorial_screenslide, container, false);

        vp_tutorial = root.findViewById(R.id.vp_tutorial);
        vp_tutorial.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Position 0 is the recycle page and 1 is the scan page; any other position falls
                // through to the exchange page.
                if (position == 0) {
                    return new RecycleTutorialFragment();
                } else if (position == 1) {
                    return new ScanTutorialFragment();
                }
                return new ExchangeTutorialFragment();
            }

            @Override
            public int getItemCount() {
                // Must stay in step with the three pages above, because the pager never asks for a
                // position at or beyond this count.
                return 3;
            }
        });
        // getArguments() must hold the navigation bundle with firstPage. Passing false skips the
        // smooth scroll, so firstPage 2, for example, opens straight on the exchange page.
        vp_tutorial.setCurrentItem(ScreenSlideTutorialFragmentArgs.fromBundle(getArguments()).getFirstPage(), false);

        return root;
    }
}
