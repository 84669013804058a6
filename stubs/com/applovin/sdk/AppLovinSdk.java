// Stand-in for the AppLovin MAX SDK: the SDK object; init completes on the main looper, nothing is fetched.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Locale;

public class AppLovinSdk {

    /** Revenue each filled ad carries (0 until a caller sets it). */
    public static double revenue;
    /** Network name each filled ad carries. */
    public static String networkName = "AppLovin";
    /** How many times the mediation debugger was opened. */
    public static int mediationDebuggerShows;
    /** The shared SDK object; set to null to start over. */
    public static AppLovinSdk instance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private final Context context;
    private String sdkKey;
    private boolean verboseLogging;
    private boolean initialized;
    private AppLovinSdkConfiguration configuration;

    private AppLovinSdk(Context context) {
        this.context = context;
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            Context app = context.getApplicationContext();
            instance = new AppLovinSdk(app != null ? app : context);
        }
        return instance;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    /**
     * Completes on the main looper: the SDK is then initialized and its configuration holds the
     * country of the context's current locale.
     */
    public void initialize(String sdkKey, SdkInitializationListener listener) {
        this.sdkKey = sdkKey;
        new Handler(Looper.getMainLooper()).post(() -> {
            configuration = new AppLovinSdkConfiguration(countryOf(context));
            initialized = true;
            if (verboseLogging) {
                Log.d("AppLovinSdk", "initialized, key " + this.sdkKey);
            }
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Null until initialization has completed. */
    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void showMediationDebugger() {
        mediationDebuggerShows++;
        if (verboseLogging) {
            Log.d("AppLovinSdk", "mediation debugger shown");
        }
    }

    private static String countryOf(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale == null ? "" : locale.getCountry();
    }
}
