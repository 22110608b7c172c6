package dac.corp.ecodreams.Requests;

import android.os.Handler;
import android.os.Looper;

import dac.corp.ecodreams.Utilities.Tags;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit client for the server. The "data" JSONObject fields go out as their JSON
 * text and every reply body comes back as a String. The system property "ecodreams.server", when
 * set, points the client at another server than Tags.SERVIDOR. Callbacks run on the main thread,
 * as Retrofit does by itself only when it finds a Dalvik VM (not so in a JVM host like Robolectric).
 */
public class RetrofitClient {

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        String url = System.getProperty("ecodreams.server", Tags.SERVIDOR);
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
