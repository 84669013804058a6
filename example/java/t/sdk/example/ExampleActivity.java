/*
 * Reads a JSON config, sets the user id, starts AdManager and installs an empty remote config,
 * then posts loadModule so that it runs after the libraries' own main-looper work. The module
 * listener shows the best ad each time one loads, and a module close starts the banner. The banner
 * listener shows the banner once it loads and closes it after its impression. Every callback only
 * prints through print, and config, container, module and handler are shared by all of them.
 */
package t.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.chartboost.heliumsdk.impl.AdManager;
import com.chartboost.heliumsdk.impl.JsonMapper;
import com.chartboost.heliumsdk.impl.LogicGroupManager;
import com.chartboost.heliumsdk.impl.RemoteConfigHolder;
import com.chartboost.heliumsdk.impl.UserInfoProvider;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.Map;

import t.sdk.api.ITpAdListener;
import t.sdk.api.RemoteInfo;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.ad.IAdListener;
import t.sdk.tp.ad.iAdModel;
import t.sdk.tp.logic.model.AdGroupInfo;
import t.sdk.tp.logic.model.TpAdType;

/**
 * An app's use of the library: it starts the five ad libraries, shows the best ad of one module
 * and then one banner, and prints each callback. Its input is the JSON file named by the system
 * property example.config.
 */
public class ExampleActivity extends Activity {
    /**
     * Filled by JsonMapper from the config file: module and groups build the LogicGroupManager,
     * and banner gives the library and adKey of the banner.
     */
    static class ExampleConfig {
        String userId;
        String placeId;
        String appKey;
        String weight;
        String module;
        Map<String, RemoteInfo> groups;
        AdGroupInfo banner;
    }

