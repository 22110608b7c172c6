/*
 * Registers a container for the barcode received in the launching intent. The activity first shows
 * a choice layout with the bt_bottle and bt_lata buttons. Either button swaps in the registration
 * form, rebinds the views and attaches that form's listeners. The form collects a product name, a
 * plastic type code, a volume and a camera photo. onActivityResult hands the photo to setPic,
 * which rotates, resizes and recompresses it into image_json, and registrarProducto sends
 * everything as one JSON object through GameService. The fields plastic_type, volume, image_json,
 * currentPhotoPath, progress and the static degree carry state between these callbacks, so the
 * photo and the form choices must be in place before the register tap.
 */
package dac.corp.ecodreams;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.GameService;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterContainerActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult matches to recognise the camera result started in
     * camara().
     */
    private static final int COD_FOTO = 20;
    /**
     * Request code passed with the camera and storage permission request in tomarFoto.
     */
    private static final int PERMISION_READ_WRITE = 2;
    /**
     * Static rotation in degrees. readPictureDegree writes it and setPic reads the field directly,
     * so it holds the value of the most recent EXIF read.
     */
    private static int degree;
    ImageView image_envase;
    /**
     * constraint_hdp and hdp_constraint are bound to the same view id, and so are constraint_pet
     * and pet_constraint; each pair refers to one view.
     */
    ConstraintLayout constraint_hdp, constraint_pet, pet_constraint, hdp_constraint;
    ImageButton bt_pet, ib_back, bt_hpde, bt_new_image, bt_bottle, bt_lata;
    Spinner volume_spinner;
    View myView;
    Button bt_registrer;
    EditText et_product_name;
    /**
     * Full-resolution bitmap after EXIF rotation. setPic fills it on a worker thread and
     * onActivityResult then shows it on the UI thread.
     */
    Bitmap rotatedBitmap;
    ProgressBar progress_image_bottle;
    ImageView image_bottle;
    /**
     * image_json holds the string setPic builds from the compressed photo and stays null until a
     * photo is processed. currentPhotoPath is set by createImageFile before the camera writes to
     * it.
     */
    String image_json, currentPhotoPath;
    /**
     * Empty means no type chosen, which the register button rejects. bt_lata sets "2", bt_pet
     * toggles "3" and bt_hpde toggles "4".
     */
    String plastic_type = "";
    String message_json;
    /**
     * Created on each valid register tap and cancelled by whichever network callback finishes the
     * request.
     */
    private ProgressDialog progress;
    /**
     * Intent extras read at the end of onCreate. registrarProducto takes the "barcode" value from
     * them.
     */
    Bundle extras;
    /**
     * Volume in the units left after the spinner conversion, sent as text in the request.
     */
    String volume;

    String barcode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts on the choice layout. The two choice buttons replace it with the registration
        // form, so only one of the two branches below ever runs per activity instance.
        setContentView(R.layout.activity_choose_material);
        initializeUiChoose();

        // Back button of the choice layout. Each form branch rebinds ib_back to the new layout's
        // button and attaches finish again.
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bt_lata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new content view makes earlier view references stale, so initializeUi must
                // run before any listener below is attached.
                setContentView(R.layout.activity_register_envase);
                initializeUi();
                final int permissionCheck = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
                image_envase.setImageDrawable(getDrawable(R.drawable.lata_gris_v1));
                // Both plastic buttons and their frames are hidden and plastic_type is fixed at
                // "2", so the plastic type check on register always passes in this branch.
                bt_pet.setVisibility(View.GONE);
                bt_hpde.setVisibility(View.GONE);
                constraint_hdp.setVisibility(View.GONE);
                constraint_pet.setVisibility(View.GONE);
                plastic_type = "2";

                ib_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                // Touches re-apply the decor view settings. Returning false leaves the event
                // unconsumed, so child views still receive it.
                myView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //setDecorView.
                        Functions.setDecorView(RegisterContainerActivity.this);
                        return false;
                    }
                });


                bt_new_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A photo is only allowed after a name is entered. An empty name puts an
                        // error on the field instead of starting the camera.
                        if (et_product_name.getText().toString().length() == 0) {
                            et_product_name.setError(getString(R.string.error_et_product_name));
                        } else {
                            //tomar la foto y mandarla al servidor
                            tomarFoto();
                            // Sets the scale type here, while the bitmap itself arrives later from
                            // onActivityResult.
                            image_bottle.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                    }
                });


                bt_pet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //setDecorView.
                        Functions.setDecorView(RegisterContainerActivity.this);

                        // Resets both frames in case a failed register attempt left them on the
                        // error background.
                        pet_constraint.setBackground(getDrawable(R.drawable.background_type_plastic));
                        hdp_constraint.setBackground(getDrawable(R.drawable.background_type_plastic));

                        // Toggle: with nothing chosen or "4" chosen, this selects "3" and greys
                        // bt_hpde; tapping it again while "3" is chosen clears the choice back to
                        // empty.
                        if (plastic_type.length() == 0 || plastic_type.equals("4") ) {
                            plastic_type = "3";
                            bt_pet.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            bt_hpde.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGrey)));
                        }else {
                            plastic_type = "";
                            bt_pet.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGrey)));
                        }


                    }
                });

                bt_hpde.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //setDecorView.
                        Functions.setDecorView(RegisterContainerActivity.this);

                        pet_constraint.setBackground(getDrawable(R.drawable.background_type_plastic));
                        hdp_constraint.setBackground(getDrawable(R.drawable.background_type_plastic));

                        // Mirror of the bt_pet toggle: selects "4" from empty or "3", and a second
                        // tap clears to empty.
                        if (plastic_type.length() == 0 || plastic_type.equals("3") ) {

                            plastic_type = "4";
                            bt_hpde.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            bt_pet.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGrey)));
                        }else {
                            plastic_type = "";
                            bt_hpde.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGrey)));
                        }
                    }
                });

                volume_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Converts the selected label into a number string. "500ml" loses "ml" and
                        // becomes 500/1000, giving "0.5"; "33cl" becomes 33/100, giving "0.33".
                        volume = volume_spinner.getSelectedItem().toString();

                        //setDecorView.
                        Functions.setDecorView(RegisterContainerActivity.this);

                        // The unit is assumed to be the last two characters, since contains()
                        // matches anywhere but substring strips only the tail.
                        if (volume.contains("ml")) {
                            volume = volume.substring(0, volume.length() - 2);
                            volume = "" + (Double.parseDouble(volume) / 1000);

                        } else if (volume.contains("cl")) {
                            volume = volume.substring(0, volume.length() - 2);
                            volume = "" + (Double.parseDouble(volume) / 100);

                        } else {
                            // Any other label loses only its last character, so an entry such as
                            // "2L" is sent as "2" without division.
                            volume = volume.substring(0, volume.length() - 1);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                //registra en producto con el barcode leido
                bt_registrer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("PULSADO BOTON REGISTRAR");
                        Log.v("Peticion", "PULSADO BOTON REGISTRAR");
                        // Validation order: the name is checked first, then the plastic type; the
                        // request starts only when both are present.
                        if (et_product_name.getText().toString().length() == 0) {
                            et_product_name.setError(getString(R.string.error_et_product_name));
                        } else {
                            // An empty type marks both plastic frames with the error background
                            // and shows a long toast. No dialog or thread is created.
                            if (plastic_type.length() == 0) {
                                pet_constraint.setBackground(getDrawable(R.drawable.background_type_plastic_error));
                                hdp_constraint.setBackground(getDrawable(R.drawable.background_type_plastic_error));
                                Toast toast = Toast.makeText(RegisterContainerActivity.this, getString(R.string.error_no_tipo_plastic), Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                // The dialog cannot be cancelled by the user, so it stays until a
                                // network callback cancels it.
                                progress = new ProgressDialog(RegisterContainerActivity.this);
                                progress.setMessage("Registrando...");
                                progress.setCancelable(false);
                                progress.show();
                                // Starts a thread only to call registrarProducto, which starts its
                                // own worker thread in turn.
                                new Thread() {

                                    public void run() {
                                        registrarProducto();
                                    }
                                }.start();
                            }
                        }
                    }
                });
            }
        });
        bt_bottle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same form setup as the bt_lata branch, but the plastic buttons stay visible and
                // plastic_type starts empty, so the user must pick "3" or "4".
                setContentView(R.layout.activity_register_envase);
                initializeUi();
                final int permissionCheck = ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);


                // Rebinds back to the form's button, as in the other branch.
                ib_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

                myView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        //setDecorView.
                        Functions.setDecorView(RegisterContainerActivity.this);
                        return false;
                    }
                });


                // Same name check before the camera as in the bt_lata branch.
                bt_new_image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (et_product_name.getText().toString().length() == 0) {
                            et_product_name.setError(getString(R.string.error_et_product_name));
                        } else {
                            //tomar la foto y mandarla al servidor
                            tomarFoto();
                            image_bottle.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                    }
                });


                // Same toggle between "" and "3" as in the bt_lata branch.
                bt_pet.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //setDecorView.
                        Functions.setDecorView(RegisterContainerActivity.this);

                        pet_constraint.setBackground(getDrawable(R.drawable.background_type_plastic));
                        hdp_constraint.setBackground(getDrawable(R.drawable.background_type_plastic));

                        if (plastic_type.length() == 0|| plastic_type.equals("4")) {
                            plastic_type = "3";
                            bt_pet.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            bt_hpde.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGrey)));
                        }else {
                            plastic_type = "";
                            bt_pet.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGrey)));
                        }


                    }
                });

                // Same toggle between "" and "4" as in the bt_lata branch.
                bt_hpde.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //setDecorView.
                        Functions.setDecorView(RegisterContainerActivity.this);

                        pet_constraint.setBackground(getDrawable(R.drawable.background_type_plastic));
                        hdp_constraint.setBackground(getDrawable(R.drawable.background_type_plastic));

                        if (plastic_type.length() == 0 || plastic_type.equals("3")) {

                            plastic_type = "4";
                            bt_hpde.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorPrimary)));
                            bt_pet.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGrey)));
                        }else {
                            plastic_type = "";
                            bt_hpde.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGrey)));
                        }
                    }
                });

                // Same ml and cl conversion as in the bt_lata branch, e.g. "330ml" becomes "0.33".
                volume_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        volume = volume_spinner.getSelectedItem().toString();

                        //setDecorView.
                        Functions.setDecorView(RegisterContainerActivity.this);

                        if (volume.contains("ml")) {
                            volume = volume.substring(0, volume.length() - 2);
                            volume = "" + (Double.parseDouble(volume) / 1000);

                        } else if (volume.contains("cl")) {
                            volume = volume.substring(0, volume.length() - 2);
                            volume = "" + (Double.parseDouble(volume) / 100);

                        } else {
                            volume = volume.substring(0, volume.length() - 1);
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

                //registra en producto con el barcode leido
                bt_registrer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("PULSADO BOTON REGISTRAR");
                        Log.v("Peticion", "PULSADO BOTON REGISTRAR");
                        // In this branch the plastic type check can fail, because no type is
                        // preset.
                        if (et_product_name.getText().toString().length() == 0) {
                            et_product_name.setError(getString(R.string.error_et_product_name));
                        } else {
                            if (plastic_type.length() == 0) {
                                pet_constraint.setBackground(getDrawable(R.drawable.background_type_plastic_error));
                                hdp_constraint.setBackground(getDrawable(R.drawable.background_type_plastic_error));
                                Toast toast = Toast.makeText(RegisterContainerActivity.this, getString(R.string.error_no_tipo_plastic), Toast.LENGTH_LONG);
                                toast.show();
                            } else {
                                // Same non-cancellable progress dialog and background call as in
                                // the other branch.
                                progress = new ProgressDialog(RegisterContainerActivity.this);
                                progress.setMessage("Registrando...");
                                progress.setCancelable(false);
                                progress.show();
                                new Thread() {

                                    public void run() {
                                        registrarProducto();
                                    }
                                }.start();
                            }
                        }
                    }
                });
            }
        });


        //remove status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // These window flags are set once here, after both choice listeners are attached. They
        // stay in effect when the content view is swapped.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Read once here. registrarProducto reads the barcode from this Bundle later, when the
        // request is built.
        extras = getIntent().getExtras();
    }

    /**
     * Binds only the views on the choice layout. The form views are bound later by initializeUi.
     */
    private void initializeUiChoose() {
        myView = findViewById(R.id.bottle_constraint);
        bt_bottle = findViewById(R.id.bt_choose_bottle);
        bt_lata = findViewById(R.id.bt_choose_lata);
        ib_back = findViewById(R.id.ib_back);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-applied on every resume, including the return from the camera activity.
        Functions.setDecorView(RegisterContainerActivity.this);

    }

    /**
     * Runs after each switch to the registration form. Every view field used by the form listeners
     * is bound here.
     */
    private void initializeUi() {
        ib_back = findViewById(R.id.ib_back);
        image_envase = findViewById(R.id.image_container);
        constraint_hdp = findViewById(R.id.hdp_constraint_layout);
        constraint_pet = findViewById(R.id.pet_constraint_layout);
        // Binds the same ids as constraint_pet and constraint_hdp above, so both names refer to
        // the same frames.
        pet_constraint = findViewById(R.id.pet_constraint_layout);
        hdp_constraint = findViewById(R.id.hdp_constraint_layout);
        myView = findViewById(R.id.bottle_constraint);
        bt_pet = findViewById(R.id.bt_pet);
        bt_hpde = findViewById(R.id.bt_hdp);
        bt_new_image = findViewById(R.id.bt_new_image);
        bt_registrer = findViewById(R.id.bt_registrer_2);
        image_bottle = findViewById(R.id.bottle_image);
        progress_image_bottle = findViewById(R.id.progressBar_image);

        // Both plastic icons start grey, matching the empty or preset plastic_type.
        bt_pet.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGrey)));
        bt_hpde.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorLightGrey)));

        et_product_name = findViewById(R.id.et_product_name);
        volume_spinner = findViewById(R.id.volume_spinner);
        // The spinner must have its adapter before the selection listener can read
        // getSelectedItem.
        cargarSpinner();


    }

    //carga en el spinner los valores de la lista almacenada en el array
    private void cargarSpinner() {
        //proporciona un adapatador en el spinner con el contenido que se encuentra en el array
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.volume_array,
                android.R.layout.simple_spinner_item);
        //La siguiente linea añade el layout s_i_s_d, se recomienda usar
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Labels come from the volume_array resource, and the selection listener parses them by
        // their unit suffix.
        volume_spinner.setAdapter(adapter);
    }


    //aqui se prepara el intent para tomar la foto
    private void tomarFoto() {
        //si el permiso no esta concedido se pide permiso al usuario
        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // The camera intent is only built when CAMERA is granted and the SDK is at least N.
            // Below N, nothing happens.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                camara();
            }
        } else {
            // Asks for storage and camera together. The results come back with code
            // PERMISION_READ_WRITE, and no photo is taken on this tap.
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISION_READ_WRITE);
        }
    }

    //preparamos el intent de la camara y lo llamamos con un startActivityForResult
    //se crea uri de la imagen
    private void camara() {
        // resolveActivity returning null means no app can take the photo, and the method then does
        // nothing.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //Asegurarse de que hay una camara activa
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // An IOException is reported through ApiUtils and leaves photoFile null, which
                // skips the camera launch.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ApiUtils.ErrorResponse(ex);
            }
            //Continua solo si se ha creado el archivo
            if (photoFile != null) {
                // The authority string must match the FileProvider declared for the app, or
                // getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "dac.corp.ecodreams.fileprovider",
                        photoFile);
                // With EXTRA_OUTPUT the camera writes the full image to this file. setPic later
                // reads it back through currentPhotoPath, not from the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The result arrives in onActivityResult under COD_FOTO.
                startActivityForResult(takePictureIntent, COD_FOTO);
            }
        }
    }

    /**
     * Creates the empty target file in the app's external pictures directory and records its path
     * as a side effect.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss").format(new Date());
        // The timestamp uses the android.icu formatter; "hh" gives a 12-hour clock, so morning and
        // evening photos can share the same text.
        String imageFileName = "ENVASE_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(
                Environment.DIRECTORY_PICTURES
        );
        // createTempFile inserts generated characters between prefix and suffix, so two photos
        // taken in the same second still get distinct files. The resulting path is stored in
        // currentPhotoPath for setPic.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg", /* suffix */
                storageDir      /* directory */
        );

        // Save the file path
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    //alerta de producto registrado de los productos en la lista
    public void envaseRegistradoAlert(String mensaje) {
        // Shows the server message after a successful registration. The only way out is its
        // button, which leaves this screen for MainActivity.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.dialog_registrer_envase, null, false);
        // This sets the soft input mode on the activity's window, not the dialog's.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setContentView(v);

        // Both views are looked up in the inflated dialog layout, not in the activity's content
        // view.
        final Button bt_acept = v.findViewById(R.id.bt_close_dialog);
        final TextView mesage = v.findViewById(R.id.tv_message_dialog_scanner);
        mesage.setText(mensaje);

        bt_acept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish() runs before startActivity, so this activity is removed from the back
                // stack and back from MainActivity does not return to the form.
                Intent intent = new Intent(RegisterContainerActivity.this, MainActivity.class);
                finish();
                startActivity(intent);
            }
        });

        Window window = dialog.getWindow();

        // Full width and content height, centred, on a transparent background so the layout's own
        // shape shows.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(R.color.transparent);
        window.setGravity(Gravity.CENTER);
        // Not cancellable, so back and outside taps cannot dismiss it.
        dialog.setCancelable(false);
        dialog.show();

    }

    //bitmapeamos la imagen en base a la foto tomada con la camara
    private void setPic() {

        // Called from a worker thread, so the spinner is shown by posting to the UI thread. The
        // Thread object only serves as a Runnable and is never started.
        runOnUiThread((new Thread(new Runnable() {
            @Override
            public void run() {
                progress_image_bottle.setVisibility(View.VISIBLE);
            }
        })));

        // Get the dimensions of the View
        int targetW = image_bottle.getWidth();
        // Reads the view's current size. The scale factor below divides the photo size by these
        // values.
        int targetH = image_bottle.getHeight();

        // Get the dimensions of the bitmap
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight and allocates no pixels.
        bmOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(currentPhotoPath, bmOptions);

        int photoW = bmOptions.outWidth;
        int photoH = bmOptions.outHeight;

        // Determine how much to scale down the image
        int scaleFactor = Math.min(photoW / targetW, photoH / targetH);

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // Integer ratio of photo size to view size, taking the smaller side ratio. A 4000 by 3000
        // photo in an 800 by 600 view gives min(5, 5) = 5, and the decoder subsamples by about
        // that factor.
        bmOptions.inSampleSize = scaleFactor;
        bmOptions.inPurgeable = true;

        // Sets the static degree used for the rotation matrix below. The returned value is
        // ignored.
        readPictureDegree(currentPhotoPath);

        Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath, bmOptions);

        Matrix matrix = new Matrix();
        matrix.postRotate(degree);

        // Rotates by 0, 90, 180 or 270 degrees. The filter flag smooths the result, and this
        // bitmap is the one onActivityResult displays.
        rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

        // Stretches to exactly 1024 by 1280 whatever the photo's aspect ratio. The upload uses
        // this copy, not rotatedBitmap.
        Bitmap resized = Bitmap.createScaledBitmap(rotatedBitmap, 1024, 1280, false);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        //comprime el bitmap en un qualit de 25 y recompuesto como un string en bitmap
        resized.compress(Bitmap.CompressFormat.JPEG, 25, stream);

        // Decoding the quality-25 JPEG bytes back gives a bitmap that carries the compression
        // loss, and that bitmap is what gets converted for upload.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(stream.toByteArray());

        Bitmap bmp = BitmapFactory.decodeStream(byteArrayInputStream);

        // Stored for registrarProducto. A register tap before a photo is processed sends the field
        // while it is still null.
        image_json = Functions.getStringImage(bmp);

    }

    /**
     * Maps the EXIF orientation tag to a clockwise rotation. Flipped or unknown orientations and
     * read errors all leave 0.
     */
    public static int readPictureDegree(String path) {
        // Reset first, so a failed read does not keep the previous photo's angle.
        degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            // A file without an orientation tag reads as ORIENTATION_NORMAL and gives 0 degrees.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90; // graus
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Logs the final angle, whichever branch set it.
        System.out.println("GRADOS NEGATIVOS: " + degree);

        return degree;
    }

    /**
     * Builds the request from the form state and sends it. Its caller is already a worker thread,
     * and this starts one more for the work below.
     */
    private void registrarProducto() {

        System.out.println("REGISTRANDO");
        Log.v("Peticion", "REGISTRANDO");
        new Thread() {

            public void run() {

                super.run();

                // Reads the EditText from a non-UI thread. The value was already checked non-empty
                // by the register listener.
                String name = et_product_name.getText().toString();

                // A JSONException only prints its trace, and the request still goes out with
                // whatever keys were added before it.
                JSONObject data = new JSONObject();
                try {
                    data.put("usuario_id", Preferences.getID());
                    data.put("token", Preferences.getToken());
                    data.put(Tags.TIPO, plastic_type);
                    data.put("nombre", name);
                    data.put(Tags.VOLUMEN, volume);
                    // Takes the barcode from the intent extras saved in onCreate.
                    data.put(Tags.BAR_CODE, extras.getString("barcode"));
                    // Null here means no photo has been processed yet.
                    data.put("imagen", image_json);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                System.out.println("Json enviado: " + data);

                // Creates a service proxy on each call from the shared Retrofit client.
                final GameService gameService = RetrofitClient.getClient().create(GameService.class);

                // The body is the JSON object itself, and the reply is read as a plain String.
                Call<String> call = gameService.gameCreateProduct(data);

                // enqueue runs the call asynchronously, so this worker thread ends right after
                // scheduling it.
                call.enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {

                        System.out.println("REGISTRANDO");
                        Log.v("Peticion", "REGISTRADO");
                        try {
                            // The body is parsed as JSON with "result" and "message" keys. A
                            // missing key or non-JSON body closes the progress dialog and shows
                            // the error toast, as a network failure does.
                            JSONObject res = new JSONObject(String.valueOf(response.body()));

                            // Success is a "result" value containing "ok", e.g. "ok"; any other
                            // value takes the toast path below.
                            String result = res.getString("result");

                            System.out.println(res);

                            // Both branches read "message" and cancel the progress dialog before
                            // showing it, so the dialog never stays open after a parsed reply.
                            if (result.contains("ok")) {

                                message_json = res.getString("message");

                                // message_json is a field so the posted Runnable can read it. The
                                // Thread is only used as a Runnable and runs on the UI thread.
                                runOnUiThread(new Thread() {
                                    public void run() {
                                        super.run();
                                        progress.cancel();
                                        envaseRegistradoAlert(message_json);


                                    }
                                });
                            } else {

                                // Failure text from the server is shown as a short toast, and the
                                // form stays open for another try.
                                message_json = res.getString("message");
                                runOnUiThread(new Thread() {
                                    public void run() {
                                        super.run();
                                        progress.cancel();
                                        Toast.makeText(RegisterContainerActivity.this, message_json, Toast.LENGTH_SHORT).show();

                                    }
                                });
                                System.out.println("MENSAJE" + message_json);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Cancels the dialog directly here rather than through runOnUiThread,
                            // as the other paths do.
                            progress.cancel();
                            ApiUtils.ErrorResponse(e);
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {

                        // Network failures close the progress dialog and hand the Throwable to
                        // ApiUtils on the UI thread.
                        runOnUiThread(new Thread() {
                            public void run() {
                                super.run();
                                progress.cancel();
                                ApiUtils.ErrorResponse(t);

                            }
                        });
                        System.out.println("Fallo peticion");

                    }
                });
            }
        }.start();
    }


    /**
     * Only a successful camera result for COD_FOTO is handled. A cancelled capture leaves
     * image_json and the image view unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COD_FOTO && resultCode == RESULT_OK) {
            // Decoding and compressing run off the UI thread, and the finished bitmap is then
            // posted back to the UI thread.
            new Thread() {

                public void run() {
                    setPic();

                    // Runs after setPic returns on the same worker, so rotatedBitmap is already
                    // set when the view is updated and the spinner hidden.
                    runOnUiThread((new Thread(new Runnable() {
                        @Override
                        public void run() {
                            image_bottle.setImageBitmap(rotatedBitmap);
                            progress_image_bottle.setVisibility(View.GONE);
                        }
                    })));

                }
            }.start();
        }
    }

}
