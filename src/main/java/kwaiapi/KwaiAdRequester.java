package kwaiapi;

import tp.ad.kwai.api.KwaiSDK;
import tp.ad.kwai.server.PostInfo;
import tp.ad.kwai.utils.NetworkUtils;

/**
 * Asks Kwai's ad server for an ad.
 */
public class KwaiAdRequester {
    /**
     * The ad server's address. None is built in: the app sets it.
     */
    public static String serverUrl;

    public static void requestAd(String pid, int reward, NetworkUtils.ResAction action) {
        NetworkUtils.post(serverUrl, PostInfo.Create(pid, reward).toString(), true, KwaiSDK.getInstance().token, action);
    }
}
