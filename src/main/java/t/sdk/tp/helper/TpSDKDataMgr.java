package t.sdk.tp.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counters of the current day, kept in the app's SharedPreferences. Each value is stored with the
 * day it was written on; on a new day a read gives the default back.
 */
public abstract class TpSDKDataMgr {
    private static final String PREFS = "tp_sdk_data";

    private static SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    public static void SetOneDayData(String key, Number value) {
        prefs().edit().putString(key, today() + "|" + value.doubleValue()).apply();
    }

    public static Number GetOneDayData(String key, Number defaultValue) {
        String stored = prefs().getString(key, null);
        if (stored == null || !stored.startsWith(today() + "|")) {
            return defaultValue;
        }
        return Double.parseDouble(stored.substring(stored.indexOf('|') + 1));
    }

    public static int GetAdShowCnt(String adKey) {
        return GetOneDayData("KEY_SHOW_CNT_" + adKey, 0).intValue();
    }

    public static void AddAdShowCnt(String adKey) {
        SetOneDayData("KEY_SHOW_CNT_" + adKey, GetAdShowCnt(adKey) + 1);
    }
}
