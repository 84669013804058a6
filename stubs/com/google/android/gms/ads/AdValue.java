// Stand-in for the Google Mobile Ads SDK: the value an ad paid, in micros of a currency unit.
package com.google.android.gms.ads;

public class AdValue {
    private final long valueMicros;

    public AdValue(long valueMicros) {
        this.valueMicros = valueMicros;
    }

    @Override
    public String toString() {
        return "AdValue{valueMicros=" + valueMicros + "}";
    }
}
