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
import dac.corp.ecodreams.Utilities.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the home screen payload and loads it from the server the first time it is asked for, or
 * again whenever a refresh is requested.
 */
public class HomeViewModel extends ViewModel {


    private MutableLiveData<JSONObject> home_data;

    private Activity activity;

    /**
     * A refresh swaps in a new LiveData instead of reusing the old one, so callers must observe
     * the returned object again. The activity is replaced by each caller's, so a recreated
     * activity releases the destroyed one.
     */
    public LiveData<JSONObject> getStartData(boolean refresh, Activity activity) {
        this.activity = activity;
        if(home_data==null || refresh) {
            home_data = new MutableLiveData<>();
            loadHome();
        }
        return home_data;
    }

    private void loadHome(){

        Call<String> call = RetrofitClient.getClient()
                .create(OffersService.class).getInicio(
                        ApiUtils.getAuthenticationWhithLocation());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // An empty body is handled like a network failure. The user is sent to the
                    // no-connection screen and home_data keeps no value.
                    if(response.body() == null){
                        Intent intent = new Intent(activity, NoConnectionActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(intent);
                    }
                    else {
                        JSONObject json = new JSONObject(response.body());

                        // contains() rather than equals(), so any result text that includes "ok"
                        // counts as success.
                        if (json.getString("result").contains("ok")) {
                            Preferences.setEcopuntos(json.getInt("eco_puntos"));
                        }
                        // The whole JSON is published, error payloads too, once the balance is
                        // stored for the screens that observers open.
                        home_data.setValue(json);
                    }

                } catch (JSONException exception) {
                    exception.printStackTrace();
                    // An unreadable reply goes to the same screen as an empty one.
                    Intent intent = new Intent(activity, NoConnectionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            }
            @Override
            public void onFailure(final Call<String> call, final Throwable t) {
                ApiUtils.ErrorResponse(t);
                Intent intent = new Intent(activity, NoConnectionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
    }

}
