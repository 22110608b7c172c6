/*
 * Shows a preview of a flash offer whose fields arrive in the intent extras, and uploads it to the
 * server when the button is pressed. onCreate copies the offer fields and a Base64 image into
 * fields, shows the decoded image and the company icon, and relabels the button as an upload
 * action. A click creates the progress dialog first and then calls uploadOfert, whose background
 * thread reads those same fields into a JSON request and enqueues it. The callbacks cancel that
 * progress dialog and report through dialogOfert, whose continue button closes this screen and
 * opens MainActivity.
 */
package dac.corp.ecodreams;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;

import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.FlashOffersService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreviewActivity extends AppCompatActivity {

    Button bt_see_offert;
    TextView tv_ecosegundos, tv_business;
    ImageView iv_flash_ofert, iv_icon;
    ConstraintLayout business;
    Dialog dialog;
    /**
     * message_json is written by the response callback and then passed to dialogOfert on the UI
     * thread.
     */
    String currentPhotoPath, image_json, icon_company, message_json;

    /**
     * Set once in onCreate from the extras and read later by the upload thread in uploadOfert. A
     * missing extra leaves the field null.
     */
    String image_base64, ofert_price, price, ecopoints,
            product_name, description, stock,
            date_fin;

    /**
     * Created anew on each button click. Both upload callbacks cancel it, so it must exist before
     * uploadOfert is called.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_offer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        iniciarUi();

        // The button label is replaced with the upload string and the company block is made
        // visible on this screen.
        bt_see_offert.setText(getString(R.string.upload));
        business.setVisibility(View.VISIBLE);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Bundle bundle = this.getIntent().getExtras();
        tv_ecosegundos.setText(bundle.getString("ecosegundos"));
        image_base64 = bundle.getString("image_string");
        icon_company = bundle.getString("icon_company");
        System.out.println("Imagen :" + icon_company);
        tv_business.setText(bundle.getString("name_company"));

        //OFERTA
        ofert_price = bundle.getString(Tags.PVP_DESCUENTO);
        price = bundle.getString(Tags.PVP);
        ecopoints = bundle.getString("eco_puntos_necesarios");
        product_name = bundle.getString("descripcion_corta");
        description = bundle.getString("descripcion_larga");
        stock = bundle.getString("stock_disponible");
        date_fin = bundle.getString(Tags.FECHA_FIN);

        // The extra holds the whole image as Base64 text decoded with DEFAULT flags. If the bytes
        // are not a decodable image, decodeByteArray returns null and the ImageView is left empty.
        byte[] decodedString = Base64.decode(image_base64, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        // The icon URL is the Tags.MEDIA prefix followed by the icon name. With a missing extra,
        // Java string concatenation appends the text "null".
        Glide.with(this).load(Tags.MEDIA + icon_company).into(iv_icon);
        iv_flash_ofert.setImageBitmap(bitmap);

        bt_see_offert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not cancelable, so it covers the screen and the button until a
                // callback cancels it.
                progress = new ProgressDialog(PreviewActivity.this);
                progress.setMessage("Subiendo Oferta...");
                progress.setCancelable(false);
                progress.show();
                uploadOfert();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only at creation.
        Functions.setDecorView(this);
    }

    private void iniciarUi() {
        bt_see_offert = findViewById(R.id.bt_see_offer);
        tv_ecosegundos = findViewById(R.id.tv_ecosegundos);
        tv_business = findViewById(R.id.tv_business);
        iv_flash_ofert = findViewById(R.id.iv_flash_offer);
        iv_icon = findViewById(R.id.iv_business);
        business = findViewById(R.id.see_business);
    }

    /**
     * Builds a new dialog on each call and also stores it in the dialog field. It is not
     * cancelable, so the continue button, which finishes this activity and starts MainActivity, is
     * the way out.
     */
    private Dialog dialogOfert(String message) {

        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_flash_ofert_creada, null, false);
        // The soft input mode is set on the activity's window, not on the dialog's window.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setContentView(view);
        Button bt_continue = view.findViewById(R.id.bt_continue);
        TextView message_dialog = view.findViewById(R.id.tv_dialog_ofert_created);
        message_dialog.setText(message);
        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(PreviewActivity.this, MainActivity.class);
                startActivity(intent);
            }
        });

        // The window must be fetched after setContentView so that the width, the transparent
        // background and the centred gravity apply to the shown content.
        Window window = dialog.getWindow();
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(false);

        return dialog;
    }

    private void uploadOfert() {

        // The thread only builds the JSON and enqueues the call. Waiting for the network is left
        // to Retrofit's enqueue, so the thread ends right after.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();

                final JSONObject json_ofertaFlash = new JSONObject();
                try {
                    // If any put throws, the error is printed and the keys after it are missing,
                    // but the request is still sent.
                    json_ofertaFlash.put("usuario_id", Preferences.getID());
                    json_ofertaFlash.put("token", Preferences.getToken());
                    json_ofertaFlash.put("empresa_pk", Preferences.getString("my_company_pk"));
                    json_ofertaFlash.put(Tags.PVP_DESCUENTO, ofert_price);
                    json_ofertaFlash.put(Tags.PVP, price);
                    json_ofertaFlash.put("eco_puntos_necesarios", ecopoints);
                    json_ofertaFlash.put("descripcion_corta", product_name);
                    json_ofertaFlash.put("descripcion_larga", description);
                    json_ofertaFlash.put("stock_disponible", stock);
                    json_ofertaFlash.put(Tags.FECHA_FIN, date_fin);
                    json_ofertaFlash.put(Tags.FOTO, image_base64);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A service is created for each upload from the shared Retrofit client.
                FlashOffersService service = RetrofitClient.getClient().create(FlashOffersService.class);
                Call<String> call = service.uploadFlashOffer(json_ofertaFlash);
                call.enqueue(new Callback<String>() {
                    // Belongs to this callback instance and starts null. Only onResponse assigns
                    // it.
                    JSONObject json2 = null;

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        System.out.println("ONRESPONSE");
                        // Cancelled before parsing so the spinner closes whatever the body holds.
                        progress.cancel();
                        try {
                            // A null body, such as an HTTP error response, reaches the parser as
                            // "null" and throws a JSONException. The result is then a log entry
                            // and an error toast, with no dialog shown, while the progress dialog
                            // has already been cancelled.
                            json2 = new JSONObject(String.valueOf(response.body()));
                            final String result = json2.getString("result");
                            message_json = json2.getString("message");

                            System.out.println("MENSAJE" + result);
                            System.out.println(json2);
                            // The Thread object serves only as a Runnable. Its run executes on the
                            // UI thread and no new thread is started.
                            runOnUiThread(new Thread() {
                                @Override
                                public void run() {
                                    super.run();
                                    // Both branches show the server's message in the same dialog.
                                    // Only the log line differs.
                                    if (result.contains("ok")) {
                                        dialogOfert(message_json).show();
                                        System.out.println("MENSAJE OK");
                                    } else {
                                        dialogOfert(message_json).show();
                                        System.out.println("MENSAJE NO OK");
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("CATCH ONRESPONSE");
                            ApiUtils.ErrorResponse(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        progress.cancel();
                        ApiUtils.ErrorResponse(t);
                        try {
                            // no response was parsed when the request itself failed
                            if (json2 != null) {
                                // When the request fails before any response, message_json keeps
                                // whatever an earlier response stored, or null. The dialog below
                                // does not show it: it says that the upload failed.
                                message_json = json2.getString("message");
                            }
                        } catch (JSONException e) {
                            System.out.println("CATCH ONFAILURE");
                            e.printStackTrace();
                        }
                        System.out.println("Onfailure");
                        runOnUiThread(new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                // The failure dialog shows a fixed string resource, not a server
                                // message.
                                dialogOfert(getString(R.string.sometimes_went_wrong)).show();
                            }
                        });
                    }
                });
            }
        };

        thread.start();
    }
}
