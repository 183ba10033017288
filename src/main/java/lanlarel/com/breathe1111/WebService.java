package lanlarel.com.breathe1111;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Blocking HTTP calls to the app's backend; callers stay off the main thread.
 */
public class WebService {

    /**
     * One shared client, so every call reuses its connection pool.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static Response doHttpGet(String url) throws IOException {
        Request request = new Request.Builder()
                .url(url)
                .build();
        // Blocks until the response arrives; an error status returns normally, and only I/O
        // failures throw.
        return client.newCall(request).execute();
    }
}
