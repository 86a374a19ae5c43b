/*
 * Reads and writes user settings and app state in the private SharedPreferences file named
 * "default". Each setter writes one key with commit(), which writes to disk before returning. Each
 * getter returns a fixed fallback when the key is absent or the context is null. The init methods
 * write a value only when its key does not exist yet, so they seed first-run defaults without
 * overwriting later changes made through the matching setters. A null context makes every method
 * skip storage.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public static void setShowDistance(Context context, int showDistance) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            // The boolean success flag returned by commit() is not passed back to the caller.
            sp.edit().putInt("show_distance", showDistance).commit();
        }
    }

    public static void setOrientation(Context context, int orientation) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            sp.edit().putInt("orientation", orientation).commit();
        }
    }

    public static void setStartAge(Context context, int startAge) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            sp.edit().putInt("start_age", startAge).commit();
        }
    }

    /**
     * Returns 999 both when the key is missing and when the context is null.
     */
    public static int getEndAge(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            return sp.getInt("end_age", 999);
        }

        return 999;
    }

    /**
     * Null when no token has been stored or the context is null.
     */
    public static String getFcmToken(Context context) {
        String fcmToken = null;

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            fcmToken = sp.getString("fcm_token", null);
        }

        return fcmToken;
    }

    /**
     * Returns true only when this call wrote the value, and false when end_age already exists or
     * the context is null. For example, a first call with 60 stores 60 and returns true, and a
     * second call with 70 keeps 60 and returns false.
     */
    public static boolean initEndAge(Context context, int endAge) {
        boolean result = false;

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);

            if (!sp.contains("end_age")) {
                sp.edit().putInt("end_age", endAge).commit();
                result = true;
            }
        }

        return result;
    }

    /**
     * Follows the same first-write-only rule as initEndAge, for the boolean is_infinity key.
     */
    public static boolean initIsInfinity(Context context, boolean isInfinity) {
        boolean result = false;

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);

            if (!sp.contains("is_infinity")) {
                sp.edit().putBoolean("is_infinity", isInfinity).commit();
                result = true;
            }
        }

        return result;
    }

    /**
     * Seeds show_distance only once. getShowDistance reads -1 until this method or setShowDistance
     * has run.
     */
    public static boolean initShowDistance(Context context, int showDistance) {
        boolean result = false;

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);

            if (!sp.contains("show_distance")) {
                sp.edit().putInt("show_distance", showDistance).commit();
                result = true;
            }
        }

        return result;
    }

    /**
     * Seeds start_age only once; until then, getStartAge reads 0.
     */
    public static boolean initStartAge(Context context, int startAge) {
        boolean result = false;

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);

            if (!sp.contains("start_age")) {
                sp.edit().putInt("start_age", startAge).commit();
                result = true;
            }
        }

        return result;
    }

    /**
     * Passing null to putString removes the key, so getFcmToken then returns null.
     */
    public static void setFcmToken(Context context, String fcmToken) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            sp.edit().putString("fcm_token", fcmToken).commit();
        }
    }

    public static void setEndAge(Context context, int endAge) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            sp.edit().putInt("end_age", endAge).commit();
        }
    }

    public static void setInfinity(Context context, boolean isInfinity) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            sp.edit().putBoolean("is_infinity", isInfinity).commit();
        }
    }

    public static void setInAppNotify(Context context, boolean inAppNotify) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            sp.edit().putBoolean("in_app_notify", inAppNotify).commit();
        }
    }

    /**
     * A missing key reads as true, but a null context gives false, so the two fallbacks differ.
     */
    public static boolean isInAppNotify(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            return sp.getBoolean("in_app_notify", true);
        }

        return false;
    }

    public static void setNeedUpdate(Context context, boolean needUpdate) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            sp.edit().putBoolean("need_update", needUpdate).commit();
        }
    }

    /**
     * UpdateUtils.showUpdateDialog combines this flag with getLatestVersion to decide whether to
     * prompt for an update.
     */
    public static boolean needsUpdate(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            return sp.getBoolean("need_update", false);
        }

        return false;
    }

    public static void setMatchCount(Context context, int matchCount) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            pref.edit().putInt("m_u", matchCount).commit();
        }
    }

    /**
     * setLastUserId and getLastUserId share the key "last_u".
     */
    public static void setLastUserId(Context context, String objectId) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            pref.edit().putString("last_u", objectId).commit();
        }
    }

    public static void setLastVersionTime(Context context, long timestamp) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            pref.edit().putLong("last_v_time", timestamp).commit();
        }
    }

    public static void setLatestVersion(Context context, int code) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            pref.edit().putInt("latest_v", code).commit();
        }
    }

    /**
     * The flag can only be set to true here; isBanned reads false until this has run.
     */
    public static void setBanned(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            pref.edit().putBoolean("banned", true).commit();
        }
    }

    public static String getLastUserId(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            return pref.getString("last_u", null);
        }

        return null;
    }

    /**
     * Reads the key "last_user", which is separate from the "last_u" key used by getLastUserId.
     */
    public static String getLastUser(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            return pref.getString("last_user", null);
        }

        return null;
    }

    /**
     * -1 means no version has been stored. With that value, showUpdateDialog's check against the
     * build version returns early without prompting.
     */
    public static int getLatestVersion(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            return pref.getInt("latest_v", -1);
        }

        return -1;
    }

    public static int getShowDistance(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            return pref.getInt("show_distance", -1);
        }

        return -1;
    }

    /**
     * Returns -1 when the key is unset or there is no context.
     */
    public static int getShowGender(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            return pref.getInt("show_gender", -1);
        }

        return -1;
    }

    public static int getOrientation(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            return pref.getInt("orientation", -1);
        }

        return -1;
    }

    /**
     * 0 is the fallback for both a missing key and a null context, unlike the -1 used by the other
     * int getters.
     */
    public static int getStartAge(Context context) {
        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            return pref.getInt("start_age", 0);
        }

        return 0;
    }

    public static boolean isBanned(Context context) {
        boolean res = false;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            res = pref.getBoolean("banned", false);
        }

        return res;
    }

    /**
     * is_infinity reads false until initIsInfinity or setInfinity stores it.
     */
    public static boolean isInfinity(Context context) {
        boolean res = false;

        if (context != null) {
            SharedPreferences pref = context.getSharedPreferences("default", Context.MODE_PRIVATE);
            res = pref.getBoolean("is_infinity", false);
        }

        return res;
    }
}
