/*
 * Stores and reads a fixed set of app settings in one named SharedPreferences file through static
 * setter and getter pairs, each pair sharing one private key constant. Setters write with commit,
 * so the value is on disk when the call returns, and getters return a fixed default when the key
 * was never written. The class holds no state of its own, so any Context can be passed and the
 * calls can come in any order.
 */
package com.dravaza.csat.activities;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    /**
     * Name of the preferences file; this and the key constants below must stay unchanged, or
     * values saved earlier are no longer found.
     */
    private static final String PREF_NAME = "MadGuysLabs";
    private static final String IS_LOGIN = "IsLoggedIn";
    private static final String PROFILE_PIC = "Profilepicurl";
    private static final String LANGUAGE_SELECTED = "IsLanguageSelected";
    private static final String LANGUAGE_TYPE = "WhichLanguageSelected";
    private static final String IS_APP_RATED = "isAppRated";
    private static final String FONT_SIZE = "fontSize";
    private static final String COLOR_CODE = "colorCode";
    private static final String APPVERSION = "IsAppVersion";
    private static final String PACKAGE_NAME = "packageName";
    private static final String USER_SINCE = "userSince";
    /**
     * Changing this key text makes getLastFeedUpdate fall back to its default for values saved
     * under the old key.
     */
    private static final String LAST_FEED_UPDATE = "lastFeedUpdate30";
    private static final String SUBSCRIBED = "subscribed";

    public static void setIsUserLogin(Context context, boolean isUserLogin) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_LOGIN, isUserLogin);
        // commit writes synchronously on the calling thread, so on the main thread it waits for
        // the disk.
        editor.commit();
    }

    /**
     * Returns false until setIsUserLogin has stored a value.
     */
    public static boolean getisUserLogIn(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        return pref.getBoolean(IS_LOGIN, false);
    }

    public static void setHasUserChoosedLanguage(Context context, boolean hasChoosed) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(LANGUAGE_SELECTED, hasChoosed);
        editor.commit();
    }

    /**
     * Returns false until a choice has been recorded with setHasUserChoosedLanguage.
     */
    public static boolean getHasUserChoosedLanguage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        return pref.getBoolean(LANGUAGE_SELECTED, false);
    }

    public static void setUserpic(Context context, String pic) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PROFILE_PIC, pic);
        editor.commit();
    }

    public static String getUserpic(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        // Returns an empty string when no picture value was stored.
        return pref.getString(PROFILE_PIC, "");
    }

    public static void setUserLanguage(Context context, String language) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(LANGUAGE_TYPE, language);
        editor.commit();
    }

    public static String getUserLanguage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        // Falls back to "eng", the same default PracticeQuestion uses for its default_language
        // preference, although that preference lives in the default preferences file rather than
        // this one.
        return pref.getString(LANGUAGE_TYPE, "eng");
    }

    public static void setHasUserRated(Context context, boolean hasRated) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(IS_APP_RATED, hasRated);
        editor.commit();
    }

    public static boolean getHasUserRated(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        // Returns false until setHasUserRated stores a value.
        return pref.getBoolean(IS_APP_RATED, false);
    }

    public static void setFontSize(Context context, int fontSize) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(FONT_SIZE, fontSize);
        editor.commit();
    }

    public static int getFontSize(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        // Returns 18 when no size was saved.
        return pref.getInt(FONT_SIZE, 18);
    }

    public static void setColorCode(Context context, String colorCode) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(COLOR_CODE, colorCode);
        editor.commit();
    }

    public static String getColorCode(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        // Returns the hex string "#ffffff" when no colour was saved.
        return pref.getString(COLOR_CODE, "#ffffff");
    }

    public static void setAppversion(Context context, int version) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(APPVERSION, version);
        editor.commit();
    }

    public static int getAppversion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        // Integer.MIN_VALUE marks that no version was saved, so any stored version compares
        // greater; for example, a stored 5 is greater than the default.
        return pref.getInt(APPVERSION, Integer.MIN_VALUE);
    }

    public static void setPackageName(Context context, String packageName) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(PACKAGE_NAME, packageName);
        editor.commit();
    }

    public static String getPackageName(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        // Returns an empty string when nothing was saved.
        return pref.getString(PACKAGE_NAME, "");
    }

    public static void setUserSince(Context context, String userSince) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(USER_SINCE, userSince);
        editor.commit();
    }

    public static String getUserSince(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        // Returns a fixed text default, not a parsed value, when nothing was saved.
        return pref.getString(USER_SINCE, "Dec 16 2016");
    }

    /**
     * The parameter is a boxed Long, so passing null makes putLong unbox it and throw
     * NullPointerException.
     */
    public static void setLastFeedUpdate(Context context, Long lastFeedUpdateTime) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong(LAST_FEED_UPDATE, lastFeedUpdateTime);
        editor.commit();
    }

    public static Long getLastFeedUpdate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        // Falls back to a fixed constant rather than zero when no time was saved.
        return pref.getLong(LAST_FEED_UPDATE, 1403937396000L);
    }

    public static void setSubscribed(Context context, boolean subscribed) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(SUBSCRIBED, subscribed);
        editor.commit();
    }

    public static boolean getSubscribed(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_APPEND);
        // Returns false until setSubscribed stores a value.
        return pref.getBoolean(SUBSCRIBED, false);
    }
}
