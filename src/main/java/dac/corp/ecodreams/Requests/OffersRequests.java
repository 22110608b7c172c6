/*
 * Static helpers that each send one offer-related request through RetrofitClient and OffersService
 * and act on the reply. Every call is enqueued, so the method returns at once and the work happens
 * in the callbacks: the String body is parsed as JSON, a "result" containing "ok" leads to
 * updating the view, the stored eco points or the next screen, and anything else shows the
 * server's "message" in a toast. Transport failures go to ApiUtils.ErrorResponse, and a body that
 * cannot be parsed is only printed. sendForm chains into redeemOffer, so a redemption follows only
 * an accepted form.
 */
package dac.corp.ecodreams.Requests;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.MainActivity;
import dac.corp.ecodreams.Models.Category;
import dac.corp.ecodreams.Models.Offer;
import dac.corp.ecodreams.OfferActivity;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OffersRequests {

    //Category TRUE is fav, FALSE is not fav
    public static void setFavouriteCategory(final Activity activity, int pk_category, final Category category, final ImageView iv_favourite, final boolean favourite){
        // The request carries only the category key; favourite is the state the caller asks for
        // and is applied locally only after an ok reply.
        Call<String> call = RetrofitClient.getClient().create(OffersService.class).setFavouriteCategory(ApiUtils.getAuthenticationWhith(Tags.CATEGORIA_PK, pk_category));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(response.body()));

                    // On ok, the star icon and the Category model are both set to the requested
                    // state, e.g. favourite true loads the filled star and calls
                    // setFavourite(true); on a non-ok reply neither changes.
                    if(json.getString("result").contains("ok")){
                        if(favourite){
                            Glide.with(activity).load(R.drawable.ic_star_green_50dp).into(iv_favourite);
                            category.setFavourite(true);
                        }else{
                            Glide.with(activity).load(R.drawable.ic_star_border_green_50p).into(iv_favourite);
                            category.setFavourite(false);
                        }
                        Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The star is re-enabled after every response, parsed or not, and in onFailure
                // too, so it is clickable again whatever the outcome.
                iv_favourite.setEnabled(true);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
                iv_favourite.setEnabled(true);
            }
        });
    }

    /**
     * Precondition: activity must be an OfferActivity, since both callbacks cast it to call
     * enableBtGetOffer, and eco_points_needed must parse as a decimal int.
     */
    public static void redeemOffer(final Activity activity, String offer_pk, final String eco_points_needed) {
        Call<String> call = RetrofitClient.getClient().create(OffersService.class).canjearOferta(ApiUtils.getAuthenticationWhith(Tags.PK_OFERTA, offer_pk));
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    String result = json.getString("result");
                    if (result.contains("ok")) {
                        // A redemption goes ahead only when both "result" and "code_ok" contain
                        // "ok"; either one failing shows the server message instead.
                        if (json.getString("code_ok").contains("ok")){
                            Offer active_offer = new Offer(json.getJSONObject("mi_oferta"));
                            // The stored balance is reduced locally rather than fetched again,
                            // e.g. 500 stored points and eco_points_needed "120" leave 380.
                            Preferences.setEcopuntos(Preferences.getEcopuntos() - Integer.parseInt(eco_points_needed));
                            System.out.println("INTENT A OFERTA");
                            // The redeemed offer read from "mi_oferta" opens in a new
                            // OfferActivity flagged as owned and just bought.
                            Intent offer_intent = new Intent(activity, OfferActivity.class);
                            offer_intent.putExtra("oferta", active_offer);
                            offer_intent.putExtra("mi_oferta", true);
                            offer_intent.putExtra("comprada", true);
                            activity.startActivity(offer_intent);
                        } else {
                            Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ((OfferActivity) activity).enableBtGetOffer();

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
                ((OfferActivity) activity).enableBtGetOffer();
            }
        });
    }

    /**
     * Works like redeemOffer but for flash offers: on success the task is cleared and MainActivity
     * restarts with the ADVANTAGES extra set, and no button is re-enabled, so activity may be any
     * Activity.
     */
    public static void redeemFlashOffer(final Activity activity, String flash_offer_pk, final String eco_points_needed) {
        Call<String> call = RetrofitClient.getClient().create(OffersService.class).canjearOfertaFlash(ApiUtils.getAuthenticationWhith(Tags.PK_OFERTA, flash_offer_pk));
        call.enqueue(new Callback<String>() {

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    String result = json.getString("result");
                    if (result.contains("ok")) {
                        if (json.getString("code_ok").contains("ok")){
                            Preferences.setEcopuntos(Preferences.getEcopuntos() - Integer.parseInt(eco_points_needed));
                            Intent flash_offer_intent = new Intent(activity, MainActivity.class);
                            // NEW_TASK together with CLEAR_TASK finishes every activity in the
                            // task before MainActivity starts, so Back does not return to the
                            // offer screens.
                            flash_offer_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            flash_offer_intent.putExtra(Tags.ADVANTAGES, true);
                            activity.startActivity(flash_offer_intent);
                        } else {
                            Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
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

    public static void getOfferDetail(final Activity activity, String pk_oferta){
        // The detail request uses the location-bearing authentication object, unlike the other
        // calls here.
        Call<String> call = RetrofitClient.getClient().create(OffersService.class).getOfferDetail(ApiUtils.getAuthenticationWhithLocation(Tags.OFERTA_PK, pk_oferta));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(response.body()));

                    System.out.println(json.toString());

                    if(json.getString("result").contains("ok")){
                        // getJSONArray throws when the related-offers key is missing, and the
                        // catch then leaves the list untouched; a non-ok result is ignored the
                        // same way.
                        JSONArray related_offers = json.getJSONArray(Tags.OFERTAS_RELACIONADAS);

                        // updateRelatedOffers(false) is called before the adds and true after
                        // them; an empty array only calls it with false.
                        if(related_offers != null && related_offers.length() > 0){
                            ((OfferActivity)activity).updateRelatedOffers(false);
                            for(int y = 0; y < related_offers.length(); y++){
                                ((OfferActivity)activity).addRelatedOffer(new Offer(related_offers.getJSONObject(y)));
                            }
                            ((OfferActivity)activity).updateRelatedOffers(true);
                        }else{
                            ((OfferActivity)activity).updateRelatedOffers(false);
                        }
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
     * jsonObjectAuthentication is sent exactly as the caller built it; activity must be an
     * OfferActivity because an ok reply passes it on to redeemOffer.
     */
    public static void sendForm(final Activity activity, JSONObject jsonObjectAuthentication, final String offer_pk, final String eco_points_needed){
        Call<String> call = RetrofitClient.getClient().create(OffersService.class).sendForm(jsonObjectAuthentication);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(response.body()));

                    if(json.getString("result").contains("ok")){
                        // The form and the redemption are two requests in sequence: redeemOffer
                        // starts only from this callback, so a rejected form never redeems.
                        redeemOffer(activity, offer_pk, eco_points_needed);
                    }else {
                        Toast.makeText(activity, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed form request reports through ApiUtils and does not attempt the
                // redemption.
                ApiUtils.ErrorResponse(t);
            }
        });
    }
}
