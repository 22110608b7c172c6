/*
 * Lets the user sign in either with email and password or with a Google account, starting on a
 * chooser view and cross-fading to the email form on demand. The show flag records which view is
 * up, and the back button reverses the fade before it would leave the screen. The email form is
 * checked locally. Then the previous session and stored preferences are cleared and the
 * credentials go to UserRequests.login, and enableLogin restores the form afterwards. Google
 * sign-in is launched with request code 101, and its account, including the ID token requested for
 * the server client id, is forwarded to UserRequests.loginGoogle.
 */
package dac.corp.ecodreams;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;

import dac.corp.ecodreams.Requests.UserRequests;
import dac.corp.ecodreams.Utilities.DialogX;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;
import dac.corp.ecodreams.Utilities.Tags;

public class LoginActivity extends AppCompatActivity {
    private Button bt_go_login, bt_login, bt_login_google;
    private EditText et_email, et_password;
    private ImageView iv_logo_ecosegundos, iv_logo_ecosegundos2;
    private LottieAnimationView loading;
    private View normal_login, select_login_type;
    private TextInputLayout til_email, til_password;
    private TextView tv_create_account, tv_create_account2, tv_forgot_password;
    /**
     * True while the email form is shown; crossFade sets it and onBackPressed clears it.
     */
    private Boolean show = false;
    private GoogleSignInClient googleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        bt_go_login = findViewById(R.id.bt_go_login);
        bt_login = findViewById(R.id.bt_login);
        bt_login_google = findViewById(R.id.bt_login_google);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        iv_logo_ecosegundos = findViewById(R.id.iv_logo_ecosegundos);
        iv_logo_ecosegundos2 = findViewById(R.id.iv_logo_ecosegundos2);
        loading = findViewById(R.id.loading);
        normal_login = findViewById(R.id.normal_login);
        select_login_type = findViewById(R.id.select_login_type);
        til_email = findViewById(R.id.til_email);
        til_password = findViewById(R.id.til_password);
        tv_create_account = findViewById(R.id.tv_create_account);
        tv_create_account2 = findViewById(R.id.tv_create_account2);
        tv_forgot_password = findViewById(R.id.tv_forgot_password);

        // Only the chooser is visible at start; the form, the spinner and the forgot-password link
        // stay hidden until needed.
        normal_login.setVisibility(View.GONE);

        loading.setVisibility(View.GONE);
        tv_forgot_password.setVisibility(View.GONE);

