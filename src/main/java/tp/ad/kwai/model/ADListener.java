package tp.ad.kwai.model;

/**
 * Ad lifecycle callbacks keyed by pid. Every event except a load failure also carries the ad's
 * info, and both failure events carry an ADError.
 */
public interface ADListener {
    void OnAdLoaded(String pid, KwaiAdInfo adInfo);
    void OnAdLoadFailed(String pid, ADError error);
    void OnAdShow(String pid, KwaiAdInfo adInfo);
    void OnAdClick(String pid, KwaiAdInfo adInfo);
    void OnAdShowFailed(String pid, KwaiAdInfo adInfo, ADError error);
    void OnAdClose(String pid, KwaiAdInfo adInfo);
    void OnAdReward(String pid, KwaiAdInfo adInfo);
}
