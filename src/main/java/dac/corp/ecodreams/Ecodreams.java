package dac.corp.ecodreams;

import android.app.Application;
import android.content.Context;

import com.onesignal.OneSignal;

import dac.corp.ecodreams.OneSignal.NotificationHandler;
import dac.corp.ecodreams.OneSignal.NotificationOpener;

/**
 * The application: keeps its context for the toasts and preferences of every screen, and
 * registers the push notification handlers with OneSignal.
 */
public class Ecodreams extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getContext() is ready for everything started after onCreate. The
        // application context outlives every activity, so holding it in a static field keeps no
        // screen alive.
        context = getApplicationContext();

        OneSignal.startInit(this)
                .setNotificationReceivedHandler(new NotificationHandler())
                .setNotificationOpenedHandler(new NotificationOpener())
                .init();
    }

    public static Context getContext() {
        return context;
    }
}