        bt_go_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                crossFade();
            }
        });

        bt_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (validateFields()) {
                        login();
                    }
                }
            });

        bt_login_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The request code 101 must match the check in onActivityResult, or the sign-in
                // result is ignored.
                Intent signInIntent = googleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, 101);
            }
        });

        tv_create_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });

        tv_create_account2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LoginActivity.this, RegisterActivity.class));
            }
        });
        tv_forgot_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recoverPassword();
            }
        });

        // requestIdToken with the server client id makes the returned account carry an ID token,
        // which onLoggedInGoogle sends to the server; requestEmail makes the account's email
        // available.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();

        googleSignInClient = GoogleSignIn.getClient(this, gso);

        // When the intent carries Tags.SIGN_OUT, the Google client is signed out before any
        // sign-in starts on this screen.
        if (getIntent().getBooleanExtra(Tags.SIGN_OUT, false)) {
            logoutGoogle();
        }
        Glide.with(this).load(R.drawable.logo_ecosegundos2).into(iv_logo_ecosegundos);
        Glide.with(this).load(R.drawable.logo_ecosegundos2).into(iv_logo_ecosegundos2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.setDecorView(this);
        // Refills the email field from preferences on every resume, so it shows the stored address
        // again when the user returns from registration or recovery.
        et_email.setText(Preferences.getEmailUser());
    }




    /*
     * Preparamos todo para mostrar la animacion de carga
     * y limpiamos los datos del usuario.
     * Pasamos a la función de login en UserRequests.
     * */
    private void login() {
        // The button is disabled and its text blanked so the spinner shows in its place and a
        // second tap cannot start another login; enableLogin reverses each of these steps.
        bt_login.setEnabled(false);
        bt_login.setText("");
        loading.setVisibility(View.VISIBLE);
        // Any existing session and stored user data are cleared before the new credentials are
        // sent.
        UserRequests.logout(this);
        Preferences.clearUserPreferences();
        UserRequests.login(this, et_email.getText().toString(), et_password.getText().toString());
    }

    /*
     * Login con google.
     * */
    private void onLoggedInGoogle(GoogleSignInAccount googleAccount) {
        // The account may have no photo; an empty string is passed in that case instead of null.
        String photoUrl = googleAccount.getPhotoUrl() != null ? googleAccount.getPhotoUrl().toString() : "";
        UserRequests.loginGoogle(this, googleAccount.getEmail(), googleAccount.getDisplayName(), photoUrl, googleAccount.getIdToken());
    }

    /*
     * Cerramos la sesion de google.
     * */
    public void logoutGoogle() {
        googleSignInClient.signOut();
    }


    /*
     * Validamos los campos para el inicio de sesión normal
     * */
    private boolean validateFields() {
        // Errors from a previous attempt are cleared first so only the current problem shows.
        til_email.setError("");
        til_email.setErrorEnabled(false);
        til_password.setError("");
        til_password.setErrorEnabled(false);

        // Email is checked before password, so with both empty only the email error appears; an
        // empty password also reveals the forgot-password link.
        if (et_email.getText().toString().isEmpty()) {
            til_email.setError(getResources().getString(R.string.empty_email_message));
            return false;
        } else if (et_password.getText().toString().isEmpty()) {
            til_password.setError(getResources().getString(R.string.empty_password_message));
            tv_forgot_password.setVisibility(View.VISIBLE);
            return false;
        } else {
            return true;
        }
    }

    /*
     * Permitimos volver a intentar el inicio de sesión
     * */
    public void enableLogin() {
        // Undoes the changes made by login() and also shows the forgot-password link, so the user
        // can retry or recover the password.
        tv_forgot_password.setVisibility(View.VISIBLE);
        bt_login.setEnabled(true);
        bt_login.setText(getResources().getString(R.string.access));
        loading.setVisibility(View.GONE);
    }


    /*
     * Recuperamos la contraseña del usuario.
     * */
    private void recoverPassword() {
        final DialogX dialog = new DialogX(this, R.layout.dialog_regenerate_password);
        // The dialog is prefilled with the email currently typed. On confirm it closes first, then
        // the field's value, which may have been edited, is sent together with this layout's root
        // view.
        dialog.dialogRegeneratePassword(et_email.getText().toString(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                UserRequests.regeneratePassword(LoginActivity.this, findViewById(R.id.activity_login), dialog.getStringEditText(R.id.et_edit_field));
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("LoginActivity", "login con google 1");
        Log.v("LoginActivity", "" + requestCode);
        Log.v("LoginActivity", resultCode + " -1");
        // A cancelled Google sign-in comes back with a result other than RESULT_OK and is skipped
        // without any message.
        if (resultCode == RESULT_OK && requestCode == 101) {
            try {
                Log.v("LoginActivity", "login con google");
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                // getResult throws ApiException when sign-in failed. The failure is logged, an
                // error toast shows and the screen stays as it is.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onLoggedInGoogle(account);
            } catch (ApiException e) {
                System.out.println("signInResult:failed code=" + e.getStatusCode());
                Toast.makeText(this, R.string.an_error_has_ocurred, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /*
     * Función para intercambiar la vista de tipo de inicio de sesión
     *  por la vista de inicio de sesión normal.
     * */
    private void crossFade() {
        show = true;
        // Alpha is set to 0 before the form becomes visible so it does not flash at full opacity.
        // setListener(null) drops the GONE listener an earlier back fade may have left on this
        // view's animator, which would otherwise hide the form when the fade-in ends.
        normal_login.setAlpha(0f);
        normal_login.setVisibility(View.VISIBLE);
        normal_login.animate().alpha(1f).setDuration(600).setListener(null);
        select_login_type.animate().alpha(0f).setDuration(600).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                select_login_type.setVisibility(View.GONE);
            }
        });
    }

    /*
     * Control del boton atras del teléfono para cambiar la vista al volver
     * de tipo de inicio de sesión normal a tipo de inicio de sesión general.
     * */
    @Override
    public void onBackPressed() {
        // While the form is shown, back fades the chooser in and the form out over 600 ms instead
        // of leaving; only from the chooser does it close the activity.
        if (show) {
            show = false;
            tv_forgot_password.setVisibility(View.GONE);
            select_login_type.setAlpha(0f);
            select_login_type.setVisibility(View.VISIBLE);
            select_login_type.animate().alpha(1f).setDuration(600).setListener(null);
            normal_login.animate().alpha(0f).setDuration(600).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    normal_login.setVisibility(View.GONE);
                }
            });
        } else {
            super.onBackPressed();
        }
    }
}
