/*
 * Reacts to the user opening a push notification by reading the notification id from its
 * additional data and switching on it. Two ids carry an offer under "datos": a button whose id
 * contains "devolver_ventaja" sends a return request for that offer and shows the server's
 * message, and one containing "ver_ventaja_desactivada" opens OfferActivity for it. The other ids
 * bring MainActivity forward, reusing the live instance's launch intent when there is one. Every
 * launch starts from the application context, so each intent carries FLAG_ACTIVITY_NEW_TASK;
 * payloads without data or id, and unknown ids, do nothing.
 */
package dac.corp.ecodreams.OneSignal;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.onesignal.OSNotificationAction;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.MainActivity;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.OfferActivity;
import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.OffersService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationOpener implements OneSignal.NotificationOpenedHandler{
    /**
     * Id of the notification being handled; it is overwritten on every call and read only within
     * that same call.
     */
    private String id_notification;

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        // Opened means a plain tap on the notification and ActionTaken means one of its buttons
        // was pressed; the offer cases branch on this.
        OSNotificationAction.ActionType actionType = result.action.type;
        JSONObject data = result.notification.payload.additionalData;
        // This is the application context, not an activity, which is why each intent started from
        // it needs FLAG_ACTIVITY_NEW_TASK.
        Context context = Ecodreams.getContext();

        if (data != null) {
            // optString falls back to null when the key is absent, and the check below keeps that
            // null out of the switch, which would throw on a null string.
            id_notification = data.optString(Tags.ID_NOTIF, null);

            if (id_notification != null) {
                switch (id_notification) {
                    case "ventaja_desactivada": //SHOW MY ADVANTAGE AND BUTTON TO RETURN IF IS POSSIBLE
                        try {
                            // getJSONObject throws when "datos" is missing or is not an object;
                            // the catch below then ends this case with no action.
                            Offer mi_Oferta = new Offer(data.getJSONObject("datos"));
                            // Only button presses are handled for this id; a plain tap falls
                            // through and does nothing.
                            if(actionType == OSNotificationAction.ActionType.ActionTaken){
                                // The button id is matched by substring, so any action id
                                // containing this text triggers the return.
                                if (result.action.actionID.contains("devolver_ventaja")) {
                                    // The return request is authenticated with "pk" set to the
                                    // offer's getPkMyOffer value, not getPk; it runs
                                    // asynchronously and its outcome is reported only by toast.
                                    Call<String> devolution_call = RetrofitClient.getClient().create(OffersService.class).devolverOferta(ApiUtils.getAuthenticationWhith("pk", mi_Oferta.getPkMyOffer()));
                                    devolution_call.enqueue(new Callback<String>() {
                                        @Override
                                        public void onResponse(Call<String> call, Response<String> response) {
                                            try {
                                                // A null body becomes the string "null", which is
                                                // not a JSON object, so the constructor throws and
                                                // the catch swallows it with no toast.
                                                JSONObject json = new JSONObject(String.valueOf(response.body()));

                                                // Either outcome shows the server's message.
                                                if(json.getString("result").contains("ok")){
                                                    Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                                                }else{
                                                    Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<String> call, Throwable t) {
                                            // Network or conversion failures go to the shared
                                            // ApiUtils error handler.
                                            ApiUtils.ErrorResponse(t);
                                        }
                                    });
                                }else if (result.action.actionID.contains("ver_ventaja_desactivada")) {
                                if(context != null){
                                    Intent i = new Intent(Ecodreams.getContext(), OfferActivity.class);
                                    // OfferActivity gets a fixed "ofertapropias" marker, both keys
                                    // of the offer and the Offer object itself, which therefore
                                    // has to be Serializable or Parcelable to go into the extras.
                                    i.putExtra(Tags.PK_OFERTA, "ofertapropias");
                                    i.putExtra(Tags.PK_MIOFERTA, mi_Oferta.getPkMyOffer());
                                    i.putExtra("oferta", mi_Oferta);
                                    i.putExtra("pk", mi_Oferta.getPk());
                                    // REORDER_TO_FRONT brings an existing OfferActivity to the top
                                    // of its task instead of stacking another one.
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    context.startActivity(i);
                                }else{
                                    Intent i = new Intent(Ecodreams.getContext(), MainActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    context.startActivity(i);
                                }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "ventaja_devuelta": //GO TO MAINACTIVITY
                        // When MainActivity is alive, its own launch intent is started again;
                        // setFlags replaces whatever flags that intent object held, and its
                        // original extras travel with it.
                        if(MainActivity.instance != null) {
                            MainActivity.instance.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(MainActivity.instance.getIntent());
                        }else{
                            Intent i = new Intent(Ecodreams.getContext(), MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(i);
                        }
                        break;
                    // Same return and view buttons as "ventaja_desactivada", but here a plain tap
                    // is handled too and the view branch tests MainActivity.instance instead of
                    // the context.
                    case "ventajas_devolucion_posible": //SHOW MY ADVANTAGE AND BUTTON TO RETURN IF IS POSSIBLE
                        try {
                            Offer mi_Oferta = new Offer(data.getJSONObject("datos"));
                            if(actionType == OSNotificationAction.ActionType.ActionTaken){
                                if (result.action.actionID.contains("devolver_ventaja")) {
                                    Call<String> devolution_call = RetrofitClient.getClient().create(OffersService.class).devolverOferta(ApiUtils.getAuthenticationWhith("pk", mi_Oferta.getPkMyOffer()));
                                    devolution_call.enqueue(new Callback<String>() {
                                        @Override
                                        public void onResponse(Call<String> call, Response<String> response) {
                                            try {
                                                JSONObject json = new JSONObject(String.valueOf(response.body()));

                                                if(json.getString("result").contains("ok")){
                                                    Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                                                }else{
                                                    Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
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
                                }else if (result.action.actionID.contains("ver_ventaja_desactivada")) {
                                    if(MainActivity.instance != null){
                                        // Unlike the other view branch, OfferActivity receives
                                        // only the marker and the two keys, not the Offer object.
                                        Intent i = new Intent(Ecodreams.getContext(), OfferActivity.class);
                                        i.putExtra(Tags.PK_OFERTA, "ofertapropias");
                                        i.putExtra(Tags.PK_MIOFERTA, mi_Oferta.getPkMyOffer());
                                        i.putExtra("pk", mi_Oferta.getPk());
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        context.startActivity(i);
                                    }else{
                                        Intent i = new Intent(Ecodreams.getContext(), MainActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                        context.startActivity(i);
                                    }
                                }
                            }else if(actionType == OSNotificationAction.ActionType.Opened){
                                if(MainActivity.instance != null) {
                                    MainActivity.instance.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    context.startActivity(MainActivity.instance.getIntent());
                                }else{
                                    Intent i = new Intent(Ecodreams.getContext(), MainActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    context.startActivity(i);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "notificar_validacion": //GO TO MAINACTIVITY
                        if(MainActivity.instance != null) {
                            // Same restart pattern as "ventaja_devuelta".
                            MainActivity.instance.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(MainActivity.instance.getIntent());
                        }else{
                            Intent i = new Intent(Ecodreams.getContext(), MainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(i);
                        }
                        break;
                    case "notificar_regalo": //GO TO MAINACTIVITY
                        if(MainActivity.instance != null) {
                            MainActivity.instance.getIntent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            context.startActivity(MainActivity.instance.getIntent());
                        }else{
                            Intent i = new Intent(Ecodreams.getContext(), MainActivity.class);
                            // The flags match the other branches; the order of the operands in a
                            // bitwise OR does not change the result.
                            i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(i);
                        }
                        break;
                }
            }
        }
    }
}
