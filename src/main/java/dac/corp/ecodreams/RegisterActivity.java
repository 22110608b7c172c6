/*
 * Collects sign-up data, checks it and posts it to the server as JSON. A date picker fills the
 * birth date field as dd/mm/yyyy, and two images act as a sex toggle that sets the woman flag. The
 * register button runs validateFields and calls register only when it returns true. register swaps
 * the button for a loading animation until a callback restores it. An ok result stores the email
 * in Preferences and closes the screen; otherwise the server message is shown in a toast.
 */
package dac.corp.ecodreams;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;

import dac.corp.ecodreams.Requests.ApiUtils;
import dac.corp.ecodreams.Requests.RetrofitClient;
import dac.corp.ecodreams.Requests.UserService;
import dac.corp.ecodreams.Utilities.Functions;
import dac.corp.ecodreams.Utilities.Preferences;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AppCompatActivity {

    private Button bt_register;
    private TextView tv_go_login;
    private ImageView iv_woman, iv_man, iv_logo_ecosegundos;
    /**
     * Defaults to true, which matches the man image being dimmed to 0.5 in onCreate.
     */
    private boolean woman = true;
    private DatePickerDialog.OnDateSetListener dateSetListener;

    private EditText et_name, et_email, et_password, et_repassword, et_birth_date;

    private LottieAnimationView loading;

    private TextInputLayout til_name, til_email, til_password, til_repassword;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        bt_register = findViewById(R.id.bt_register);
        et_birth_date = findViewById(R.id.et_birth_date);
        et_email = findViewById(R.id.et_email);
        et_name = findViewById(R.id.et_name);
        et_password = findViewById(R.id.et_password);
        et_repassword = findViewById(R.id.et_repassword);
        iv_logo_ecosegundos = findViewById(R.id.iv_logo_ecosegundos);
        iv_man = findViewById(R.id.iv_man);
        iv_woman = findViewById(R.id.iv_woman);
        loading = findViewById(R.id.loading);
        tv_go_login = findViewById(R.id.tv_go_login);

        til_email = findViewById(R.id.til_email);
        til_name = findViewById(R.id.til_name);
        til_password = findViewById(R.id.til_password);
        til_repassword = findViewById(R.id.til_repassword);

        Glide.with(this).load(R.drawable.logo_ecosegundos2).into(iv_logo_ecosegundos);
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int Year, int Month, int DayOfMonth) {
                // DatePicker months are zero based, so 1 is added. For example, 5 March 1990
                // arrives as month 2 and is written as "05/03/1990" after zero padding.
                Month = Month + 1;
                String day = String.valueOf(DayOfMonth);
                String month = String.valueOf(Month);
                if (DayOfMonth < 10) {
                    day = "0" + DayOfMonth;
                }
                if (Month < 10) {
                    month = "0" + Month;
                }
                et_birth_date.setText(day + "/" + month + "/" + Year);
            }
        };

        // listener datepicker
        et_birth_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPickDate();
            }
        });

        bt_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateFields()) {
                    register();
                }
            }
        });

        // The initial alphas must match the default of woman = true. The click handlers keep the
        // flag and the alphas in step.
        iv_man.setAlpha(0.5f);
        iv_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togleSex(0.5f, 1);
                woman = false;
            }
        });
        iv_woman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togleSex(1, 0.5f);
                woman = true;
            }
        });
        loading.setVisibility(View.GONE);

        tv_go_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        Functions.setDecorView(this);
    }

    /**
     * Earlier errors are cleared first. The checks then run in order and stop at the first
     * failure, so at most one field shows an error. The birth date and the sex are not among the
     * checks.
     */
    private boolean validateFields() {
        til_email.setError("");
        til_name.setError("");
        til_password.setError("");
        til_repassword.setError("");

        if (et_email.getText().toString().isEmpty()) {
            til_email.setError(getResources().getString(R.string.empty_email_message));
            return false;
        }

        if (et_name.getText().toString().isEmpty()) {
            til_name.setError(getResources().getString(R.string.empty_name_message));
            return false;
        }

        if (et_password.getText().toString().isEmpty()) {
            til_password.setError(getResources().getString(R.string.empty_password_message));
            return false;
        }

        if (et_repassword.getText().toString().isEmpty()) {
            til_repassword.setError(getResources().getString(R.string.empty_password_message));
            return false;
        }

        // compareTo returns 0 only for identical strings, so the match is exact and case
        // sensitive.
        if (et_password.getText().toString().compareTo(et_repassword.getText().toString()) != 0) {
            til_repassword.setError(getResources().getString(R.string.password_not_match));
            return false;
        }

        return true;
    }

    private void register() {
        // Disabling the button and hiding its text while the animation runs keeps a second tap
        // from sending another request. Both callbacks undo this.
        bt_register.setEnabled(false);
        bt_register.setText("");
        loading.setVisibility(View.VISIBLE);
        JSONObject data = new JSONObject();
        try {
            // Both keys are always sent as empty strings.
            data.put("os_user", "");
            data.put("os_registration", "");
            data.put("email", et_email.getText().toString());
            data.put("nombre", et_name.getText().toString());
            data.put("password", et_password.getText().toString());
            // Sent as a boolean: true when the woman image was chosen last or never changed.
            data.put("sexo", woman);
            // The dd/mm/yyyy text from the picker goes through Functions.reFormatDate before
            // sending. An untouched field passes an empty string.
            data.put("fecha_nacimiento", Functions.reFormatDate(et_birth_date.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UserService service = RetrofitClient.getClient().create(UserService.class);
        Call<String> call = service.register(data);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                try {
                    // A null body (an HTTP error status) reaches the parser as "null" and throws
                    // a JSONException. The exception is logged and the button is still restored
                    // below.
                    JSONObject json = new JSONObject(String.valueOf(response.body()));
                    // On success, the email is saved in Preferences and the activity finishes. Any
                    // other result shows the server's message and keeps the form for another try.
                    if (json.getString("result").contains("ok")) {
                        Preferences.setEmailUser(et_email.getText().toString());
                        finish();
                    } else {
                        Toast.makeText(Ecodreams.getContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both the success and the error paths, so the button is always usable
                // again.
                loading.setVisibility(View.GONE);
                bt_register.setEnabled(true);
                bt_register.setText(getResources().getString(R.string.register));
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                ApiUtils.ErrorResponse(t);
                loading.setVisibility(View.GONE);
                bt_register.setEnabled(true);
                bt_register.setText(getResources().getString(R.string.register));
            }
        });
    }

    private void dialogPickDate() {
        // The picker opens on today's date, not on any date already entered.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, year, month, day);
        dialog.show();
    }

    /**
     * The first argument is the alpha for the woman image and the second for the man image. Each
     * fades over 550 ms, and setListener(null) drops any listener left on the view's animator.
     */
    private void togleSex(float visible_woman, float visible_man) {
        iv_woman.animate().alpha(visible_woman).setDuration(550).setListener(null);
        iv_man.animate().alpha(visible_man).setDuration(550).setListener(null);
    }
}
