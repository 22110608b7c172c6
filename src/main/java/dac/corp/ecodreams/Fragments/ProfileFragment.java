/*
 * Builds the profile screen from the activity-scoped ProfileViewModel. The user LiveData fills the
 * header and keeps the user field current, and the FAQ and address lists each get a new adapter on
 * every change. Each button opens a DialogX whose accept listener passes the typed values to
 * UserRequests or to a Retrofit call in this class, and dismiss(...) supplies the cancel listener.
 * A photo change runs from the image dialog to the camera or gallery, then through
 * onActivityResult to setPhoto; the camera path first passes through the runtime permission
 * request. A reply that changes the address list is pushed back into the view model, whose
 * observer redraws the list.
 */
package dac.corp.ecodreams.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import dac.corp.ecodreams.Adapters.AdapterAddress;
import dac.corp.ecodreams.Adapters.AdapterFAQ;
import dac.corp.ecodreams.Ecodreams;
import dac.corp.ecodreams.LoginActivity;
import dac.corp.ecodreams.Models.Address;
import dac.corp.ecodreams.Models.FAQ;
import dac.corp.ecodreams.Models.User;
import dac.corp.ecodreams.R;
import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Requests.UserRequests;
import dac.corp.ecodreams.Requests.UserService;
import dac.corp.ecodreams.Utilities.DialogX;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;
import dac.corp.ecodreams.ViewModels.ProfileViewModel;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's profile: data, FAQ and addresses from ProfileViewModel, and the DialogX dialogs that
 * change name, email, password and photo, gift ecosegundos, add an address and log out.
 * UserRequests calls refreshProfile() and logout() when its requests answer.
 */
public class ProfileFragment extends Fragment {

    /**
     * Request codes shared by the camera permission request and startActivityForResult.
     * onRequestPermissionsResult and onActivityResult tell the two image sources apart by them.
     */
    private static final int COD_CAMERA = 1;
    private static final int COD_GALERY = 2;

    //Components of the GUI
    private ImageView iv_profile;
    private TextView tv_name, tv_username, tv_email, tv_ecosegundos, tv_ranking;
    private Button bt_edit_name, bt_edit_email, bt_change_password, bt_gift, bt_add_address, bt_logout;
    private RecyclerView rv_addresses, rv_faq;

