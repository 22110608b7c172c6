/*
 * Runs the account requests asynchronously and applies each result to the screen and to
 * Preferences. Every static method builds a UserService from the shared RetrofitClient and packs
 * its arguments into a JSONObject, mostly through ApiUtils helpers, before enqueueing the call.
 * onResponse parses the body text as JSON and treats the request as successful when its result
 * string contains ok; otherwise it usually shows a text field from the reply. The login paths
 * store email, token, user type and session type in Preferences before starting MainActivity. The
 * profile methods cast their Fragment to ProfileFragment and call back into it to refresh or log
 * out. Transport failures go to ApiUtils.ErrorResponse, and login, loginGoogle and logout also
 * replace the current screen with NoConnectionActivity.
 */
package dac.corp.ecodreams.Requests;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.Fragments.ProfileFragment;
import dac.corp.ecodreams.LoginActivity;
import dac.corp.ecodreams.MainActivity;
import dac.corp.ecodreams.NoConnectionActivity;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class UserRequests {

    /**
     * Signs in with email and password. The activity must be a LoginActivity whenever the server
     * rejects the credentials or the reply cannot be parsed, because both of those paths cast it
     * in order to call enableLogin.
     */
    public static void login(final Activity activity, final String email, final String password){
        Retrofit retrofit = RetrofitClient.getClient();
        UserService service = retrofit.create(UserService.class);

        JSONObject params = ApiUtils.getOSAuthenticationWith(Tags.USER, email, "password", password);
        Call<String> call = service.login(params);
        // enqueue returns at once, so this method returns before any reply arrives. All effects
        // happen later, inside the callback.
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A non-2xx response leaves body() null; it reaches the parser as "null",
                    // which throws a JSONException, handled below.
                    JSONObject respuesta = new JSONObject(String.valueOf(response.body()));
                    // getString throws JSONException when result is absent, which sends control to
                    // the catch that re-enables login.
                    String result = respuesta.getString("result");
                    System.out.println(respuesta.toString());
                    // contains is a substring test, so any result text with ok anywhere in it
                    // counts as success.
                    if(result.contains("ok")){
                        // The four values are stored before MainActivity starts, so they are in
                        // place when it runs. getBoolean accepts a JSON boolean or the strings
                        // true/false and throws otherwise. If a later key is missing, the email
                        // has already been saved when the catch re-enables login.
                        Preferences.setEmailUser(email);
                        Preferences.setToken(respuesta.getString("token"));
                        Preferences.setTipoUser(respuesta.getBoolean("user"));
                        Preferences.setTipoSesion(respuesta.getString("tipo_sesion"));

                        activity.startActivity(new Intent(activity, MainActivity.class));
                        // finish removes the login screen, so pressing back from MainActivity does
                        // not return to it.
                        activity.finish();
                    }
                    else{
                        ((LoginActivity)activity).enableLogin();
                        Toast.makeText(Ecodreams.getContext(), respuesta.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((LoginActivity)activity).enableLogin();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // onFailure runs for network or conversion errors. HTTP error statuses arrive in
                // onResponse instead, with a null body.
                ApiUtils.ErrorResponse(t);

                // show the no-connection screen
                Intent intent = new Intent(activity, NoConnectionActivity.class);
                // CLEAR_TOP removes any activities above an existing NoConnectionActivity in the
                // task, and the finish below drops the current screen as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

                activity.finish();
            }
        });
    }

    /**
     * Registers or signs in a Google account. Every outcome other than full success calls
     * LoginActivity.logoutGoogle, so the activity must be a LoginActivity on those paths.
     */
    public static void loginGoogle(final Activity activity, final String email, final String name, final String image, final String token_google){
        Retrofit retrofit = RetrofitClient.getClient();
        UserService service = retrofit.create(UserService.class);

        JSONObject params = ApiUtils.getOSAuthenticationWith("email",email,"nombre", name, "imagen", image,"token_google",token_google);
        Call<String> call = service.loginGoogle(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // As in login, a non-2xx reply parses as the text null and fails with
                    // JSONException.
                    JSONObject respuesta = new JSONObject(String.valueOf(response.body()));
                    String result = respuesta.getString("result");
                    System.out.println(respuesta.toString());
                    // message is read before the branch. A reply without message therefore throws
                    // even when result is ok, and it ends in the catch that shows the generic
                    // error.
                    String message = respuesta.getString("message");
                    if(result.contains("ok")){
                        // Success needs both an ok result and a message containing one of these
                        // two exact phrases. An ok result carrying any other message is treated
                        // like a rejection and shows that message.
                        if(message.contains("Usuario logueado") || message.contains("Usuario creado correctamente")) {
                            Preferences.setEmailUser(email);
                            Preferences.setToken(respuesta.getString("token"));
                            Preferences.setTipoUser(respuesta.getBoolean("user"));
                            Preferences.setTipoSesion(respuesta.getString("tipo_sesion"));

                            activity.startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                        }else{
                            ((LoginActivity)activity).logoutGoogle();
                            Toast.makeText(Ecodreams.getContext(), message, Toast.LENGTH_LONG).show();
                        }

                    }
                    else{
                        ((LoginActivity)activity).logoutGoogle();
                        Toast.makeText(Ecodreams.getContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((LoginActivity)activity).logoutGoogle();
                    Toast.makeText(Ecodreams.getContext(), R.string.an_error_has_ocurred, Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // This failure path is the same as in login: an error is logged, then
                // NoConnectionActivity replaces the current screen.
                ApiUtils.ErrorResponse(t);

                // show the no-connection screen
                Intent intent = new Intent(activity, NoConnectionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

                activity.finish();
            }
        });
    }

    /**
     * Asks the server to send a password reset email. The view only anchors the Snackbar, and a
     * transport failure is just reported to ApiUtils, with no change of screen.
     */
    public static void regeneratePassword(final Activity activity, final View view,final String email){
        JSONObject params = new JSONObject();
        try {
            params.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Retrofit retrofit = RetrofitClient.getClient();
        UserService api = retrofit.create(UserService.class);

        Call<String> call = api.regeneratePassword(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                try {
                    // A null body from an HTTP error parses as the text null and throws, so
                    // nothing is shown in that case.
                    JSONObject res = new JSONObject(String.valueOf(response.body()));
                    System.out.println(res.toString());
                    if(res.getString("result").contains("ok")){
                        // The LENGTH_INDEFINITE passed to make() is overwritten by setDuration(5000).
                        final Snackbar snackbar = Snackbar.make(view,activity.getResources().getString(R.string.email_sent), Snackbar.LENGTH_INDEFINITE);
                        snackbar.setDuration(5000);
                        snackbar.setActionTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        // The action opens a chooser over the apps registered in
                        // CATEGORY_APP_EMAIL, and the user's pick is started from the activity.
                        snackbar.setAction(activity.getResources().getString(R.string.go), new View.OnClickListener() {
                            public void onClick(View v) {
                                Intent emailIntent = new Intent(Intent.ACTION_MAIN);
                                emailIntent.addCategory(Intent.CATEGORY_APP_EMAIL);
                                activity.startActivity(Intent.createChooser(emailIntent,
                                        activity.getString(R.string.choose_email_client)));
                            }
                        });
                        snackbar.show();
                    }else{
                        // The rejection text is read from the email key, not message. When that
                        // key is absent, the JSONException is only printed and no toast appears.
                        Toast.makeText(Ecodreams.getContext(), res.getString("email"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
            }
        });
    }

    /**
     * Tells the server to end the session, using the params from ApiUtils.getBasicAuthentication.
     * On success it only shows a toast; Preferences is not touched in this method.
     */
    public static void logout(final Activity activity){
        Retrofit retrofit = RetrofitClient.getClient();
        UserService api = retrofit.create(UserService.class);

        JSONObject params = ApiUtils.getBasicAuthentication();
        Call<String> call = api.logout(params);
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject res = new JSONObject(String.valueOf(response.body()));
                    System.out.println(res.toString());
                    if(res.getString("result").contains("ok")){
                        Toast.makeText(Ecodreams.getContext(), activity.getResources().getString(R.string.closed_session), Toast.LENGTH_SHORT).show();

                    }else{
                        // As in regeneratePassword, the failure text comes from the email key, and
                        // a missing key leaves only a printed stack trace.
                        Toast.makeText(Ecodreams.getContext(), res.getString("email"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure here also sends the user to NoConnectionActivity and
                // finishes the current screen.
                ApiUtils.ErrorResponse(t);

                // show the no-connection screen
                Intent intent = new Intent(activity, NoConnectionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);

                activity.finish();
            }
        });
    }

    /**
     * Changes the account email. fragment must be a ProfileFragment, and refreshProfile runs after
     * every outcome: ok, rejected, unparsable or failed.
     */
    public static void changeEmail(String newEmail, final Fragment fragment){
        Retrofit retrofit = RetrofitClient.getClient();
        UserService api = retrofit.create(UserService.class);

        // The stored email is sent as the old address next to the new one, and Preferences takes
        // the new one when the change succeeds.
        JSONObject params = ApiUtils.getAuthenticationWhith(Tags.NUEVO,newEmail,Tags.ANTIGUO,Preferences.getEmailUser());
        Call<String> call = api.cambiarEmail(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject res = new JSONObject(String.valueOf(response.body()));
                    System.out.println(res.toString());
                    if(res.getString("result").contains("ok")){
                        // Preferences takes the new address only after an ok result. A rejected
                        // change therefore keeps the old one, which the next changeEmail sends
                        // again as the old address. newEmail is captured by the callback, so it
                        // must stay effectively final.
                        Preferences.setEmailUser(newEmail);
                        Toast.makeText(Ecodreams.getContext(), res.getString("message"), Toast.LENGTH_SHORT).show();

                    }else{
                        Toast.makeText(Ecodreams.getContext(), res.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((ProfileFragment) fragment).refreshProfile();
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
                ((ProfileFragment) fragment).refreshProfile();
            }
        });
    }

    /**
     * Renames the user. Both branches show the server's message in the same way, nothing is stored
     * locally, and refreshProfile follows every outcome.
     */
    public static void changeName(String newName, final Fragment fragment){
        Retrofit retrofit = RetrofitClient.getClient();
        UserService api = retrofit.create(UserService.class);

        JSONObject params = ApiUtils.getAuthenticationWhith("nombre",newName);
        Call<String> call = api.changeName(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject res = new JSONObject(String.valueOf(response.body()));
                    if(res.getString("result").contains("ok")){

                        Toast.makeText(Ecodreams.getContext(), res.getString("message"), Toast.LENGTH_LONG).show();

                    }else{
                        Toast.makeText(Ecodreams.getContext(), res.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((ProfileFragment) fragment).refreshProfile();
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
                ((ProfileFragment) fragment).refreshProfile();
            }
        });
    }

    /**
     * Changes the password. On success fragment.logout() runs instead of a refresh, and a
     * rejection refreshes the profile. An unparsable reply runs neither, so the profile screen is
     * left as it was.
     */
    public static void changePassword(String old_pass, String new_pass, final Fragment fragment){
        Retrofit retrofit = RetrofitClient.getClient();
        UserService api = retrofit.create(UserService.class);

        JSONObject params = ApiUtils.getAuthenticationWhith(Tags.ANTIGUA,old_pass,Tags.NUEVA,new_pass);
        Call<String> call = api.cambiarPass(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject res = new JSONObject(String.valueOf(response.body()));
                    System.out.println(res.toString());
                    if(res.getString("result").contains("ok")){
                        Toast.makeText(Ecodreams.getContext(), res.getString("message"), Toast.LENGTH_SHORT).show();
                        ((ProfileFragment) fragment).logout();

                    }else{

                        Toast.makeText(Ecodreams.getContext(), res.getString("message"), Toast.LENGTH_LONG).show();
                        ((ProfileFragment) fragment).refreshProfile();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A transport failure refreshes the profile but does not log out.
                ApiUtils.ErrorResponse(t);

                ((ProfileFragment) fragment).refreshProfile();
            }
        });
    }

    /**
     * Gifts points to another user. The amount is sent under the eco_puntos key next to the
     * username, and the fragment must be a ProfileFragment.
     */
    public static void sendEcosegundos(int ecosegundos, String username, final Fragment fragment){
        Retrofit retrofit = RetrofitClient.getClient();
        UserService api = retrofit.create(UserService.class);

        JSONObject params = ApiUtils.getAuthenticationWhith("eco_puntos",ecosegundos,Tags.USERNAME,username);
        Call<String> call = api.regalar(params);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject res = new JSONObject(String.valueOf(response.body()));
                    System.out.println(res);
                    if(res.getString("result").contains("ok")){
                        // The local balance is reduced by the amount sent without reloading it
                        // from the server. For example, a stored 120 with 30 sent becomes 90
                        // before refreshProfile runs.
                        Preferences.setEcopuntos(Preferences.getEcopuntos()-ecosegundos);
                        Toast.makeText(Ecodreams.getContext(), R.string.gift_sent, Toast.LENGTH_LONG).show();

                    }else{
                        Toast.makeText(Ecodreams.getContext(), res.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ((ProfileFragment) fragment).refreshProfile();
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // On failure nothing is subtracted locally; only the profile is refreshed.
                ApiUtils.ErrorResponse(t);

                ((ProfileFragment) fragment).refreshProfile();
            }
        });
    }



}
