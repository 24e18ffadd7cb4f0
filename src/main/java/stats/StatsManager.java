/*
 * Reads and writes flags in the private stats preferences file; one reset touches the separate
 * app_settings file instead. Every write goes through commit, so it is finished when the method
 * returns. getInstance builds a fresh object on each call, so instances share state only through
 * the preference files.
 */
package stats;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The hazard-perception access the user holds (CGI and filmed clips, full access, all clips
 * bought) and the usage statistics that a reset clears.
 */
public class StatsManager {
    private static final String KEY_CGI_VIDEOS = "cgi_videos_enabled";
    private static final String KEY_NON_CGI_VIDEOS = "non_cgi_videos_enabled";
    private static final String KEY_FULL_ACCESS = "full_access";
    private static final String KEY_ALL_HPT = "all_hpt_unlocked";
    private static final String KEY_CGI_CLIPS_WATCHED = "cgi_clips_watched";

    private final SharedPreferences prefs;
    private final SharedPreferences appSettings;

    private StatsManager(Context context) {
        prefs = context.getSharedPreferences("stats", Context.MODE_PRIVATE);
        appSettings = context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public static StatsManager getInstance(Context context) {
        // Wrapping the application context keeps the object from holding on to an Activity.
        return new StatsManager(context.getApplicationContext());
    }

    private void put(String key, boolean value) {
        // commit writes synchronously on the calling thread, so a caller on the main thread waits
        // for the disk write.
        prefs.edit().putBoolean(key, value).commit();
    }

    public void enableCgiVideos() { put(KEY_CGI_VIDEOS, true); }

    public void disableCgiVideos() { put(KEY_CGI_VIDEOS, false); }

    /** Forgets the CGI clips watched, which only the CGI tier gave. */
    public void clearCgiVideos() {
        prefs.edit().remove(KEY_CGI_CLIPS_WATCHED).commit();
    }

    public void enableNonCgiVideos() { put(KEY_NON_CGI_VIDEOS, true); }

    public void disableNonCgiVideos() { put(KEY_NON_CGI_VIDEOS, false); }

    public void enableFullAccess() { put(KEY_FULL_ACCESS, true); }

    public void disableFullAccess() { put(KEY_FULL_ACCESS, false); }

    public void unlockAllHpt() { put(KEY_ALL_HPT, true); }

    /**
     * Reads false until unlockAllHpt has run; nothing here sets it back to false.
     */
    public boolean isAllHptUnlocked() { return prefs.getBoolean(KEY_ALL_HPT, false); }

    /** Clears the statistics kept outside the question bank: the time spent in the app. */
    public void resetStats() {
        appSettings.edit().remove("overall_time_in_app").commit();
    }
}
