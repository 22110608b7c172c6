/*
 * Shows the user's stored ecosegundos balance and acts as a menu into other screens through the
 * Navigation component. The three cards all open the screenslide destination and differ only in
 * the firstPage argument they pass: 0, 1 or 2. The three rows use separate generated actions to
 * navigate from this screen. Nothing is fetched, so the loading animation is hidden at once and
 * pull-to-refresh only stops its spinner.
 */
package dac.corp.ecodreams.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavDirections;
import androidx.navigation.Navigation;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.airbnb.lottie.LottieAnimationView;

import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;

public class NewHomeUiFragment extends Fragment {

    CardView cv_recycle, cv_scan, cv_exchange;
    LinearLayout ll_profile, ll_my_advantages, ll_game;
    LottieAnimationView loading;
    SwipeRefreshLayout swipe_refresh;
    TextView tv_ecosegundos_big;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_new_home_ui, container, false);

        tv_ecosegundos_big = root.findViewById(R.id.tv_ecosegundos_big);
        // Read once from Preferences when the view is built, so a balance changed elsewhere shows
        // only after the view is created again.
        tv_ecosegundos_big.setText(Functions.numberToEcosegundos(Preferences.getEcopuntos()));

        cv_recycle = root.findViewById(R.id.cv_recycle);
        cv_recycle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewHomeUiFragmentDirections.ActionScreenslide action =
                        NewHomeUiFragmentDirections.actionScreenslide();
                // firstPage is an argument of the generated action; the cards differ only in this
                // value, 0, 1 or 2.
                action.setFirstPage(0);

                // The controller is looked up through the activity by the nav host's id rather
                // than from this fragment's view, so that host must exist in the activity's
                // layout.
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(action);

            }
        });

        cv_scan = root.findViewById(R.id.cv_scan);
        cv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewHomeUiFragmentDirections.ActionScreenslide action =
                        NewHomeUiFragmentDirections.actionScreenslide();
                action.setFirstPage(1);

                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(action);
            }
        });

        cv_exchange = root.findViewById(R.id.cv_exchange);
        cv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewHomeUiFragmentDirections.ActionScreenslide action =
                        NewHomeUiFragmentDirections.actionScreenslide();
                action.setFirstPage(2);

                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(action);
            }
        });


        ll_profile = root.findViewById(R.id.ll_profile);
        ll_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the cards, these rows use argument-free NavDirections, each tied to its
                // own action.
                NavDirections direction =
                        NewHomeUiFragmentDirections.actionNavigationNewUiToNavigationProfile();
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(direction);
            }
        });

        ll_my_advantages = root.findViewById(R.id.ll_my_advantages);
        ll_my_advantages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavDirections direction =
                        NewHomeUiFragmentDirections.actionNavigationNewUiToNavigationAdvantages2();
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(direction);
            }
        });

        ll_game = root.findViewById(R.id.ll_game);
        ll_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavDirections direction =
                        NewHomeUiFragmentDirections.actionNavigationNewUiToNavigationGame();
                Navigation.findNavController(getActivity(), R.id.nav_host_fragment).navigate(direction);
            }
        });

        swipe_refresh = root.findViewById(R.id.swipe_refresh);
        swipe_refresh.setColorSchemeColors(getResources().getColor(R.color.colorPrimary));
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No data is reloaded, so the spinner is stopped as soon as the gesture starts it.
                swipe_refresh.setRefreshing(false);
            }
        });

        loading = root.findViewById(R.id.loading);
        // Hidden straight away because this screen has nothing to load.
        loading.setVisibility(View.GONE);

        return root;
    }

}
