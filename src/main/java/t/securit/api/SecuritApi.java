/*
 * Runs two checks on the device, a search for su binaries at fixed paths and a lookup of each
 * configured package name in the package manager, and hands their combined verdict to a callback;
 * it keeps no state between calls.
 */
package t.securit.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Tells whether the device is rooted or runs a script tool. The config is JSON such as
 * {"scriptPackages":["com.example.clicker"]}.
 */
public abstract class SecuritApi {
    public interface Callback {
        void onResult(boolean ban);
    }

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/su/bin/su", "/system/sd/xbin/su", "/data/local/xbin/su", "/data/local/bin/su"};

    public static void CheckRootOrScript(Activity activity, Callback callback, String configJson) {
        // A null activity falls back to the application context, which is enough for package
        // lookups.
        Context context = activity != null ? activity : Utils.getApp();
        // The callback runs before this method returns, and the package check is skipped once an
        // su binary is found.
        callback.onResult(isRooted() || hasScriptTool(context, configJson));
    }

    private static boolean isRooted() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasScriptTool(Context context, String configJson) {
        if (configJson == null) {
            return false;
        }
        try {
            JSONArray packages = new JSONObject(configJson).optJSONArray("scriptPackages");
            // A config without the scriptPackages array, or with an empty one, finds no tool.
            for (int i = 0; packages != null && i < packages.length(); i++) {
                try {
                    context.getPackageManager().getPackageInfo(packages.getString(i), 0);
                    return true;
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
