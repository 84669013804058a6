// Stand-in for the TopOn SDK: completion callback of ATSDK.init.
package com.anythink.core.api;

public interface ATSDKInitListener {
    void onSuccess();

    void onFail(String errorMsg);
}
