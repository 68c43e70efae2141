/*
 * HTTP helpers built on one shared OkHttpClient. post and get build a request and pass it to
 * execute. execute runs the blocking call on a background pool, then hands the success flag and
 * text to the callback through onSuccess.
 */
package tp.ad.kwai.utils;

import com.blankj.utilcode.util.ThreadUtils;

import java.nio.charset.StandardCharsets;

import app.util.AesUtils;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.nexage.sourcekit.util.SourceKitLogger;

import t.sdk.tp.tool.ProguardKeep;

public class NetworkUtils {

    public static OkHttpClient getHttpClient() {
        return httpClient;
    }

    public static OkHttpClient httpClient = new OkHttpClient();

    public interface ResAction {
        public void Invoke(boolean success, String inJson);
    }

    /**
     * Carries the outcome out of the background task. text holds the body on success, otherwise
     * the HTTP status message or the exception message.
     */
    public static class HttpResult implements ProguardKeep {
        public boolean success;
        public String text;
    }

    public static void post(String url, String inJson, boolean enable_encrypt, String token, ResAction action) {
        SourceKitLogger.d("TAG", String.format("Http Post: \nurl:%s\npostJson:%s", url, inJson));

        // Encryption replaces the JSON before it is sent, while the log line above shows the plain
        // JSON.
        if (enable_encrypt) {
            inJson = AesUtils.encrypt(inJson);
        }

        MediaType JSON = MediaType.Companion.parse("application/json; charset=utf-8");

        var body = RequestBody.Companion.create(inJson.getBytes(StandardCharsets.UTF_8), JSON);
        var request = new Request.Builder().url(url).post(body).addHeader("token", token!=null?token:"").build();

        execute(request, action);
    }

    public static void get(String url, ResAction action) {
        var request = new Request.Builder().url(url).build();
        execute(request, action);
    }

    public static void execute(Request request, ResAction action) {
        ThreadUtils.executeByCpu(new ThreadUtils.SimpleTask<HttpResult>() {
            @Override
            public HttpResult doInBackground() {
                var res = new HttpResult();
                // try-with-resources closes the response. Exceptions are caught, so doInBackground
                // still returns a result: success stays false and text holds the exception
                // message.
                try (Response response = getHttpClient().newCall(request).execute()) {
                    // The assignment inside the condition records the status check. For example, a
                    // 404 gives success false and the status message as text.
                    if (res.success = response.isSuccessful()) {
                        res.text = response.body().string();
                    } else {
                        res.text = response.message();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    res.text = e.getMessage();
                }

                SourceKitLogger.d("NetworkUtils", String.format("Http Resp: \nurl:%s\nsuccess:%s\nresult:%s", request.url(), res.success, res.text));
                return res;
            }

            @Override
            public void onSuccess(HttpResult result) {
                action.Invoke(result.success, result.text);
            }
        });
    }
}
