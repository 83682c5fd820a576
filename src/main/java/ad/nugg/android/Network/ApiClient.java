/*
 * Sends one synchronous GET with OkHttp and passes the response or the IOException to an optional
 * listener.
 */
package ad.nugg.android.Network;

import android.os.Build;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class ApiClient {
    //region  callback interface
    public interface ApiClientListener {
        void onResponse(Response response);

        void onError(Exception e);
    }
    //endregion
    //region Fields
    private ApiClientListener listener;
    //endregion
    //region Constructors
    public ApiClient(ApiClientListener listener) {
        this.listener = listener;
    }
    //endregion
    //region Methods
    public void send(String url) {
        OkHttpClient client = new OkHttpClient();

        // User-Agent carries only the platform API level, for example "23".
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", Integer.toString(Build.VERSION.SDK_INT))
                .header("Cache-Control", "no-cache")
                .header("nuggad-android-sdk-version", "3.0.0")
                .header("Device", Build.MODEL)
                .build();

        try {
            // execute() blocks the calling thread, so send must be called off the main thread;
            // FCTask calls it from doInBackground.
            Response response = client.newCall(request).execute();

            // When a listener exists it takes over the response and its body; with no listener the
            // body is closed here so the connection is released.
            if (this.listener != null)
                this.listener.onResponse(response);
            else
                response.body().close();
        } catch (IOException e) {
            // Only IOException is caught; the listener hears of it before the trace is printed.
            if (this.listener != null)
                this.listener.onError(e);

            e.printStackTrace();
        }
    }
    //endregion
}
