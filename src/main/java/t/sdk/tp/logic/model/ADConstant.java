package t.sdk.tp.logic.model;

public class ADConstant {
    public static AdLibType getLibType(String name) {
        return AdLibType.valueOf(name);
    }

    /**
     * Limits for groups the config gives none: they never trip on their own.
     */
    public static FusingInfo getDefaultFusingInfo() {
        FusingInfo info = new FusingInfo();
        info.normal = unlimited();
        info.crazy = unlimited();
        return info;
    }

    private static FusingConfig unlimited() {
        FusingConfig config = new FusingConfig();
        config.click = Integer.MAX_VALUE;
        config.cap = Integer.MAX_VALUE;
        config.price = Double.MAX_VALUE;
        return config;
    }
}
