/*
 * Checks how AdLoaderAdapter splits a key and what each of the four networks' report builders
 * gives for a null ad info. A key of the form Network@id picks the library from the text before
 * the @ and uses the rest as placement id, as with Max@unit-1. A key with no @ is taken whole as a
 * TopOn placement id.
 */
package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ad.bigcard.MaxAdReportFactory;
import ad.interstitial.AdReportMapper;
import ad.report.AdReportHelper;
import kwai.adapter.KwaiReportFactory;

import org.junit.Test;

import t.sdk.api.SdkTestBase;
import t.sdk.api.ThirdAdReportInfo;
import t.sdk.tp.logic.model.AdLibType;
import t.sdk.tp.logic.model.TpAdType;

public class KeyAndReportTest extends SdkTestBase {
    @Test
    public void keyNamesItsNetworkOrIsABareTopOnId() {
        AdLoaderAdapter max = new AdLoaderAdapter("Max@unit-1", TpAdType.Banner, null);
        assertEquals(AdLibType.Max, max.libType);
        assertEquals("unit-1", max.placementId);
        AdLoaderAdapter kwai = new AdLoaderAdapter("Kwai@k1", TpAdType.Reward, null);
        assertEquals(AdLibType.Kwai, kwai.libType);
        // b62f1 has no network prefix, so it counts as TopOn with the whole key as placement id.
        AdLoaderAdapter topOn = new AdLoaderAdapter("b62f1", TpAdType.Banner, null);
        assertEquals(AdLibType.TopOn, topOn.libType);
        assertEquals("b62f1", topOn.placementId);
    }

    @Test
    public void reportsWithoutAdInfoCarryOnlyTheirNetwork() {
        // reports[i] is checked against libs[i], so both arrays must list the networks in the same
        // order.
        ThirdAdReportInfo[] reports = {MaxAdReportFactory.createReport(null), AdReportMapper.toReportInfo(null),
                AdReportHelper.createReportInfo(null, TpAdType.Reward, "c"), KwaiReportFactory.create(null, TpAdType.Reward, "c")};
        AdLibType[] libs = {AdLibType.Max, AdLibType.TopOn, AdLibType.LevelPlay, AdLibType.Kwai};
        for (int i = 0; i < reports.length; i++) {
            assertEquals(libs[i].name(), reports[i].mediation);
            assertEquals(libs[i].getValue(), reports[i].vl_mediation);
            // With no ad info, cpm is 0 and revenue stays null. mediation is the enum name, and
            // vl_mediation is its getValue().
            assertEquals(0, reports[i].cpm, 0);
            assertNull(reports[i].revenue);
        }
    }
}
