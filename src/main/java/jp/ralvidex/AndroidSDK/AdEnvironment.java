/*
 * Supplies per-device identifiers and request values kept in the private "glam_ad" preferences.
 * getSid prefers the platform ANDROID_ID. getOrd returns a stored 16-character hex token, or
 * creates and stores one. The IS flag is a boolean in the same preferences, which AdView reads
 * once per load and then resets.
 */
package jp.ralvidex.AndroidSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import java.util.Date;
import java.util.Random;

public class AdEnvironment {
    private static final String RANDOM_SOURCE = "0123456789abcdef";
    private static final int ORD_LENGTH = 16;
    private static final String ORD_KEYNAME = "ord";
    private static final String ISFLAG_KEYNAME = null;
    private static final String PREF_NAME = "glam_ad";

    /**
     * Falls back to getRandomSid only when ANDROID_ID is null.
     */
    public static String getSid(Context context) {
        String sid = AdEnvironment.getAndroidId(context);
        if (sid == null) {
            sid = AdEnvironment.getRandomSid(context);
        }

        return sid;
    }

    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId;
    }

    /**
     * The random part is a signed long, so a minus sign may follow the separator.
     */
    public static String getRandomSid(Context context) {
        Random rnd = new Random();
        return String.format("%s-%d",
                AdEnvironment.getAndroidId(context), rnd.nextLong());
    }

    /**
     * Probes for the Apache HTTP classes AdClient needs; AdView skips loading entirely when this
     * returns false.
     */
    public static boolean canUseAdClient() {
        boolean canUse = false;

        try {
            Class.forName("org.apache.http.HttpEntity");
            canUse = true;
        } catch (ClassNotFoundException e) {
            canUse = false;
        }

        return canUse;
    }

    /**
     * Seeds the generator with the current time in milliseconds and draws length characters from
     * the 16-character hex alphabet, so two calls in the same millisecond return the same string.
     * Length 16 gives 16 hex digits. context is not used.
     */
    public static String generateNewOrd(int length, Context context) {
        String rndChars = "";

        Date date = new Date();
        Random rnd = new Random();
        rnd.setSeed(date.getTime());

        for (int i = 0; i < length; ++i) {
            int idx = rnd.nextInt(RANDOM_SOURCE.length());
            rndChars += RANDOM_SOURCE.substring(idx, idx + 1);
        }
        Log.d("new ORD", rndChars);
        return rndChars;
    }

    public static String getOrd(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The default is generated on every call even when a value is stored; the result is then
        // written back, so it persists until it is replaced or cleared.
        String ord = pref.getString(ORD_KEYNAME, AdEnvironment.generateNewOrd(
                ORD_LENGTH, context));

        AdEnvironment.setOrd(ord, context);
        Log.d("get ORD", ord);
        return ord;
    }

    /**
     * commit blocks until the write is stored; a null ord removes the key, so the next getOrd
     * creates a new one.
     */
    public static void setOrd(String ord, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        e.putString(ORD_KEYNAME, ord);

        e.commit();
    }

    public static void setISFlag(boolean flag, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();

        e.putBoolean(ISFLAG_KEYNAME, flag);

        e.commit();
    }

    public static boolean getISFlag(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        return pref.getBoolean(ISFLAG_KEYNAME, false);
    }
}
