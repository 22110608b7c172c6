/*
 * Loads, once per ViewModel, the recycling containers and their offers for the saved location into
 * a LiveData of parsed JSON, and on a network failure sends the user to the no-connection screen.
 * The activity passed on each request is kept only so that failure path has a context to start
 * that screen from.
 */
package dac.corp.ecodreams.ViewModels;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dac.corp.ecodreams.NoConnectionActivity;
import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.OffersService;
import dac.corp.ecodreams.Requests.RetrofitClient;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the recycling containers near the saved location, with their offers, loaded once.
 */
public class MapViewModel extends ViewModel {

    private MutableLiveData<JSONObject> containers_data;

    private Activity activity;

    public LiveData<JSONObject> getRecyclingContainer(Activity activity) {
        // Each caller's activity replaces the last, so a recreated activity releases the old one.
        this.activity = activity;
        // Later calls, even from a new activity, reuse the cached LiveData and send no new
        // request.
        if (containers_data == null) {
            containers_data = new MutableLiveData<>();
            loadContainers();
        }
        return containers_data;
    }

    private void loadContainers() {
        Call<String> call = RetrofitClient.getClient().create(OffersService.class)
                .getRecyclingContainer(ApiUtils.getAuthenticationWhithLocation());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null or non-JSON body is logged and the LiveData gets no value, so
                    // observers are not called.
                    containers_data.setValue(new JSONObject(String.valueOf(response.body())));
                } catch (JSONException | NullPointerException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
                Intent intent = new Intent(activity, NoConnectionActivity.class);
                // NEW_TASK lets the start go through the stored activity, and CLEAR_TOP removes
                // any activities above an existing copy of the no-connection screen in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
    }
}
