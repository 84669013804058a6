/*
 * Static helpers: string emptiness checks, decimal formatting fixed to Locale.US so the separator
 * is always a dot, and random UUID keys.
 */
package com.chartboost.heliumsdk.impl;

import java.util.Locale;
import java.util.UUID;

public abstract class AdUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Unlike isEmpty, whitespace only also counts as invalid.
     */
    public static boolean isInvalidAppId(String appId) {
        return appId == null || appId.trim().isEmpty();
    }

    public static String formatNumber(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * Four decimals: formatPrice(0.5) gives "0.5000".
     */
    public static String formatPrice(double price) {
        return String.format(Locale.US, "%.4f", price);
    }

    public static String formatRevenue(double revenue) {
        return String.format(Locale.US, "%.6f", revenue);
    }

    /**
     * A fresh unique key, such as the one each load stores its custom data under.
     */
    public static String generateId() {
        return UUID.randomUUID().toString();
    }
}
