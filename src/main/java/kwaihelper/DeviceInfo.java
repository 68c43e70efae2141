/*
 * Reads device details: the default locale's country, the SIM's country, and, off the main thread,
 * the Google advertising id.
 */
package kwaihelper;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.Locale;

import tp.ad.kwai.api.Callback.TpAction;

public class DeviceInfo {
    public static String getLocaleCountry() {
        // May be an empty string when the default locale has no country.
        return Locale.getDefault().getCountry();
    }

    public static String getSimCountry() {
        TelephonyManager manager = (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        // A null TelephonyManager gives an empty string. getSimCountryIso itself can also be
        // empty, for example with no SIM.
        return manager != null ? manager.getSimCountryIso() : "";
    }

    /**
     * Reads the advertising id off the main thread and hands it back on it; an empty id when the
     * device can't give one.
     */
    public static void fetchGaid(TpAction.Action<String> action) {
        // getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs as an
        // IO task.
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() {
                try {
                    String id = AdvertisingIdClient.getAdvertisingIdInfo(Utils.getApp()).getId();
                    return id != null ? id : "";
                } catch (Exception e) {
                    return "";
                }
            }

            @Override
            public void onSuccess(String gaid) {
                // ThreadUtils delivers onSuccess on the main thread, so the action runs there.
                action.Invoke(gaid);
            }
        });
    }
}
