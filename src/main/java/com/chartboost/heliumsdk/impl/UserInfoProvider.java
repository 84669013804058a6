package com.chartboost.heliumsdk.impl;

/**
 * The app's user id, which the app sets; empty until then.
 */
public class UserInfoProvider {
    private static final UserInfoProvider instance = new UserInfoProvider();

    public static UserInfoProvider getInstance() {
        return instance;
    }

    public String userId = "";
}
