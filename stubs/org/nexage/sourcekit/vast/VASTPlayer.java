// Stand-in for the VAST video player (a renderer; not served here). It keeps the ad of the bid
// response and plays it as a video watched to its end and closed: OnAdShow at once, then after
// watchMillis OnAdReward and OnAdClose, on the main looper. tap() stands for a tap on the video.
package org.nexage.sourcekit.vast;

import android.os.Handler;
import android.os.Looper;

import tp.ad.kwai.model.AdFormat;
import tp.ad.kwai.model.AdResponse;
import tp.ad.kwai.model.KwaiAdInfo;
import tp.ad.kwai.model.iAdModel;

public class VASTPlayer {
    /** The ad shown last, for the example and tests to tap on. */
    public static VASTPlayer lastShown;
    public static long watchMillis = 1000;

    public boolean isReady;
    private final String pid;
    private final iAdModel model;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private KwaiAdInfo adInfo;

    public VASTPlayer(String pid, iAdModel model) {
        this.pid = pid;
        this.model = model;
    }

    public KwaiAdInfo GetAdInfo() {
        return adInfo;
    }

    public void loadVideoWithData(AdFormat format, AdResponse response) {
        adInfo = KwaiAdInfo.Create(pid, format, response);
        isReady = true;
        model.OnAdLoaded(pid);
    }

    public void play() {
        isReady = false;
        lastShown = this;
        model.OnAdShow(pid);
        handler.postDelayed(() -> {
            model.OnAdReward(pid);
            model.OnAdClose(pid);
        }, watchMillis);
    }

    public void tap() {
        model.OnAdClick(pid);
    }
}
