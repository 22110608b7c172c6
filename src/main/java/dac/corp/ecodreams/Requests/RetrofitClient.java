package dac.corp.ecodreams.Requests;

import android.os.Handler;
import android.os.Looper;

import dac.corp.ecodreams.Utilities.Tags;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for the server. The "data" JSONObject fields go out as their JSON
 * text and every reply body comes back as a String, delivered on the main thread. The system
 * property "ecodreams.server", when set, points the client at another server than Tags.SERVIDOR.
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        String url = System.getProperty("ecodreams.server", Tags.SERVIDOR);
        // Rebuilt only when none exists yet or the property names another server. Otherwise every
        // caller shares one instance.
        if (retrofit == null || !retrofit.baseUrl().toString().equals(url)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
