package t.sdk.tp.ad;

/**
 * The game's callback from TpApi.Init.
 */
public interface InitListener {
    void OnInited(boolean success);
}
