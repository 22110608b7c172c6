/*
 * Holds a user's profile, FAQ list and saved addresses as LiveData. Each one is fetched by an
 * asynchronous Retrofit call whose JSON string reply is parsed in the callback and published with
 * setValue. Each getter makes a fresh LiveData and starts its load when none exists yet or refresh
 * is true; otherwise it returns the cached object. Only the profile path uses the stored activity,
 * so getProfileData must run before loadUser can reach its failure branch. setAddresses writes
 * into address_data, so getAddressData must have run first.
 */
package dac.corp.ecodreams.ViewModels;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.Models.Address;
import dac.corp.ecodreams.Models.FAQ;
import dac.corp.ecodreams.Models.User;
import dac.corp.ecodreams.NoConnectionActivity;
import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.OffersService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Requests.UserService;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileViewModel extends ViewModel {
    private MutableLiveData<User> user_data;

    private MutableLiveData<ArrayList<FAQ>> faq_data;

    private MutableLiveData<ArrayList<Address>> address_data;

    /**
     * Read only by the failure branch of loadUser, and replaced on every getProfileData call so it
     * tracks the caller's current screen.
     */
    private Activity activity;


    public LiveData<User> getProfileData(boolean refresh, Activity activity) {

        this.activity = activity;
        // On refresh the old LiveData is dropped, not reused, so the caller has to observe the
        // returned object again.
        if(user_data==null || refresh) {
            user_data = new MutableLiveData<>();
            loadUser();
        }

        return user_data;
    }

    /**
     * Takes no activity because FAQ failures are only reported through ApiUtils.ErrorResponse and
     * never open another screen.
     */
    public LiveData<ArrayList<FAQ>> getFAQData(boolean refresh) {
        if(faq_data==null || refresh) {
            faq_data = new MutableLiveData<>();
            loadFAQ();
        }
        return faq_data;
    }

    public LiveData<ArrayList<Address>> getAddressData(boolean refresh) {
        if(address_data==null || refresh) {
            address_data = new MutableLiveData<>();
            loadAddresses();
        }
        return address_data;
    }

    /********************************************** CARGAR USUARIO ****************************************************************/
    public void loadUser(){
        Call<String> call = RetrofitClient.getClient()
                .create(UserService.class).loadUser(
                        ApiUtils.getBasicAuthentication());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body reaches the parser as "null" and throws a JSONException.
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    // This is a substring test, so any result text containing "ok" takes the
                    // success branch.
                    if (json.getString("result").contains("ok")) {
                        User user = new User(json.getJSONObject(Tags.USER));
                        // The balance goes into Preferences before publishing, so an observer
                        // reading Preferences sees the new value.
                        Preferences.setEcopuntos(user.getBalance());

                        user_data.setValue(user);
                        System.out.println("ecosegundos:"+user.getBalance());

                    } else {
                        // An empty User is still published on a server error, so observers get a
                        // callback and the message appears as a toast.
                        user_data.setValue(new User());
                        Toast.makeText(Ecodreams.getContext(),json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException exception) {
                    // A parse error publishes nothing, including a null body that reaches the
                    // parser as "null", so the fresh LiveData stays without a value.
                    exception.printStackTrace();
                }
            }
            @Override
            public void onFailure(final Call<String> call, final Throwable t) {
                ApiUtils.ErrorResponse(t);
                Intent intent = new Intent(activity, NoConnectionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                // Finishing after the start keeps the profile screen from staying under
                // NoConnectionActivity.
                activity.finish();
            }
        });
    }

    public void loadFAQ(){

        Call<String> call = RetrofitClient.getClient()
                .create(OffersService.class).getFAQS(ApiUtils.getBasicAuthentication());

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    if (json.getString("result").contains("ok")) { //en caso de que todo salga bien se cargan los datos
                        // A missing FAQ key throws here and ends in the catch without publishing.
                        JSONArray faq = json.getJSONArray(Tags.FAQ);

                        ArrayList<FAQ> list_faq = new ArrayList<>();
                        if(faq!=null) {
                            for (int i = 0; i < faq.length(); i++) {
                                list_faq.add(new FAQ(faq.getJSONObject(i)));
                            }

                            // An empty array publishes an empty list, which observers can tell
                            // apart from no reply at all.
                            faq_data.setValue(list_faq);
                        }
                    }
                    else
                        Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
            @Override
            public void onFailure(final Call<String> call, final Throwable t) {
                // The failure is only logged, with no redirect, so faq_data keeps no value.
                ApiUtils.ErrorResponse(t);
            }
        });
    }

    public void loadAddresses(){
        Call<String> call = RetrofitClient.getClient()
                .create(UserService.class).getDirecciones(ApiUtils.getBasicAuthentication());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(response.body()));

                    if (json.getString("result").contains("ok")) { //en caso de que todo salga bien se cargan los datos
                        // Addresses come under the "lista" key, and each element must be an object
                        // or the parse stops in the catch.
                        JSONArray addressesJSON = json.getJSONArray("lista");

                        ArrayList<Address> list_address = new ArrayList<>();
                        if(addressesJSON!=null)
                        {
                            for (int i = 0; i < addressesJSON.length(); i++) {
                                list_address.add(new Address(addressesJSON.getJSONObject(i)));
                            }

                            address_data.setValue(list_address);

                        }
                    }
                    else
                        Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();

                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
            @Override
            public void onFailure(final Call<String> call, final Throwable t) {
                // As with FAQs, a network failure leaves address_data without a value.
                ApiUtils.ErrorResponse(t);
            }
        });
    }

    /**
     * Publishes an address list the caller already holds. A null array changes nothing, and one
     * bad element throws before setValue, so a half-built list is never published.
     */
    public void setAddresses(JSONArray addressesJSON){
        try {
            ArrayList<Address> list_address = new ArrayList<>();
            if(addressesJSON!=null)
            {
                for (int i = 0; i < addressesJSON.length(); i++) {
                    list_address.add(new Address(addressesJSON.getJSONObject(i)));
                }

                address_data.setValue(list_address);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
