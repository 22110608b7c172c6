/*
 * Walks LoginActivity through email login, back navigation, Google sign-in and password recovery
 * against the StubServer that setUp starts, with a new LoginActivity built for each test. Form
 * errors are read from the TextInputLayouts. Request results show up as toasts, a finishing login
 * activity and the MainActivity it starts. Google sign-in is completed by handing the activity a
 * result built by GoogleAccountScreen.
 */
package dac.corp.ecodreams;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dac.corp.ecodreams.Utilities.Preferences;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Kept so tests can read balances and the server's url.
     */
    private StubServer server;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = Stand.server();
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private CharSequence error(int id) {
        return ((TextInputLayout) login.findViewById(id)).getError();
    }

    @Test
    public void emailLogin() {
        assertTrue(login.findViewById(R.id.select_login_type).isShown());
        // The chooser shows first; the email button swaps it for the email form.
        login.findViewById(R.id.bt_go_login).performClick();
        assertTrue(login.findViewById(R.id.normal_login).isShown());

        // Empty fields are rejected locally one at a time, email first, and by the second attempt
        // the forgot-password link is shown.
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("Introduce tu email", error(R.id.til_email));
        type(R.id.et_email, "ana@ecodreams.test");
        login.findViewById(R.id.bt_login).performClick();
        assertEquals("Introduce tu contraseña", error(R.id.til_password));
        assertTrue(login.findViewById(R.id.tv_forgot_password).isShown());

        type(R.id.et_password, "wrong");
        login.findViewById(R.id.bt_login).performClick();
        // The button is disabled while the request runs and comes back enabled, with its Acceder
        // label, once the reply is handled.
        assertFalse(login.findViewById(R.id.bt_login).isEnabled());
        Stand.waitFor(() -> login.findViewById(R.id.bt_login).isEnabled());
        assertTrue(ShadowToast.showedToast("Email o contraseña incorrectos"));
        assertEquals("Acceder", ((TextView) login.findViewById(R.id.bt_login)).getText().toString());

        // With an error reply the activity stays open and the button is enabled again.
        Stand.errorReplies();
        login.findViewById(R.id.bt_login).performClick();
        Stand.waitFor(() -> login.findViewById(R.id.bt_login).isEnabled());
        assertFalse(login.isFinishing());
        // Sets the ecodreams.server property to this StubServer's url so that the next login
        // reaches it with normal replies.
        System.setProperty("ecodreams.server", server.url());

        type(R.id.et_password, "ana12345");
        login.findViewById(R.id.bt_login).performClick();
        Stand.waitFor(login::isFinishing);
        // A successful login stores the email and starts MainActivity.
        assertEquals("ana@ecodreams.test", Preferences.getEmailUser());
        MainActivity main = Stand.next(login, MainActivity.class);
        Stand.waitFor(() -> main.findViewById(R.id.nav_view) != null);
    }

    @Test
    public void backReturnsFromTheFormToTheChooserThenLeaves() {
        login.findViewById(R.id.bt_go_login).performClick();
        // The first back leaves the form for the chooser without finishing; the second finishes
        // the activity.
        login.onBackPressed();
        assertFalse(login.isFinishing());
        assertTrue(login.findViewById(R.id.select_login_type).isShown());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void googleLogin() {
        login.findViewById(R.id.bt_login_google).performClick();
        ShadowActivity.IntentForResult google = shadowOf(login).getNextStartedActivityForResult();
        // receiveResult is given the started intent, so Robolectric delivers the result with that
        // request code.
        assertEquals(101, google.requestCode);

        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK,
                GoogleAccountScreen.signedIn("eva@gmail.test", "Eva", "google-id-token"));
        Stand.waitFor(login::isFinishing);
        // The server holds a zero balance for the new Google address, and the email is stored as
        // it is for an email login.
        assertEquals(0, server.balance("eva@gmail.test"));
        assertEquals("eva@gmail.test", Preferences.getEmailUser());
        MainActivity main = Stand.next(login, MainActivity.class);
        Stand.waitFor(() -> main.findViewById(R.id.nav_view) != null);
    }

    @Test
    public void googleAccountRefusedOrCancelledStaysOnLogin() {
        login.findViewById(R.id.bt_login_google).performClick();
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        // A cancelled pick leaves the screen as it was; an account without an id token then gets
        // an error toast, and no token is stored.
        shadowOf(login).receiveResult(google, Activity.RESULT_CANCELED, null);
        login.findViewById(R.id.bt_login_google).performClick();
        google = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, GoogleAccountScreen.signedIn("eva@gmail.test", "Eva", null));
        Stand.waitFor(() -> ShadowToast.showedToast("Falta la identificación de la cuenta de Google"));
        assertFalse(login.isFinishing());
        assertNull(Preferences.getToken());
    }

    @Test
    public void passwordRecovery() {
        login.findViewById(R.id.bt_go_login).performClick();
        type(R.id.et_email, "nadie@ecodreams.test");
        login.findViewById(R.id.bt_login).performClick();
        login.findViewById(R.id.tv_forgot_password).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.et_edit_field);
        // The recovery dialog starts out with the email typed in the form.
        assertEquals("nadie@ecodreams.test", field.getText().toString());
        dialog.findViewById(R.id.bt_accept).performClick();
        // Accept closes the dialog before the reply arrives.
        assertFalse(dialog.isShowing());
        Stand.waitFor(() -> ShadowToast.showedToast("No existe ningún usuario con ese email"));

        login.findViewById(R.id.tv_forgot_password).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_edit_field)).setText("luis@ecodreams.test");
        dialog.findViewById(R.id.bt_accept).performClick();
        // A known email ends with the sent-email message in the activity's own views rather than
        // in a toast.
        Stand.waitFor(() -> Stand.texts(login.getWindow().getDecorView()).contains("Te hemos enviado un email"));
    }
}
