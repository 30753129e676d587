package app.morse;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.evlanor.tool.morsegen.R;

import java.io.File;

/**
 * Holds only static helpers and is declared abstract so it is not instantiated directly.
 */
public abstract class AppUtils {

    /**
     * Checks if the device is connected to a network.
     *
     * @param context The context.
     * @return {@code true} if the device is connected to a network, {@code false} otherwise.
     */
    public static boolean isNetworkAvailable(Context context) {
        // A null context, a missing service or no active network all count as offline; a network
        // that is still connecting counts as available.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }
        if (activeNetwork.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Converts dp to px.
     *
     * @return the number of px for the given dp
     */
    public static int dpToPx(int dp) {
        // Uses the system display density and truncates, so 10 dp at density 2.75 gives 27 px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * Returns the app's music dir, falling back to the files dir, and creates it if needed.
     */
    public static String getMusicDir(Context context) {
        File[] dirs = ContextCompat.getExternalFilesDirs(context, Environment.DIRECTORY_MUSIC);
        File dir;
        // The first entry is the primary external location; an empty array, or a null entry when
        // shared storage is unavailable, falls back to the internal files dir.
        if (dirs.length > 0 && dirs[0] != null) {
            dir = dirs[0];
        } else {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * Returns the banner ad unit ID.
     */
    public static String getBannerAdUnitId(Context context) {
        return context.getString(R.string.banner_ad_unit_id);
    }

    /**
     * Returns the full-page ad unit ID.
     */
    public static String getFullPageAdUnitId(Context context) {
        return context.getString(R.string.full_page_ad_unit_id);
    }

    /**
     * Returns the shared preferences.
     */
    public static SharedPreferences getPrefs(Context context) {
        // All keys of this class live in one private file named "morsegen".
        return context.getSharedPreferences("morsegen", Context.MODE_PRIVATE);
    }

    /**
     * Returns the number of completed training sessions.
     */
    public static int getTrainCompleteCount(Context context) {
        return getPrefs(context).getInt("train_complete_count", 0);
    }

    /**
     * Saves the number of completed training sessions.
     */
    public static void setTrainCompleteCount(Context context, int count) {
        getPrefs(context).edit().putInt("train_complete_count", count).apply();
    }

    public static String toMorseString(int[] chars) {
        if (chars != null && chars.length > 0) {
            // Allocates a builder per call; returns null for null or empty input.
            return buildMorseString(new StringBuilder(32), chars);
        }
        return null;
    }

    public static String buildMorseString(StringBuilder sb, int[] chars) {
        if (sb == null) {
            return null;
        }
        if (chars == null || chars.length <= 0) {
            return null;
        }
        // Resetting lets callers reuse one builder, e.g. {1, 2, 2} gives ".--".
        sb.setLength(0);
        // 1 is a dot, 2 is a dash; other values are skipped
        for (int c : chars) {
            switch (c) {
                case 1:
                    sb.append(".");
                    break;
                case 2:
                    sb.append("-");
                    break;
            }
        }
        return sb.toString();
    }

}
