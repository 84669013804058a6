// Stand-in for the IronSource LevelPlay SDK: init completion callback.
package com.ironsource.mediationsdk.sdk;

public interface InitListener {
    void onInitComplete();
}
