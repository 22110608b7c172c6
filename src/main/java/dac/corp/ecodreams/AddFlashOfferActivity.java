/*
 * Walks a business user through creating a flash offer. onCreate hides the form and requests the
 * user's companies; the reply opens a company chooser, and picking an entry starts the camera. A
 * successful photo shows the form while a worker thread shrinks, rotates and encodes the picture
 * into image_json. Tapping a price, stock or duration view opens a small dialog that stores its
 * value in a field and echoes it back into the view. The preview and upload buttons check that
 * every view holds text, then read those shared fields to open PreviewActivity or post the offer.
 * All dialog builders share one dialog field.
 */
package dac.corp.ecodreams;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.icu.text.SimpleDateFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dac.corp.ecodreams.Adapters.AdapterMyCompanies;
import dac.corp.ecodreams.Models.Company;
import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.Companies;
import dac.corp.ecodreams.Requests.FlashOffersService;
import dac.corp.ecodreams.Requests.OffersService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps the form values as strings in fields. Each input dialog's confirm handler writes one field
 * and its matching view, and uploadOfert and preView read the fields back, so both always see the
 * value from the last confirmed dialog.
 */
public class AddFlashOfferActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the camera result. Any other code,
     * or a cancelled capture, finishes the activity.
     */
    private static final int COD_FOTO = 20;
    /**
     * Request code for the camera permission prompt. onRequestPermissionsResult checks it before
     * calling tomarFoto again.
     */
    private static final int PERMISION_READ_WRITE = 2;
    ConstraintLayout contenido;
    ImageButton ib_back;
    TextView tv_ofert_price, tv_ecosegundos, tv_stock, tv_price;
    EditText et_product_name, et_description;
    ImageView icon_ecosegundos;
    Button bt_upload, bt_preview_flash_ofert;
    /**
     * Encoded photo produced by Functions.getStringImage in setPic. It is sent as the photo field
     * on upload and passed to the preview, and stays null until the background decode started in
     * onActivityResult finishes.
     */
    String image_json;
    String name_company;
    String icon_company;
    String ofert_price;
    String price;
    /**
     * Chosen duration in total seconds, kept as a decimal string. For example, 01:02:03 gives
     * 3723.
     */
    String ecopoints;
    String description;
    String product_name;
    String message_json;
    String stock;
    /**
     * Shared by every dialog builder. Each call replaces it, so the cancel handlers and
     * cancel_dialog act on the dialog built most recently.
     */
    Dialog dialog;
    String date_fin;

    /**
     * Zero-padded hour, minute and second strings that are joined with colons for tv_ecosegundos.
     */
    String hour2, minute2, seconds2;

    AdapterMyCompanies adapterMyCompanies;
    /**
     * Static, so the list outlives any single activity instance. getMyCompanies clears and refills
     * it before the chooser is built from it.
     */
    private static ArrayList<Company> list_my_companies = new ArrayList<>();


    ProgressBar progressBar;
    /**
     * Full decoded photo after the EXIF rotation. setPic keeps it here and derives the smaller
     * upload copy from it.
     */
    Bitmap rotatedBitmap;

    /**
     * Non-cancelable spinner opened by the upload and preview buttons. The network callbacks close
     * it.
     */
    private ProgressDialog progress;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_flash_offer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        iniciarUi();
        getMyCompanies();
        // getMyCompanies only enqueues the request, so this count shows what the static list held
        // before the reply arrives.
        Log.v("AddFlashOfferActivity", "Numero de empresas: " + list_my_companies.size());


        // The stock, price and offer price views are not typed into directly. Tapping each opens
        // its own input dialog, which writes the value back into the view.
        tv_stock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogStock().show();
            }
        });

        tv_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogPrice().show();
            }
        });

        tv_ofert_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogOfertPrice().show();

            }
        });

        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_ecosegundos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("tv_ecosegundos = pulsado");
                dialogPickerEcosegundos().show();
            }
        });

        // Both action buttons require every view to hold text. The price dialogs clear their view
        // on an empty entry instead of leaving a lone euro sign, so an empty entry fails this
        // check.
        bt_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_price.getText().toString().length() > 0 && tv_ofert_price.getText().toString().length() > 0 && tv_stock.getText().toString().length() > 0 &&
                        et_product_name.getText().toString().length() > 0 && et_description.getText().toString().length() > 0 && tv_ecosegundos.getText().toString().length() > 0) {
                    // Only the product name and description are read here. The dialog-driven
                    // values were stored when their dialogs were confirmed.
                    product_name = et_product_name.getText().toString();
                    description = et_description.getText().toString();

                    progress = new ProgressDialog(AddFlashOfferActivity.this);
                    progress.setMessage("Subiendo Oferta...");
                    progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                    // The spinner is shown before the call because uploadOfert returns at once and
                    // its callbacks close the spinner later.
                    progress.show();
                    uploadOfert();

                } else {
                    dialogOfertError(getString(R.string.error_flash_ofert)).show();

                }
            }
        });


        // Runs the same check as upload, but getCompany first fetches the company name and logo,
        // then opens PreviewActivity.
        bt_preview_flash_ofert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_price.getText().toString().length() > 0 && tv_ofert_price.getText().toString().length() > 0 && tv_stock.getText().toString().length() > 0 &&
                        et_product_name.getText().toString().length() > 0 && et_description.getText().toString().length() > 0 && tv_ecosegundos.getText().toString().length() > 0) {
                    product_name = et_product_name.getText().toString();
                    description = et_description.getText().toString();

                    progress = new ProgressDialog(AddFlashOfferActivity.this);
                    progress.setMessage("Generando vista previa...");
                    progress.setCancelable(false); // disable dismiss by tapping outside of the dialog
                    progress.show();
                    getCompany();

                } else {
                    dialogOfertError(getString(R.string.error_flash_ofert)).show();

                }
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.setDecorView(AddFlashOfferActivity.this);

        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_product_name.getWindowToken(), 0);

    }

    /**
     * Binds the views and hides the form area, both buttons and the duration icon. The form and
     * buttons appear after a successful photo, and the icon after a company is picked. The
     * progress bar stays visible until the company list loads.
     */
    private void iniciarUi() {
        icon_ecosegundos = findViewById(R.id.icon_ecosegundos);
        icon_ecosegundos.setVisibility(View.GONE);

        progressBar = findViewById(R.id.progress_my_companies);
        progressBar.setVisibility(View.VISIBLE);


        bt_preview_flash_ofert = findViewById(R.id.bt_preview);

        ib_back = findViewById(R.id.ib_back);

        tv_ecosegundos = findViewById(R.id.tv_time_ecosegundos);
        tv_ofert_price = findViewById(R.id.tv_ofert_price);
        tv_price = findViewById(R.id.tv_price);

        et_product_name = findViewById(R.id.et_product_name);
        et_description = findViewById(R.id.et_description);

        tv_stock = findViewById(R.id.tv_stock);


        bt_upload = findViewById(R.id.bt_upload);

        contenido = findViewById(R.id.constraint_upload_flash_ofert);
        contenido.setVisibility(View.GONE);
        bt_preview_flash_ofert.setVisibility(View.GONE);
        bt_upload.setVisibility(View.GONE);

    }

    /**
     * Sends the form values to PreviewActivity under the same keys the upload body uses, plus the
     * company name and logo from getCompany and the formatted duration text.
     */
    private void preView() {

        Intent intent = new Intent(AddFlashOfferActivity.this, PreviewActivity.class);
        intent.putExtra("ecosegundos", tv_ecosegundos.getText().toString());
        intent.putExtra("image_string", image_json);
        intent.putExtra("icon_company", icon_company);
        intent.putExtra("name_company", name_company);
        intent.putExtra(Tags.PVP_DESCUENTO, ofert_price);
        intent.putExtra(Tags.PVP, price);
        intent.putExtra("eco_puntos_necesarios", ecopoints);
        intent.putExtra("descripcion_corta", et_product_name.getText().toString());
        intent.putExtra("descripcion_larga", description);
        intent.putExtra("stock_disponible", stock);
        intent.putExtra(Tags.FECHA_FIN, date_fin);


        startActivity(intent);

    }

    /**
     * Opens the camera if the permission is already held. Otherwise it asks for the permission,
     * and a grant brings control back here. With the permission held but an API level below N,
     * nothing happens.
     */
    private void tomarFoto() {

        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                camara();
            }
        } else {
            // The photo is taken once the permission result arrives
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISION_READ_WRITE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Retries only for the camera request and only on a grant. A denial does nothing further
        // here.
        if (requestCode == PERMISION_READ_WRITE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            tomarFoto();
        }
    }

    /**
     * Creates an empty file in the app's external pictures directory, exposes it through
     * FileProvider and asks the camera app to write the full-size photo there. setPic later reads
     * the file back through currentPhotoPath.
     */
    private void camara() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_product_name.getWindowToken(), 0);


        // This authority must match a provider declared for the app, otherwise getUriForFile
        // throws.
        String fileProvider = "dac.corp.ecodreams.fileprovider";

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ApiUtils.ErrorResponse(ex);
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A content URI from FileProvider is what lets another app write into this app's
                // private file, so a plain file path is not used here.
                Uri photoURI = FileProvider.getUriForFile(AddFlashOfferActivity.this,
                        fileProvider,
                        photoFile);

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, COD_FOTO);
            }
        }

    }


    /**
     * Result dialog for upload outcomes and failures. It cannot be cancelled, and its only button
     * finishes this activity and opens MainActivity, so the user leaves the form whatever the
     * outcome.
     */
    private Dialog dialogOfert(String message) {

        dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_flash_ofert_creada, null, false);

        // Repeated in every builder. It sets the soft input mode on the activity's window, not the
        // dialog's, so the keyboard shows and the layout resizes.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setContentView(view);

        Button bt_continue = view.findViewById(R.id.bt_continue);
        TextView message_dialog = view.findViewById(R.id.tv_dialog_ofert_created);
        message_dialog.setText(message);

        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                Intent intent = new Intent(AddFlashOfferActivity.this, MainActivity.class);
                startActivity(intent);

            }
        });

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(false);

        return dialog;

    }


    /**
     * Uses the same layout as dialogOfert, but its button only cancels the dialog, leaving the
     * user on the form to fill in what is missing.
     */
    private Dialog dialogOfertError(String message) {

        dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_flash_ofert_creada, null, false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setContentView(view);

        Button bt_continue = view.findViewById(R.id.bt_continue);
        TextView message_dialog = view.findViewById(R.id.tv_dialog_ofert_created);
        message_dialog.setText(message);

        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(false);

        return dialog;

    }

    /**
     * Last values read from the duration pickers. ecopoints is computed from them.
     */
    int hour;
    int minute;
    int second;

    /**
     * Three number pickers select hours from 0 to 24 and minutes and seconds from 0 to 59.
     * Confirming writes the padded HH:MM:SS text and the total seconds. This dialog stays
     * cancelable, so dismissing it keeps the previous values.
     */
    private Dialog dialogPickerEcosegundos() {

        dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_timepicker, null, false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setContentView(view);

        Button bt_continue = view.findViewById(R.id.bt_continue);

        final NumberPicker hour_picker = view.findViewById(R.id.hour_picker2);

        final NumberPicker minute_picker = view.findViewById(R.id.minute_picker2);

        final NumberPicker second_picker = view.findViewById(R.id.second_picker2);


        hour_picker.setMaxValue(24);
        hour_picker.setMinValue(0);

        minute_picker.setMaxValue(59);
        minute_picker.setMinValue(0);

        second_picker.setMaxValue(59);
        second_picker.setMinValue(0);

        // NumberPicker.setTextColor exists only from API 29. Older devices keep the default picker
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hour_picker.setTextColor(getResources().getColor(R.color.colorPrimary));
            minute_picker.setTextColor(getResources().getColor(R.color.colorPrimary));
            second_picker.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hour = hour_picker.getValue();
                minute = minute_picker.getValue();
                second = second_picker.getValue();

                hour2 = ceros(hour);
                minute2 = ceros(minute);
                seconds2 = ceros(second);
                tv_ecosegundos.setText(hour2 + ":" + minute2 + ":" + seconds2);

                // Total seconds, for example 2 h 5 min 30 s gives 2*3600+5*60+30 = 7530. The
                // largest choice, 24:59:59, gives 89999.
                ecopoints = (hour * 3600 + minute * 60 + second) + "";

                dialog.cancel();

                // Called after closing, as in the other input dialogs, to restore the decor view
                // settings that onResume applies.
                Functions.setDecorView(AddFlashOfferActivity.this);
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);

        return dialog;


    }


    /**
     * Used for all three time parts. Values of 10 or more pass through unchanged, for example 24
     * stays "24", while 7 becomes "07".
     */
    private String ceros(int hour) {
        String cero_numbrer;

        //Cuando un numero es menor a dos finras cojemos los numeros y lo concatenamos con un 0 al principio

        if (hour < 10) {
            cero_numbrer = "0" + hour;
        } else {
            cero_numbrer = "" + hour;
        }
        return cero_numbrer;
    }


    /**
     * Takes the offer price as raw typed text with no numeric parsing. The raw text goes to
     * ofert_price and the upload, while the view adds a euro sign, so 4.50 is shown as "4.50 €".
     */
    private Dialog dialogOfertPrice() {

        dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_ofert_price, null, false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setContentView(view);

        Button bt_continue = view.findViewById(R.id.bt_continue);

        final EditText et_ofert_price = view.findViewById(R.id.et_ofert_price);

        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_ofert_price, InputMethodManager.SHOW_IMPLICIT);

        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ofert_price = et_ofert_price.getText().toString();
                tv_ofert_price.setText(ofert_price + " \u20ac");

                imm.hideSoftInputFromWindow(et_ofert_price.getWindowToken(), 0);

                // Clears the view on an empty entry, so the button checks, which look at the view
                // text, treat the field as missing.
                if (ofert_price.length() == 0) {
                    tv_ofert_price.setText("");
                }

                dialog.cancel();
                Functions.setDecorView(AddFlashOfferActivity.this);
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);

        return dialog;

    }


    /**
     * Reuses the price dialog layout with the stock question as title. The stock value is shown
     * without a euro sign.
     */
    private Dialog dialogStock() {

        dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_ofert_price, null, false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setContentView(view);

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.stock_question);

        Button bt_continue = view.findViewById(R.id.bt_continue);

        final EditText et_price = view.findViewById(R.id.et_ofert_price);


        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_price, InputMethodManager.SHOW_IMPLICIT);

        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The raw text is stored in stock, which the upload and the preview both send.
                stock = et_price.getText().toString();
                tv_stock.setText(stock);


                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_price.getWindowToken(), 0);

                if (stock.length() == 0) {
                    tv_stock.setText("");
                }

                dialog.cancel();
                Functions.setDecorView(AddFlashOfferActivity.this);
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);

        return dialog;

    }


    /**
     * Same as dialogOfertPrice but for the regular price, which is stored in price and sent under
     * Tags.PVP.
     */
    private Dialog dialogPrice() {

        dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_ofert_price, null, false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setContentView(view);

        TextView tv_title = view.findViewById(R.id.tv_title);
        tv_title.setText(R.string.price_question);

        Button bt_continue = view.findViewById(R.id.bt_continue);

        final EditText et_price = view.findViewById(R.id.et_ofert_price);


        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(et_price, InputMethodManager.SHOW_IMPLICIT);

        bt_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                price = et_price.getText().toString();
                tv_price.setText(price + " \u20ac");


                imm.hideSoftInputFromWindow(et_price.getWindowToken(), 0);

                if (price.length() == 0) {
                    tv_price.setText("");
                }

                dialog.cancel();
                Functions.setDecorView(AddFlashOfferActivity.this);
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);

        return dialog;

    }


    /**
     * Lists the companies loaded by getMyCompanies. Picking one closes the list, shows the
     * duration icon and starts the photo capture, and this is the way into the camera flow. The
     * listener receives no company; the upload and preview read the company key from Preferences.
     */
    private Dialog dialogSelectCompany() {
        Log.v("AddFlashOfferActivity", "Creando DIALOGO de las empresas que tengo para seleccionar ");
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.dialog_select_company, null, false);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        dialog.setContentView(view);

        RecyclerView recycler_list_recomended = view.findViewById(R.id.recycler_select_company);
        ImageButton bt_cross = view.findViewById(R.id.bt_cross_dialog_companies);

        AdapterMyCompanies.OnItemClickListener listener = new AdapterMyCompanies.OnItemClickListener() {
            @Override
            public void onClick() {
                dialog.cancel();
                icon_ecosegundos.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et_product_name, InputMethodManager.SHOW_IMPLICIT);
                tomarFoto();
                System.out.println("Cerrar dialog");

            }
        };

        // The adapter is given the static list itself, so it shows the entries loaded just before
        // this dialog was built.
        recycler_list_recomended.setAdapter(adapterMyCompanies = new AdapterMyCompanies(this, listener, list_my_companies));
        recycler_list_recomended.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext(), LinearLayoutManager.VERTICAL, false));

        bt_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the activity's back handling, which leaves the activity rather than only
                // closing the list, since the dialog itself cannot be cancelled.
                onBackPressed();
            }
        });

        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(false);

        return dialog;

    }


    /**
     * Public way to cancel whichever dialog was built most recently.
     */
    public void cancel_dialog() {
        dialog.cancel();
    }


    /**
     * Absolute path of the file handed to the camera. createImageFile sets it, and setPic reads it
     * after the capture returns.
     */
    String currentPhotoPath;

    /**
     * createTempFile adds a unique part between the prefix and the suffix, so two captures in the
     * same second still get different files. The timestamp uses the 12-hour hh pattern.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss").format(new Date());
        String imageFileName = "ENVASE_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Static rotation angle from the last EXIF read. readPictureDegree resets and sets it, and
     * setPic reads it.
     */
    private static int degree = 0;

    /**
     * Runs on the worker thread started in onActivityResult. It decodes the photo in two passes
     * (bounds only, then sampled), rotates it by the EXIF angle and scales it to a third. It then
     * re-encodes it as JPEG at quality 50 and stores the encoded string in image_json.
     */
    private void setPic() {
        runOnUiThread(new Thread(new Runnable() {
            public void run() {


            }
        }));
        int targetW = 100;
        int targetH = 100;

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // loaded.
        BitmapFactory.decodeFile(currentPhotoPath, bmOptions);

        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the View
        bmOptions.inJustDecodeBounds = false;
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;


        // The angle comes from the EXIF tag because the camera may save pixels unrotated and
        // record the orientation separately.
        degree = readPictureDegree(currentPhotoPath);


        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions);
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Rotating by 90 or 270 degrees swaps the width and height of the result.
        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // Integer division by three, so a 250 by 188 bitmap becomes 83 by 62.
        int width = rotatedBitmap.getWidth() / 3;
        int height = rotatedBitmap.getHeight() / 3;
        Bitmap rotatedBitmapResize = Bitmap.createScaledBitmap(rotatedBitmap, width , height, false);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Round-trips the bitmap through a quality-50 JPEG in memory, so the bitmap handed to
        // Functions.getStringImage already carries that compression loss.
        rotatedBitmapResize.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        rotatedBitmapResize = BitmapFactory.decodeStream(new ByteArrayInputStream(byteArray));

        image_json = Functions.getStringImage(rotatedBitmapResize);

    }




    /**
     * Maps the EXIF orientation tag to a clockwise angle for Matrix.postRotate. A missing tag
     * counts as normal. Any other value, mirrored ones included, or a read error gives 0, because
     * degree is reset first.
     */
    public static int readPictureDegree(String path) {

        degree = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }


        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("GRADOS NEGATIVOS: " + degree);
        return degree;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COD_FOTO && resultCode == RESULT_OK) {
            contenido.setVisibility(View.VISIBLE);
            bt_preview_flash_ofert.setVisibility(View.VISIBLE);
            bt_upload.setVisibility(View.VISIBLE);
            new Thread() {
                @Override
                public void run() {
                    setPic();

                }
            }.start();



        } else {
            finish();
        }


    }



    /**
     * Fetches the user's companies with basic authentication. An ok result refills the static
     * list, hides the progress bar and opens the chooser. Another result or a parse error only
     * logs and leaves the spinner visible, and a network failure finishes the activity.
     */
    private void getMyCompanies() {
        Call<String> call = RetrofitClient.getClient().create(OffersService.class).getEmpresas(ApiUtils.getBasicAuthentication());

        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                JSONObject json2;


                try {

                    // String.valueOf turns a null body into the text "null", which does not parse
                    // as an object and lands in the JSONException branch.
                    json2 = new JSONObject(String.valueOf(response.body()));
                    String result = json2.getString("result");

                    Log.v("AddFlashOfferActivity", "Respuesta GET_EMPRESAS" + json2);
                    // Uses contains rather than equals, so any result text that includes "ok"
                    // counts as success.
                    if (result.contains("ok")) {

                        JSONArray companies = json2.getJSONArray(Tags.MY_COMPANIES);

                        Log.v("AddFlashOfferActivity", "Cantidad de empresas: " + companies.length());
                        Company company_loop;
                        if (list_my_companies != null) {
                            list_my_companies.clear();
                        }
                        Log.v("AddFlashOfferActivity", "preparando bucle ");
                        for (int i = 0; i < companies.length(); i++) {

                            JSONObject empresa = companies.getJSONObject(i);
                            Log.v("AddFlashOfferActivity", "empresa  " + empresa);
                            // Each array element is handed to the Company constructor whole. The
                            // list order follows the server's array.
                            company_loop = new Company(empresa);
                            list_my_companies.add(company_loop);

                            Log.v("AddFlashOfferActivity", "cantidad empresas " + list_my_companies.size());
                            Log.v("AddFlashOfferActivity", "objeto dentro de companies " + companies.getJSONObject(i));
                        }

                        Log.v("AddFlashOfferActivity", "Lista de mis compaNias: " + list_my_companies.size());

                        progressBar.setVisibility(View.GONE);

                        dialogSelectCompany().show();
                        Log.v("AddFlashOfferActivity", "FIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIIINNNN");

                    } else {

                        Log.v("AddFlashOfferActivity", "LA PETICION DE GET EMPRESAS ADMIN DEVUELVE UN ERROR ");
                    }


                } catch (JSONException e) {
                    Log.v("AddFlashOfferActivity", "ERROR EN LA RESPUESTA DE GET EMPRESAS ADMIN ");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                finish();
            }
        });
    }


    // Datos para preview

    private void getCompany() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                JSONObject jsonObject = new JSONObject();
                try {
                    // The company key is read from Preferences under my_company_pk, the same key
                    // uploadOfert sends.
                    jsonObject.put("empresa_pk", Preferences.getString("my_company_pk"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Call<String> call = RetrofitClient.getClient().create(Companies.class).get_empresas(jsonObject);


                call.enqueue(new Callback<String>() {
                    JSONObject json2 = null;

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        System.out.println("ONRESPONSE");
                        try {
                            json2 = new JSONObject(String.valueOf(response.body()));
                            String result = json2.getString("result");

                            System.out.println("MENSAJE"+result);
                            System.out.println(json2);

                            if (result.contains("ok")) {
                                try {
                                    // The empresa value is read as a string and parsed again as an
                                    // object. If that parse or a field read fails, the preview
                                    // still opens with whatever name and logo the fields held
                                    // before.
                                    JSONObject respuesta = new JSONObject(json2.getString("empresa"));

                                    name_company = respuesta.getString("nombre");
                                    icon_company = respuesta.getString("logo_flash");


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Thread() {
                                    @Override
                                    public void run() {
                                        super.run();

                                        progress.cancel();
                                        preView();



                                    }
                                });
                                System.out.println("Empresa "+name_company);
                            } else {

                                // An error result shows the server's message in the error dialog,
                                // which keeps the user on the form.
                                progress.cancel();
                                dialogOfertError(json2.getString("message")).show();
                                System.out.println("MENSAJE NO OK");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            System.out.println("CATCH ONRESPONSE");
                            progress.cancel();
                            ApiUtils.ErrorResponse(e);
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {

                        progress.cancel();
                        ApiUtils.ErrorResponse(t);

                        try {
                            if (json2 != null) {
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

                                dialogOfert(getString(R.string.sometimes_went_wrong)).show();


                            }
                        });

                    }
                });
            }
        }.start();

    }


    /**
     * Builds the upload body from the stored user id and token, the company key and the form
     * fields, then enqueues it. The server's message is shown in dialogOfert whether or not the
     * result is ok, and either way its button leads to MainActivity.
     */
    private void uploadOfert() {
        new Thread() {
            @Override
            public void run() {
                super.run();

                JSONObject json_ofertaFlash = new JSONObject();
                try {
                    // JSONObject.put with a null value removes the key, so a field that was never
                    // filled is left out of the body rather than sent as null.
                    json_ofertaFlash.put("usuario_id", Preferences.getID());
                    json_ofertaFlash.put("token", Preferences.getToken());
                    json_ofertaFlash.put("empresa_pk", Preferences.getString("my_company_pk"));
                    json_ofertaFlash.put(Tags.PVP_DESCUENTO, ofert_price);
                    json_ofertaFlash.put(Tags.PVP, price);
                    json_ofertaFlash.put("eco_puntos_necesarios", ecopoints);
                    json_ofertaFlash.put("descripcion_corta", et_product_name.getText().toString());
                    json_ofertaFlash.put("descripcion_larga", description);
                    json_ofertaFlash.put("stock_disponible", stock);
                    json_ofertaFlash.put(Tags.FECHA_FIN, date_fin);
                    // Tags.FOTO carries the encoded photo that setPic produced.
                    json_ofertaFlash.put(Tags.FOTO, image_json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Call<String> call = RetrofitClient.getClient().create(FlashOffersService.class).uploadFlashOffer(json_ofertaFlash);


                call.enqueue(new Callback<String>() {
                    JSONObject json2 = null;

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {

                        System.out.println("ONRESPONSE");
                        // The spinner closes before parsing, so a malformed reply leaves no dialog
                        // open and only goes through ApiUtils.ErrorResponse.
                        progress.cancel();
                        try {
                            json2 = new JSONObject(String.valueOf(response.body()));
                            System.out.println(json2.toString());
                            String result = json2.getString("result");
                            // A reply without a message throws here, before the result dialog is
                            // shown.
                            message_json = json2.getString("message");
                            System.out.println("MENSAJE"+result);
                            System.out.println(json2);
                            runOnUiThread(new Thread() {
                                @Override
                                public void run() {
                                    super.run();

                                    // Both branches show the same dialog with the server's
                                    // message. Only the log line differs.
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

                        // On a network failure the spinner closes, the error goes through
                        // ApiUtils, and the generic message dialog sends the user back to
                        // MainActivity.
                        progress.cancel();
                        ApiUtils.ErrorResponse(t);

                        try {
                            if (json2 != null) {
                                System.out.println(json2.toString());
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

                                dialogOfert(getString(R.string.sometimes_went_wrong)).show();


                            }
                        });

                    }
                });
            }
        }.start();

    }

}
