package t.sdk.tp.logic.model;

/**
 * The ad networks. A key "Lib@adUnitId" names one by its name; a bare key is TopOn.
 */
public enum AdLibType {
    TopOn(1),
    Max(2),
    LevelPlay(3),
    Kwai(4);

    private final int value;

    AdLibType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
