package dac.corp.ecodreams.Utilities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import dac.corp.ecodreams.Ecodreams;

/**
 * Small helpers shared by the screens: formats, intents, images and the full-screen decor.
 */
public class Functions {

    /** Hides the system bars, as every screen of the app runs full screen. */
    public static void setDecorView(Activity activity) {
        // Sticky immersive: a swipe shows the bars briefly. Events such as the keyboard can reset
        // these flags, so screens call this again on resume.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /** A count of ecosegundos shown as hh:mm:ss. */
    public static String numberToEcosegundos(int ecosegundos) {
        // E.g. 3725 gives "01:02:05". Hours are not capped: 360000 gives "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", ecosegundos / 3600, ecosegundos % 3600 / 60, ecosegundos % 60);
    }

    /** The dd/MM/yyyy date typed on screen as the server takes it, yyyy-MM-dd. */
    public static String reFormatDate(String date) {
        return convert(date, "dd/MM/yyyy", "yyyy-MM-dd");
    }

    /** The server's end date (yyyy-MM-dd HH:mm:ss) as shown on an offer. */
    public static String formatEndDate(String end_date) {
        return "Hasta " + convert(end_date, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy HH:mm");
    }

    /**
     * A new SimpleDateFormat per call, as instances are not thread-safe. An unparseable date is
     * returned unchanged.
     */
    private static String convert(String date, String from, String to) {
        try {
            return new SimpleDateFormat(to, Locale.US).format(new SimpleDateFormat(from, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    /** The discount of an offer price on its retail price, e.g. "-25%". */
    public static String getPercentajeDiscount(double retail, double discount) {
        // E.g. retail 20 and discount 15: (5 * 100 / 20) gives "-25%". Retail must be non-zero.
        return "-" + Math.round((retail - discount) * 100 / retail) + "%";
    }

    public static void makeCall(String phone, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static void goToUrl(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The spinner shown while an image loads. */
    public static CircularProgressDrawable getCircularProgressDrawable() {
        CircularProgressDrawable drawable = new CircularProgressDrawable(Ecodreams.getContext());
        drawable.setStrokeWidth(5f);
        drawable.setCenterRadius(30f);
        drawable.start();
        return drawable;
    }

    public static int getScreenWidth() {
        // Width of the whole display in pixels, not of any one window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** A bitmap as Base64 JPEG text, as the server takes photos. */
    public static String getStringImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    /** The drawable of that name, scaled to the given share of the screen's width. */
    public static Bitmap getResizeMapIcon(Activity activity, String name, float share) {
        // The name must be a drawable of this package for a bitmap to decode.
        int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), id);
        // At least 1 pixel, since createScaledBitmap rejects a 0 size. E.g. share 0.1 on a 1080 px
        // screen gives 108.
        int width = Math.max(1, Math.round(getScreenWidth() * share));
        // Multiplied before dividing to keep the aspect ratio in integers: a 100x200 icon at width
        // 108 gives 216.
        int height = Math.max(1, width * icon.getHeight() / icon.getWidth());
        return Bitmap.createScaledBitmap(icon, width, height, false);
    }

    /**
     * Fades a list row in the first time it is shown, each a little after the one before;
     * returns the last position animated.
     */
    public static int setAnimationFadeIn(View view, int position, int last_position, Activity activity, int delay, int duration) {
        // Rows at or before last_position are not animated again, so scrolling back does not
        // replay. The caller must keep the returned value.
        if (position <= last_position) {
            return last_position;
        }
        view.setAlpha(0f);
        // Delay grows with position: position 3 with delay 100 starts after 300 ms.
        view.animate().alpha(1f).setStartDelay((long) position * delay).setDuration(duration);
        return position;
    }
}
