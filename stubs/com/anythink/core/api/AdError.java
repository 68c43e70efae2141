// Stand-in for the TopOn (AnyThink) SDK (not served here): a load error (e.g. no fill, code "4001").
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String desc;
    private final String platformCode;
    private final String platformMSG;

    public AdError(String code, String desc, String platformCode, String platformMSG) {
        this.code = code;
        this.desc = desc;
        this.platformCode = platformCode;
        this.platformMSG = platformMSG;
    }

    public String getDesc() {
        return desc;
    }

    public String getCode() {
        return code;
    }

    public String getPlatformCode() {
        return platformCode;
    }

    public String getPlatformMSG() {
        return platformMSG;
    }

    @Override
    public String toString() {
        return "AdError{code=" + code + ", desc=" + desc + ", platformCode=" + platformCode
                + ", platformMSG=" + platformMSG + "}";
    }
}
