/*
 * Keeps one LiveData of the parsed JSON of the user's offers and flash offers, filled by an
 * asynchronous Retrofit call whose callback runs on the main thread, where setValue is allowed. A
 * refresh swaps in a new LiveData and fetches the given pages again, so callers must observe the
 * object each call returns.
 */
package dac.corp.ecodreams.ViewModels;


import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.OffersService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Holds the user's redeemed offers and flash offers, loaded the first time they are asked for or
 * again on a refresh.
 */
public class AdvantagesViewModel extends ViewModel {

    private MutableLiveData<JSONObject> advantages_data;

    public LiveData<JSONObject> getAdvantagesData(boolean refresh, int page, int page_flash) {
        // With refresh false and data already requested, the page arguments are ignored and the
        // cached LiveData is returned as is.
        if (advantages_data == null || refresh) {
            advantages_data = new MutableLiveData<>();
            loadAdvantages(page, page_flash);
        }
        return advantages_data;
    }

    private void loadAdvantages(int page, int page_flash) {
        Call<String> call = RetrofitClient.getClient().create(OffersService.class)
                .getUserOffers(ApiUtils.getAuthenticationWhith(Tags.PAGE, page, Tags.PAGE_FLASH, page_flash));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body becomes the string "null", which is not a JSON object and
                    // throws, so an empty or unparseable reply is logged and leaves the LiveData
                    // without a value.
                    advantages_data.setValue(new JSONObject(String.valueOf(response.body())));
                } catch (JSONException | NullPointerException exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
            }
        });
    }
}
