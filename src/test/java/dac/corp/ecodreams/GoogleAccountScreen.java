package dac.corp.ecodreams;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.Collections;

/**
 * Stand-in for Google's account screen (Google Play services' sign-in, reached through
 * play-services-auth's SignInHubActivity), which doesn't exist here. It builds the result that
 * SignInHubActivity hands back with RESULT_OK once the user picked an account: the signed-in
 * GoogleSignInAccount under "googleSignInAccount", which play-services-auth 20.7.0's
 * GoogleSignIn.getSignedInAccountFromIntent reads (a success Status is implied when it is there).
 */
public class GoogleAccountScreen {

    /**
     * LoginTest passes a null idToken to reach the missing-identification path.
     */
    public static Intent signedIn(String email, String name, String idToken) {
        // GoogleSignInAccount's factory, obfuscated as zaa in 20.7.0: id, idToken, email, displayName,
        // givenName, familyName, photoUrl, expiry (s), obfuscatedIdentifier, granted scopes.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("g-" + email, idToken, email, name, name, null,
                Uri.parse("https://photos.example/" + name + ".jpg"), Long.MAX_VALUE / 1000, "g-" + email, Collections.emptySet());
        // The key must be the one getSignedInAccountFromIntent reads, or the result looks like a
        // failed sign-in.
        return new Intent().putExtra("googleSignInAccount", account);
    }
}