    /**
     * Posts run on the main looper after the work already queued there, which ExampleRun drains
     * with idle.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExampleConfig config;
    private FrameLayout container;
    /**
     * Assigned in loadModule before Load starts, so the show that OnAdLoad posts always finds it
     * set.
     */
    private LogicGroupManager module;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        setContentView(container);
        try {
            // Without the property, the relative default path is resolved against the working
            // directory.
            String path = System.getProperty("example.config", "example/example-config.json");
            // Any read failure becomes an IllegalStateException, so the activity stops here
            // instead of running on with a null config.
            config = (ExampleConfig) JsonMapper.fromJson(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8), ExampleConfig.class);
        } catch (IOException e) {
            throw new IllegalStateException("example config not readable", e);
        }

        // Set before any load, because AdLogicGroup.Load copies this user id into each load's
        // custom data.
        UserInfoProvider.getInstance().userId = config.userId;
        AdManager.init(config.placeId, config.appKey, config.weight, true, this);
        // A fresh RemoteConfig has an empty fusingInfos map and a null securitConfig, so
        // GetFusingInfo returns null for every group.
        RemoteConfigHolder.setRemoteConfig(new RemoteConfigHolder.RemoteConfig());
        print("init: called, any library ready: " + AdManager.isAnyLibReady());
        // The libraries finish their init on the main looper; the module loads after that.
        handler.post(this::loadModule);
    }

    private void loadModule() {
        print("init: finished, any library ready: " + AdManager.isAnyLibReady());
        // The entry pairs the module name with its map of group configs.
        module = new LogicGroupManager(config.module, new AbstractMap.SimpleEntry<>(config.module, config.groups));
        module.SetListener(moduleListener);
        // Loads under scene id level_end with a floor price of 0.
        module.Load(this, container, "level_end", 0);
    }

    private void loadBanner() {
        // config.banner must be present in the JSON, or this line throws a NullPointerException.
        iAdModel banner = AdManager.getModel(config.banner.lib, TpAdType.Banner);
        banner.LoadAD(this, config.banner.adKey, "banner", "{\"userId\":\"" + config.userId + "\"}", container, bannerListener);
    }

    private static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Turns the JSON that AdLogicGroup makes from a report info back into one; a null value, which
     * it passes on when there is no info, prints as nothing.
     */
    private static String describe(String value) {
        if (value == null) {
            return "";
        }
        return describe((ThirdAdReportInfo) JsonMapper.fromJson(value, ThirdAdReportInfo.class));
    }

    private static String describe(ThirdAdReportInfo info) {
        // Appends the mediation, format, network and cpm in brackets, or nothing for a null info.
        return info == null ? "" : " [" + info.mediation + " " + info.adFormat + " " + info.networkName + " cpm " + info.cpm + "]";
    }

    private final ITpAdListener moduleListener = new ITpAdListener() {
        @Override
        public void OnAdGroupLoadStart(String groupName, String moduleName) {
            print("module load start: " + moduleName);
        }

        @Override
        public void OnAdLoad(String groupName, String adKey, String value) {
            print("module loaded: " + groupName + "/" + adKey + describe(value));
            // Shown once the loads already under way have settled.
            handler.post(() -> {
                print("module best price: " + module.getMaxPrice());
                // Each OnAdLoad posts its own Show, so a module with two ads that load gets two
                // Show calls.
                module.Show(ExampleActivity.this, container);
            });
        }

        @Override
        public void OnAdFail(String groupName, String moduleName, String errorMsg) {
            print("module failed: " + moduleName + " " + errorMsg);
        }

        @Override
        public void OnAdImpression(String groupName, String adKey, String value) {
            print("module impression: " + groupName + "/" + adKey + describe(value));
        }

        @Override
        public void OnAdImpressionFaild(String groupName, String adKey, String value, String cause) {
            print("module impression failed: " + adKey + " " + cause);
        }

        @Override
        public void OnAdClick(String groupName, String adKey, String value) {
            print("module click: " + adKey);
        }

        @Override
        public void OnAdClose(String groupName, String adKey, String value, boolean rewarded) {
            print("module closed: " + groupName + "/" + adKey + " rewarded " + rewarded);
            // The banner therefore loads only after a module ad has shown and closed; a failed
            // module never reaches it.
            loadBanner();
        }

        @Override
        public void OnReward(String groupName, String adKey, String value) {
            print("module reward: " + groupName + "/" + adKey + describe(value));
        }
    };

    private final IAdListener bannerListener = new IAdListener() {
        @Override
        public void OnAdGroupLoadStart(String adKey) {
            print("banner load start: " + adKey);
        }

        @Override
        public void OnAdLoad(String adKey, ThirdAdReportInfo info) {
            print("banner loaded: " + adKey + describe(info));
            // Shown through the same model that loaded it, under the same adKey and group key
            // banner.
            AdManager.getModel(config.banner.lib, TpAdType.Banner).ShowAD(ExampleActivity.this, adKey, "banner", container);
        }

        @Override
        public void OnAdFail(String adKey, String errorMsg) {
            print("banner failed: " + adKey + " " + errorMsg);
        }

        @Override
        public void OnAdImpression(String adKey, ThirdAdReportInfo info) {
            print("banner impression: " + adKey + describe(info));
            // The user closes the banner once it has been seen.
            handler.post(() -> AdManager.getModel(config.banner.lib, TpAdType.Banner).CloseAD(adKey, "banner"));
        }

        @Override
        public void OnAdImpressionFaild(String adKey, ThirdAdReportInfo info, String cause) {
            print("banner impression failed: " + adKey + " " + cause);
        }

        @Override
        public void OnAdClick(String adKey, ThirdAdReportInfo info) {
            print("banner click: " + adKey);
        }

        @Override
        public void OnAdClose(String adKey, ThirdAdReportInfo info, boolean rewarded) {
            print("banner closed: " + adKey + describe(info));
        }

        @Override
        public void OnReward(String adKey, ThirdAdReportInfo info) {
            print("banner reward: " + adKey);
        }
    };
}
