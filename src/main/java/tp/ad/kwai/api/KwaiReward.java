/*
 * Singleton that loads and shows rewarded video ads keyed by placement id. LoadAd registers a
 * fresh player and listener for the id, requests an ad, parses the JSON reply and hands it to the
 * player. The iAdModel callbacks forward each event to that id's listener, with ad info read from
 * the player. Both maps are shared state keyed by pid. Destroy removes only the player, so the
 * listener stays registered for later events.
 */
package tp.ad.kwai.api;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.StringUtils;

import java.util.HashMap;

import kwaiapi.KwaiAdRequester;

import org.nexage.sourcekit.vast.VASTPlayer;

import tp.ad.kwai.model.ADError;
import tp.ad.kwai.model.ADListener;
import tp.ad.kwai.model.AdFormat;
import tp.ad.kwai.model.AdResponse;
import tp.ad.kwai.model.KwaiAdInfo;
import tp.ad.kwai.model.iAdModel;

public class KwaiReward implements iAdModel {
    private static final KwaiReward ourInstance = new KwaiReward();
    private static final String TAG = KwaiReward.class.getSimpleName();

    /**
     * Holds one player per pid, replaced on every LoadAd, so a second load for the same pid drops
     * the earlier player.
     */
    private HashMap<String, VASTPlayer> AdPlayerMap = new HashMap<>();
    private HashMap<String, ADListener> AdListenerMap = new HashMap<>();

    /**
     * Returns null when the pid has no player, for example after OnAdClose has destroyed it.
     */
    private KwaiAdInfo CreateAdInfo(String pid) {
        if (AdPlayerMap.containsKey(pid)) {
            var player = AdPlayerMap.get(pid);
            if (player != null)
                return player.GetAdInfo();
        }
        return null;
    }

    /**
     * Overwrites any earlier player and listener for the pid. The new player receives this
     * instance, which implements iAdModel.
     */
    private void SetListener(String pid, ADListener listener) {
        if (AdPlayerMap == null)
            AdPlayerMap = new HashMap<>();

        if (AdListenerMap == null)
            AdListenerMap = new HashMap<>();

        VASTPlayer player = new VASTPlayer(pid, this);
        AdPlayerMap.put(pid, player);
        AdListenerMap.put(pid, listener);
    }

    public static KwaiReward getInstance() {
        return ourInstance;
    }

    /**
     * Clears the ready flag before removing the player, so any code still holding the player sees
     * it as not ready.
     */
    public void Destroy(String pid) {
        if (AdPlayerMap.containsKey(pid)) {
            var player = AdPlayerMap.get(pid);
            if (player != null) {
                player.isReady = false;
            }
        }

        AdPlayerMap.remove(pid);
    }

    public boolean IsReady(String pid) {
        if (AdPlayerMap.containsKey(pid)) {
            var player = AdPlayerMap.get(pid);
            return player.isReady;
        }
        return false;
    }

    public void LoadAd(String pid, ADListener listener) {
        this.SetListener(pid, listener);
        if (!AdPlayerMap.containsKey(pid)) return;

        // Failures map to codes. 204 means the request failed or returned empty text, with the
        // text or a no-fill message. 206 means the text could not be parsed into an AdResponse.
        // 205 means the pid's player was removed before the reply arrived.
        KwaiAdRequester.requestAd(pid, 1, (success, inJson) -> {
            ADError err = null;
            if (!success || TextUtils.isEmpty(inJson)) {
                err = new ADError(204, StringUtils.isEmpty(inJson) ? "No Ad Filed" : inJson);
            } else {
                AdResponse responseModel = null;
                try {
                    responseModel = GsonUtils.fromJson(inJson, AdResponse.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (responseModel != null) {
                    var player = AdPlayerMap.get(pid);
                    if (player != null) {
                        // On success the method returns here and fires no callback itself; only
                        // the failure paths reach OnAdLoadFailed.
                        player.loadVideoWithData(AdFormat.REWARD, responseModel);
                        return;
                    }

                    err = new ADError(205, "adPlayer is null");
                } else {
                    err = new ADError(206, "adJson is not json");
                }
            }

            OnAdLoadFailed(pid, err);
        });
    }

    @Override
    public void OnAdClick(String pid) {
        if (AdListenerMap.containsKey(pid)) {
            AdListenerMap.get(pid).OnAdClick(pid, CreateAdInfo(pid));
        }
    }

    @Override
    public void OnAdClose(String pid) {
        if (AdListenerMap.containsKey(pid)) {
            // Reads the ad info before Destroy removes the player, because CreateAdInfo would
            // return null afterwards.
            var adInfo = CreateAdInfo(pid);
            Destroy(pid);
            AdListenerMap.get(pid).OnAdClose(pid, adInfo);
        }
    }

    @Override
    public void OnAdLoadFailed(String pid, ADError error) {
        if (AdListenerMap.containsKey(pid)) {
            AdListenerMap.get(pid).OnAdLoadFailed(pid, error);
        }
    }

    @Override
    public void OnAdLoaded(String pid) {
        if (AdListenerMap.containsKey(pid)) {
            AdListenerMap.get(pid).OnAdLoaded(pid, CreateAdInfo(pid));
        }
    }

    @Override
    public void OnAdReward(String pid) {
        if (AdListenerMap.containsKey(pid)) {
            AdListenerMap.get(pid).OnAdReward(pid, CreateAdInfo(pid));
        }
    }

    @Override
    public void OnAdShow(String pid) {
        if (AdListenerMap.containsKey(pid)) {
            var listener = AdListenerMap.get(pid);
            if (listener != null) {
                listener.OnAdShow(pid, CreateAdInfo(pid));
            }
        }
    }

    @Override
    public void OnAdShowFailed(String pid, ADError error) {
        if (AdListenerMap.containsKey(pid)) {
            AdListenerMap.get(pid).OnAdShowFailed(pid, CreateAdInfo(pid), error);
        }
    }

    /**
     * Does nothing when the pid has no player; readiness is not checked here.
     */
    public void ShowAd(String pid) {
        if (AdPlayerMap.containsKey(pid)) {
            var player = AdPlayerMap.get(pid);
            if (player != null) {
                player.play();
            }
        }
    }
}
