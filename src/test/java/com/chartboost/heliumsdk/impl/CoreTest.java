/*
 * Checks two round trips: AesCrypto must turn a string into different text and back again, and
 * JsonMapper must carry a ThirdAdReportInfo's mediation, ad unit, price and firm id through JSON
 * and back.
 */
package com.chartboost.heliumsdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    @Test
    public void aesRoundTripsAndRefusesForeignText() {
        String secret = AesCrypto.encrypt("user-42:kwai");
        assertNotEquals("user-42:kwai", secret);
        assertEquals("user-42:kwai", AesCrypto.decrypt(secret));
        // Text that encrypt did not produce must decrypt to null rather than throw.
        assertNull(AesCrypto.decrypt("bm90IGVuY3J5cHRlZA=="));
    }

    @Test
    public void reportInfoRoundTripsThroughJson() {
        ThirdAdReportInfo info = new ThirdAdReportInfo(AdLibType.Kwai);
        info.adUnitId = "k1";
        info.cpm = 1.8;
        info.network_firm_id = 7;
        // Each field set above is checked after the round trip, and the double is compared with a
        // tolerance because it passes through text.
        ThirdAdReportInfo back = (ThirdAdReportInfo) JsonMapper.fromJson(JsonMapper.toJson(info), ThirdAdReportInfo.class);
        assertEquals(AdLibType.Kwai, back.mediation);
        assertEquals("k1", back.adUnitId);
        assertEquals(1.8, back.cpm, 1e-9);
        assertEquals(7, back.network_firm_id);
    }

}
