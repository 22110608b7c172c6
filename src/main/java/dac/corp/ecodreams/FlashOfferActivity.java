/*
 * Shows one flash offer passed in through the launching intent, with its image, its business and
 * the user's current ecosegundos balance, and gives its button one of two roles chosen by the
 * "mi_oferta" extra. Without that extra, the button opens a detail dialog. Its redeem button
 * checks the balance against the offer's required points, asks for confirmation and then hands the
 * redemption to OffersRequests. With the extra, the button opens a QR dialog that requests the
 * user's code from the server, draws it as a QR bitmap on a background thread and posts the result
 * back to the main thread. The code and bmp fields carry that data from the worker to the UI
 * update.
 */
package dac.corp.ecodreams;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import dac.corp.ecodreams.Models.FlashOffer;
import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.OffersRequests;
import dac.corp.ecodreams.Requests.OffersService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.DialogX;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FlashOfferActivity extends AppCompatActivity {

    private Button bt_see_offer;
    private ConstraintLayout flash_offer_background, see_business;
    private ImageView iv_business, iv_flash_offer;
    /**
     * Set from the Tags.ON_BACK extra; when true, tapping the business area goes back instead of
     * opening a new company screen.
     */
    private boolean back_to_business = false;
    private FlashOffer flash_offer;
    /**
     * Written by the QR worker thread and read by the main-thread runnable it posts, so each new
     * response overwrites the previous code and bitmap.
     */
    private String code;
    private Bitmap bmp = null;
    private TextView tv_business, tv_ecosegundos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash_offer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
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

        bt_see_offer = findViewById(R.id.bt_see_offer);
        flash_offer_background = findViewById(R.id.flash_offer_background);
        iv_business = findViewById(R.id.iv_business);
        iv_flash_offer = findViewById(R.id.iv_flash_offer);
        see_business = findViewById(R.id.see_business);
        tv_business = findViewById(R.id.tv_business);
        tv_ecosegundos = findViewById(R.id.tv_ecosegundos);

        Intent intent = getIntent();
        // The launching intent must carry a FlashOffer under "oferta_flash", because every view
        // set up below and every dialog reads from it.
        flash_offer = intent.getParcelableExtra("oferta_flash");
        back_to_business = intent.getBooleanExtra(Tags.ON_BACK, false);

        tv_business.setText(flash_offer.getBusiness());
        // The balance is read from stored preferences once, here, so it is not refreshed while the
        // screen stays open.
        tv_ecosegundos.setText(Functions.numberToEcosegundos(Preferences.getEcopuntos()));

        Glide.with(this).load(flash_offer.getImgOffer()).into(iv_flash_offer);
        Glide.with(this).load(flash_offer.getBusinessImage()).into(iv_business);

        // The "mi_oferta" extra picks the button's role: it either shows the QR of an offer the
        // user already has, or opens the detail dialog that leads to redemption, in which case the
        // button keeps the label from the layout.
        if (getIntent().getBooleanExtra("mi_oferta", false)) {
            bt_see_offer.setText(getResources().getString(R.string.show_qr));
            bt_see_offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showQR();
                }
            });
        } else {
            bt_see_offer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogFlashOfferDetail();
                }
            });
        }

        see_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the caller asked to come back, going back returns to the previous screen;
                // otherwise a new CompanyActivity opens for the offer's business pk.
                if (back_to_business) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(FlashOfferActivity.this, CompanyActivity.class);
                    intent.putExtra(Tags.COMPANY_PK, flash_offer.getBusinessPk());
                    startActivity(intent);
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Applied on every resume, not only in onCreate, so it is set again whenever the screen
        // returns to the foreground.
        Functions.setDecorView(this);
    }

    /*
    * Crea y muestra el dialogo con el detalle de la oferta flash.
    * */
    private void dialogFlashOfferDetail() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_flash_offer);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button bt_get_offer = dialog.findViewById(R.id.bt_get_offer);
        CardView cv_offer_detail = dialog.findViewById(R.id.cv_offer_detail);
        TextView tv_title_offer = dialog.findViewById(R.id.tv_title_offer);
        TextView tv_offer_date = dialog.findViewById(R.id.tv_offer_date);
        TextView tv_offer_eco_points = dialog.findViewById(R.id.tv_offer_eco_points);
        TextView tv_offer_price = dialog.findViewById(R.id.tv_offer_price);
        TextView tv_retail = dialog.findViewById(R.id.tv_retail);
        TextView tv_offer_percentage = dialog.findViewById(R.id.tv_offer_percentage);
        TextView tv_offer_description = dialog.findViewById(R.id.tv_offer_description);

        ViewGroup.LayoutParams layout_params = cv_offer_detail.getLayoutParams();
        // The card takes 84% of the screen width; on a 1080-pixel screen that is (int) 907.2 = 907
        // pixels.
        layout_params.width = (int) (Functions.getScreenWidth() * .84);
        cv_offer_detail.setLayoutParams(layout_params);

        bt_get_offer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The required points are stored as integer text and parsed here. With a balance
                // of 200 and "150" needed, 200 >= 150 opens the confirmation; with a balance of
                // 100 the toast shows and the dialog stays open.
                if (Preferences.getEcopuntos() >= Integer.parseInt(flash_offer.getEcoPointsNeeded())) {
                    dialogRedemption();
                } else {
                    Toast.makeText(Ecodreams.getContext(), R.string.not_enough_ecosegundos, Toast.LENGTH_LONG).show();
                }
            }
        });

        tv_title_offer.setText(flash_offer.getShortDescription());
        tv_offer_date.setText(Functions.formatEndDate(flash_offer.getEndDate()));
        tv_offer_eco_points.setText(Functions.numberToEcosegundos(Integer.parseInt(flash_offer.getEcoPointsNeeded())));
        // Retail and discount are compared as strings, so only identical text counts as equal.
        // Equal values show the offer as free and hide both the struck-through price and the
        // percentage.
        if (flash_offer.getRetail().compareTo(flash_offer.getDiscount()) != 0) {
            tv_offer_price.setText(flash_offer.getDiscount() + "€");
            tv_retail.setText(flash_offer.getRetail() + "€");
            // OR-ing in the strike-through flag keeps any paint flags the TextView already has.
            tv_retail.setPaintFlags(tv_retail.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            // Both prices are parsed as doubles so Functions can derive the percentage label from
            // the retail price and the discounted one.
            tv_offer_percentage.setText(Functions.getPercentajeDiscount(Double.parseDouble(flash_offer.getRetail()), Double.parseDouble(flash_offer.getDiscount())));
        } else {
            tv_offer_price.setText(getResources().getString(R.string.free));
            tv_retail.setVisibility(View.GONE);
            tv_offer_percentage.setVisibility(View.GONE);
        }

        tv_offer_description.setText(flash_offer.getLongDescription());
        dialog.show();
    }

    /*
    * En caso de tener ecosegundos suficientes para canjear la oferta pedimos confimar la canjeo.
    * */
    private void dialogRedemption() {
        // The balance is checked again here, so the confirmation only appears if it is still
        // enough at the moment this runs.
        if (Preferences.getEcopuntos() >= Integer.parseInt(flash_offer.getEcoPointsNeeded())) {
            final DialogX dialog = new DialogX(this, R.layout.dialog_message_title);
            dialog.dialogMessageWithTitle(getResources().getString(R.string.redeem_offer), getResources().getString(R.string.redeem), getResources().getString(R.string.title_redeem_offer), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The offer pk and the required points are sent, and the confirm dialog closes
                    // as soon as the request is handed off, without waiting for its outcome.
                    OffersRequests.redeemFlashOffer(FlashOfferActivity.this, flash_offer.getPk(), flash_offer.getEcoPointsNeeded());
                    dialog.dismiss();
                }
            });

            dialog.show();
        } else {
            Toast.makeText(Ecodreams.getContext(), R.string.not_enough_ecosegundos, Toast.LENGTH_LONG).show();
        }
    }

    /*
    * Dialog para mostrar el qr generado.
    * */
    private void showQR() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_qr, null, false);
        // This changes the soft input mode of the activity's window, not the dialog's.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(view);
        final TextView tv_error = view.findViewById(R.id.tv_error_qr);
        final TextView tv_code = view.findViewById(R.id.et_code);
        final ProgressBar progressBar = view.findViewById(R.id.progressBar2);
        Button bt_close = view.findViewById(R.id.bt_close_dialog);
        final ImageView img_qr = view.findViewById(R.id.img_qr);
        System.out.println("MOSTRAR QR PETICION");
        OffersService offersService = RetrofitClient.getClient().create(OffersService.class);
        // The code is requested for the user's own copy of the offer, identified by getPkMyOffer
        // rather than the offer pk, under Tags.PK_OFERTA.
        Call<String> call = offersService.getCodigo(ApiUtils.getAuthenticationWhith(Tags.PK_OFERTA, flash_offer.getPkMyOffer(), "oferta_flash", true));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {
                // Retrofit on Android delivers onResponse on the main thread, so the JSON parsing
                // and QR drawing move to a new thread to keep the UI responsive.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        try {
                            // If the body is null or not JSON, the catch below swaps the spinner
                            // for the error label.
                            JSONObject myResponse = new JSONObject(String.valueOf(response.body()));
                            String result = myResponse.getString("result");

                            System.out.println("RESPUESTA PETICION: " + myResponse);
                            // Only a result containing "ok" goes further; for any other result
                            // nothing below runs and the dialog keeps its progress bar.
                            if (result.contains("ok")) {
                                code = myResponse.getString("micodigo");
                                QRCodeWriter writer = new QRCodeWriter();
                                // The server can report success yet send this message in place of
                                // a code; it is shown as an error instead of being encoded.
                                if (code.contains("no se ha podido generar el codigo")) {
                                    Thread thread = new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            progressBar.setVisibility(View.GONE);
                                            tv_error.setVisibility(View.VISIBLE);
                                        }
                                    };
                                    // runOnUiThread only calls this object's run method on the
                                    // main thread; the Thread itself is never started.
                                    runOnUiThread(thread);
                                } else {
                                    try {
                                        // Encodes the code as a 1000x1000 matrix, and the loop
                                        // reads width and height back from the matrix rather than
                                        // assuming them.
                                        BitMatrix bitMatrix = writer.encode(code, BarcodeFormat.QR_CODE, 1000, 1000);
                                        int width = bitMatrix.getWidth();
                                        int height = bitMatrix.getHeight();
                                        // RGB_565 has no alpha channel, which is enough for pixels
                                        // that are only black or white.
                                        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

                                        // Copies the matrix one pixel at a time, set bits as black
                                        // and clear bits as white; at 1000x1000 that is a million
                                        // setPixel calls, which is why it runs off the main
                                        // thread.
                                        for (int x = 0; x < width; x++) {
                                            for (int y = 0; y < height; y++) {
                                                bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                                            }
                                        }

                                        Thread thread = new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                progressBar.setVisibility(View.GONE);
                                                img_qr.setImageBitmap(bmp);
                                                img_qr.setVisibility(View.VISIBLE);
                                                tv_code.setText(code);
                                                tv_code.setVisibility(View.VISIBLE);
                                            }
                                        };

                                        runOnUiThread(thread);

                                    } catch (WriterException e) {
                                        // An encoding failure is only logged, so the dialog keeps
                                        // showing its progress bar.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    tv_error.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                };
                thread.start();
            }


            @Override
            public void onFailure(Call<String> call, Throwable throwable) {
            }
        });

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        Window window = dialog.getWindow();
        // Set after setContentView, so the dialog spans the full width and wraps its height,
        // centred on a transparent background.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);
        // Not cancelable, so back presses and outside taps are ignored and bt_close is the only
        // way to dismiss the QR dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

}
