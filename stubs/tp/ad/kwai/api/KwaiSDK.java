// Stand-in for the Kwai SDK: user id, logging and init, completed locally.
package tp.ad.kwai.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import tp.ad.kwai.model.SDKConfig;

public class KwaiSDK {
    static final String TAG = "KwaiSDK";

    /** Called back once init has completed. */
    public interface InitCallback {
        /**
         * @param success false when the config lacks an app id or an AES key
         */
        void OnInitResult(boolean success);
    }

    // SDK state; plain static fields so that tests can reset them.
    public static String userId;
    public static boolean enableLog;
    public static SDKConfig config;
    public static boolean inited;

    public static void SetUserId(String id) {
        userId = id;
    }

    public static void SetEnableLog(boolean enable) {
        enableLog = enable;
    }

    /**
     * Completes on the main looper; config.rootUrl is never contacted.
     */
    public static void Init(SDKConfig sdkConfig, InitCallback callback) {
        config = sdkConfig;
        boolean success = sdkConfig != null && !isBlank(sdkConfig.appId) && !isBlank(sdkConfig.aesKey);
        log("Init: appId=" + (sdkConfig != null ? sdkConfig.appId : null) + " success=" + success);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (success) {
                inited = true;
            }
            if (callback != null) {
                callback.OnInitResult(success);
            }
        });
    }

    static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    static void log(String msg) {
        if (enableLog) {
            Log.d(TAG, msg);
        }
    }
}