    //Vars
    private ProfileViewModel profile_model;
    /**
     * Starts as a default-constructed User, so the dialogs and the address adapter have an object
     * to read before the profile LiveData first emits. The observer in getProfile replaces it on
     * each emission.
     */
    private User user = new User();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_profile, container, false);
        iv_profile = root.findViewById(R.id.iv_profile);
        tv_name = root.findViewById(R.id.tv_name);
        tv_username = root.findViewById(R.id.tv_username);
        tv_email = root.findViewById(R.id.tv_email);
        tv_ecosegundos = root.findViewById(R.id.tv_ecosegundos);
        tv_ranking = root.findViewById(R.id.tv_ranking);
        bt_edit_name = root.findViewById(R.id.bt_edit_name);
        bt_edit_email = root.findViewById(R.id.bt_edit_email);
        bt_change_password = root.findViewById(R.id.bt_change_password);
        bt_gift = root.findViewById(R.id.bt_gift);
        bt_add_address = root.findViewById(R.id.bt_add_address);
        bt_logout = root.findViewById(R.id.bt_logout);
        rv_addresses = root.findViewById(R.id.rv_addresses);
        rv_faq = root.findViewById(R.id.rv_faq);
        // Both layout managers use the application context held by Ecodreams rather than the
        // hosting activity.
        rv_addresses.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext()));
        rv_faq.setLayoutManager(new LinearLayoutManager(Ecodreams.getContext()));

        // Scoped to the activity, as AdapterAddress gets it there to publish the edited list.
        profile_model = ViewModelProviders.of(getActivity()).get(ProfileViewModel.class);

        // Runs after the views above are found, because its observer writes into them.
        getProfile();

        // Each emission builds a whole new AdapterFAQ instead of updating the one already set.
        profile_model.getFAQData(false).observe(getViewLifecycleOwner(), new Observer<ArrayList<FAQ>>() {
            @Override
            public void onChanged(ArrayList<FAQ> list_faq) {
                rv_faq.setAdapter(new AdapterFAQ(getActivity(), list_faq));
            }
        });

        profile_model.getAddressData(false).observe(getViewLifecycleOwner(), new Observer<ArrayList<Address>>() {
            @Override
            public void onChanged(ArrayList<Address> list_addresses) {
                // The adapter receives whichever User object the user field holds at the moment
                // this list emits.
                rv_addresses.setAdapter(new AdapterAddress(getActivity(), list_addresses, user));
            }
        });

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogImageEdit();
            }
        });

        bt_edit_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The accept listener reads the edit field before dismiss(), while the typed text
                // is still in the dialog. The current name prefills the field.
                final DialogX dialog = new DialogX(getActivity(), R.layout.dialog_data_edit);
                dialog.dialogDataEdit(Tags.NAME, user.getName(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserRequests.changeName(dialog.getStringEditText(R.id.et_edit_field), ProfileFragment.this);
                        dialog.dismiss();
                    }
                }, dismiss(dialog));
            }
        });

        bt_edit_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the name dialog, prefilled with the current email.
                final DialogX dialog = new DialogX(getActivity(), R.layout.dialog_data_edit);
                dialog.dialogDataEdit(Tags.EMAIL, user.getEmail(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserRequests.changeEmail(dialog.getStringEditText(R.id.et_edit_field), ProfileFragment.this);
                        dialog.dismiss();
                    }
                }, dismiss(dialog));
            }
        });

        bt_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password layout has two fields, et_edit_field and et_edit_field2. Both are
                // passed to UserRequests in that order, and they are not compared here.
                final DialogX dialog = new DialogX(getActivity(), R.layout.dialog_edit_password);
                dialog.dialogEditPassword(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserRequests.changePassword(dialog.getStringEditText(R.id.et_edit_field),
                                dialog.getStringEditText(R.id.et_edit_field2), ProfileFragment.this);
                        dialog.dismiss();
                    }
                }, dismiss(dialog));
            }
        });

        bt_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogGift();
            }
        });

        bt_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogAddAddress();
            }
        });

        bt_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logging out needs a confirmation. The dialog is dismissed before logout() is
                // called, because logout() finishes the activity.
                final DialogX dialog = new DialogX(getActivity(), R.layout.dialog_message_title);
                dialog.dialogMessageWithTitle("¿Quieres cerrar la sesión?", "Cerrar sesión", "Cerrar sesión", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        logout();
                    }
                });
            }
        });

        return root;
    }

    /**
     * Shows the user held by the model; refreshProfile reloads it into the same LiveData.
     */
    private void getProfile() {
        // The observer is tied to the view lifecycle. It stops when the view is destroyed and is
        // attached again the next time onCreateView runs.
        profile_model.getProfileData(false, getActivity()).observe(getViewLifecycleOwner(), new Observer<User>() {
            @Override
            public void onChanged(User loaded) {
                user = loaded;
                tv_name.setText(user.getName() + " " + user.getLastname());
                tv_username.setText(user.getUsername());
                tv_email.setText(user.getEmail());
                tv_ecosegundos.setText(Functions.numberToEcosegundos(user.getBalance()));
                tv_ranking.setText("Ranking: " + user.getRanking() + " · " + user.getScore() + " puntos");
                // If the photo URL fails to load, Glide falls back to the ecosegundos logo
                // drawable.
                Glide.with(ProfileFragment.this).load(user.getPhoto()).error(R.drawable.logo_ecosegundos2).into(iv_profile);
            }
        });
    }

    /**
     * Loads the user again, after a change made through UserRequests, into the data this screen
     * observes; once the screen is left, the next one that opens shows it.
     */
    public void refreshProfile() {
        profile_model.loadUser();
    }

    /**
     * Ends the session on the server, forgets the stored user data and opens the login, which
     * signs Google out too.
     */
    public void logout() {
        // This method neither waits for nor checks the result of UserRequests.logout before it
        // clears the stored user data.
        UserRequests.logout(getActivity());
        Preferences.clearUserPreferences();
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra(Tags.SIGN_OUT, true);
        // NEW_TASK together with CLEAR_TASK leaves the login as the only activity on the task, so
        // Back cannot return to the profile. finish() also ends the current activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Builds the cancel listener that every dialog here uses to close without sending anything.
     */
    private View.OnClickListener dismiss(final DialogX dialog) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
    }

    /** Asks for the username first, then for the ecosegundos to send. */
    private void dialogGift() {
        final DialogX dialog = new DialogX(getActivity(), R.layout.dialog_data_edit);
        dialog.dialogDataEdit(Tags.USERNAME, "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The username is copied into a final local before the first dialog is dismissed,
                // so the second dialog's listeners can still use it.
                final String username = dialog.getStringEditText(R.id.et_edit_field);
                dialog.dismiss();
                // The amount dialog is built inside the first dialog's accept listener, so it
                // exists only after a username has been entered.
                final DialogX dialog_amount = new DialogX(getActivity(), R.layout.dialog_data_edit);
                dialog_amount.dialogDataEdit(getString(R.string.points), "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // A blank or non-numeric amount throws NumberFormatException, which
                            // keeps the amount dialog open and shows a toast. For example, "50"
                            // sends 50 ecosegundos, while "abc" sends nothing.
                            int ecosegundos = Integer.parseInt(dialog_amount.getStringEditText(R.id.et_edit_field));
                            UserRequests.sendEcosegundos(ecosegundos, username, ProfileFragment.this);
                            dialog_amount.dismiss();
                        } catch (NumberFormatException e) {
                            Toast.makeText(Ecodreams.getContext(), "Introduce los ecosegundos", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, dismiss(dialog_amount));
                // Set after dialogDataEdit has built the dialog, so the title names the chosen
                // recipient.
                dialog_amount.setTitle("Regalar ecosegundos a " + username);
            }
        }, dismiss(dialog));
        dialog.setTitle("Regalar ecosegundos");
    }

    /** Sends the address only when none of the fields is empty, as AdapterAddress does on edit. */
    private void dialogAddAddress() {
        final DialogX dialog = new DialogX(getActivity(), R.layout.dialog_edit_address);
        dialog.setTitle("Añadir dirección");
        // The user's email is handed to dialogAddAddress together with the accept listener.
        dialog.dialogAddAddress(user.getEmail(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String alias = dialog.getStringEditText(R.id.et_address_alias);
                String direccion = dialog.getStringEditText(R.id.et_address_line);
                String telefono = dialog.getStringEditText(R.id.et_address_tlf);
                String cp = dialog.getStringEditText(R.id.et_address_zip_code);
                String poblacion = dialog.getStringEditText(R.id.et_address_city);
                String provincia = dialog.getStringEditText(R.id.et_address_province);
                String pais = dialog.getStringEditText(R.id.et_address_country);
                // The contact email field is sent as the comentario value, the same key that
                // Address reads its email from.
                String comentario = dialog.getStringEditText(R.id.et_address_email);

                // If any one of the eight fields is empty, the dialog stays open with the typed
                // values kept. A request is sent only when every field is filled.
                if (alias.isEmpty() || direccion.isEmpty() || telefono.isEmpty() || cp.isEmpty()
                        || poblacion.isEmpty() || provincia.isEmpty() || pais.isEmpty() || comentario.isEmpty()) {
                    Toast.makeText(getActivity(), R.string.all_fields_required, Toast.LENGTH_SHORT).show();
                } else {
                    // The argument order here puts poblacion and provincia before cp, matching the
                    // order of addAddress and ApiUtils.getAddress.
                    addAddress(alias, direccion, telefono, poblacion, provincia, cp, pais, comentario);
                    dialog.dismiss();
                }
            }
        });
    }

    private void addAddress(String alias, String direccion, String telefono, String poblacion,
                            String provincia, String cp, String pais, String comentario) {
        // getAddress gets an empty first value, followed by the address fields in the order
        // addAddress received them.
        Call<String> call = RetrofitClient.getClient().create(UserService.class).crearDirecciones(
                ApiUtils.getAddress("", alias, direccion, telefono, poblacion, provincia, cp, pais, comentario));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // String.valueOf turns a null body into the text "null", which JSONObject
                    // rejects with a JSONException that is caught below. Only a result containing
                    // "ok" updates the list.
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    if (json.getString("result").contains("ok")) {
                        Toast.makeText(Ecodreams.getContext(), R.string.address_added_message, Toast.LENGTH_LONG).show();
                        // The reply carries the complete address list under Tags.LIST. It is
                        // handed to the model whose address data the observer in onCreateView
                        // watches.
                        profile_model.setAddresses(json.getJSONArray(Tags.LIST));
                    } else {
                        // On any other result, the server's message is shown and the list is left
                        // untouched.
                        Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures go to ApiUtils.ErrorResponse; no toast is shown in this class.
                ApiUtils.ErrorResponse(t);
            }
        });
    }

    private void dialogImageEdit() {
        final DialogX dialog = new DialogX(getActivity(), R.layout.dialog_image_edit);
        // The first listener opens the camera, the second picks from external images, and the
        // third only closes the dialog.
        dialog.dialogImageEdit(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                camera();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), COD_GALERY);
            }
        }, dismiss(dialog));
    }

    /** The camera answers with a small picture under the extra "data". */
    private void camera() {
        // Without the permission, a request is made, and onRequestPermissionsResult calls camera()
        // again once it is granted. A denial ends the flow with no message.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, COD_CAMERA);
        } else {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), COD_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because a single permission was requested. An empty
        // array, from an interrupted request, leaves the camera closed.
        if (requestCode == COD_CAMERA && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            camera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no intent, stops here before either source is read.
        if (resultCode != Activity.RESULT_OK || data == null) return;
        Bitmap bitmap = null;
        try {
            if (requestCode == COD_CAMERA) {
                bitmap = (Bitmap) data.getExtras().get("data");
            } else if (requestCode == COD_GALERY) {
                // getBitmap reads the whole picked image through the content resolver. If it
                // throws IOException, bitmap stays null and nothing is uploaded.
                bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An unknown request code also leaves bitmap null, so no upload starts.
        if (bitmap != null) {
            setPhoto(bitmap);
        }
    }

    /** Sends the picture as Base64 text; once the server takes it, it is shown. */
    private void setPhoto(final Bitmap bitmap) {
        // The encoded image is sent under Tags.PHOTO through getAuthenticationWhith.
        Call<String> call = RetrofitClient.getClient().create(UserService.class).setPhoto(
                ApiUtils.getAuthenticationWhith(Tags.PHOTO, Functions.getStringImage(bitmap)));
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    // The server's message is shown whatever the result. iv_profile changes only
                    // on "ok", and it is loaded from the local bitmap, not from a server URL.
                    Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    if (json.getString("result").contains("ok")) {
                        Glide.with(ProfileFragment.this).load(bitmap).into(iv_profile);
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
}
