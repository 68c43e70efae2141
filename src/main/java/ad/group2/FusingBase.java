/*
 * Checks and stores the usage counters that can stop an ad slot from loading ("fusing"). Clicks,
 * impressions and summed cpm are stored in UserPrefs under keys built from adKey, and isFusing
 * compares them, the seconds since startTime and a per-slot minimum count against a FusingConfig.
 * The config comes from the given FusingInfo, or from defaults for any part it leaves out, and has
 * one set of limits for normal use and one for when a VPN is in use.
 */
package ad.group2;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.JsonUtils;

import app.prefs.UserPrefs;
import app.util.CommonUtil;
import app.util.LogUtil;

import t.device.api.Helper;
import t.sdk.tp.logic.model.ADConstant;
import t.sdk.tp.logic.model.FusingConfig;
import t.sdk.tp.logic.model.FusingInfo;

public class FusingBase {
    /**
     * Zero until a subclass sets it, so getElapsedSeconds is then the whole epoch time in seconds
     * and the show-time check passes.
     */
    protected long startTime;
    /**
     * Suffix for every stored counter key, so each slot and group pair keeps its own counts.
     */
    private String adKey;
    private FusingInfo fusingInfo;

    private String slotName;

    public FusingBase(FusingInfo fusingInfo,
                      String slot,
                      String key) {
        this.slotName = slot;

        if (fusingInfo != null)
            LogUtil.debug("Fusing Init " + key + ":\n" + JsonUtils.formatJson(GsonUtils.toJson(fusingInfo)));
        else
            LogUtil.debug("Fusing Init " + key + " use default config");

        this.fusingInfo = fusingInfo;
        this.adKey = key;
    }

    /**
     * Example: a stored sum of 0.5 and cpm 0.2 store 0.7.
     */
    protected void recordPrice(double cpm) {
        UserPrefs.putAndSave("KEY_PRICE_CNT_" + adKey, getPriceSum() + cpm);
    }

    protected void recordClick() {
        int cnt = getClickCount();
        cnt++;

        UserPrefs.putAndSave("KEY_CLICK_CNT_" + adKey, cnt);
    }

    protected int getCapCount() {
        return UserPrefs.consumeDailyValue("KEY_CAP_CNT_" + adKey, 0);
    }

    /**
     * Any single check is enough: with config.click 3, a third click makes isClickBan true and
     * blocks loading.
     */
    protected boolean isFusing() {
        FusingConfig config = getFusingConfig();

        // Check Click count
        boolean isClickBan = getClickCount() >= config.click;
        // Check Cap Count
        boolean isCapBan = getCapCount() >= config.cap;
        // Check Show time
        boolean isShowTimeBan = getElapsedSeconds() < config.timeDt;
        // Check Current price Count
        boolean isPriceBan = getPriceSum() >= config.price;
        // Check current threshold count
        boolean isMinCapBan = getThresholdCount() < config.threshold;

        boolean isFusing = isCapBan || isClickBan || isShowTimeBan || isPriceBan || isMinCapBan;

        LogUtil.debug("AdGroup[" + adKey + "]: CheckFusing: " + "\n" +
                "isClickBan:" + isClickBan + "(" + getClickCount() + "-" + config.click + ")\n" +
                "isCapBan:" + isCapBan + "(" + getCapCount() + "-" + config.cap + ")\n" +
                "isShowTimeBan:" + isShowTimeBan + "(" + CommonUtil.formatPrice(getElapsedSeconds()) + "-" + config.timeDt + ")\n" +
                "isPriceBan:" + isPriceBan + "(" + CommonUtil.formatPrice(getPriceSum()) + "-" + config.price + ")" + "\n" +
                "isMinCapBan:" + isMinCapBan + "(" + getThresholdCount() + "-" + config.threshold + ")"
        );

        return isFusing;
    }

    protected int getClickCount() {
        return UserPrefs.consumeDailyValue("KEY_CLICK_CNT_" + adKey, 0);
    }

    protected int getThresholdCount() {
        return UserPrefs.getMinCap(this.slotName);
    }

    protected double getPriceSum() {
        return UserPrefs.consumeDailyValue("KEY_PRICE_CNT_" + adKey, 0.0);
    }

    /**
     * Each of normal and crazy is replaced on its own, so a FusingInfo with only normal set still
     * uses the default crazy limits.
     */
    protected FusingConfig getFusingConfig() {
        FusingConfig normal = ADConstant.getDefaultFusingInfo().normal;
        FusingConfig crazy = ADConstant.getDefaultFusingInfo().crazy;

        if (fusingInfo != null) {
            if (fusingInfo.normal != null) normal = fusingInfo.normal;
            if (fusingInfo.crazy != null) crazy = fusingInfo.crazy;
        }

        return Helper.isVpnUsed() ? crazy : normal;
    }

    /**
     * Example: with config.timeDt 30 and a close 12 seconds ago this gives 12.0, and isFusing
     * reports a show-time ban.
     */
    protected float getElapsedSeconds() {
        return (System.currentTimeMillis() - startTime) / 1000F;
    }

    protected void recordCap() {
        int cap = getCapCount();
        cap++;

        UserPrefs.putAndSave("KEY_CAP_CNT_" + adKey, cap);
    }
}
