/*
 * Each request_data call runs on a thread of its own: IMAGE_REGIST uploads the bytes behind a
 * content Uri, and any other request posts a form query to the server URL plus the request name.
 * The reply is then posted to the main thread. Replies arrive in completion order, not call order,
 * so the listener tells them apart by request name and info. server_url, with_app_id and read are
 * shared with PalletImageData.
 */
package jp.gartador.oakhair.network.accessor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.gartador.oakhair.R;

/**
 * Sends one request to the shop's server off the main thread and hands the XML reply (null on
 * failure) back to the listener on the main thread, with the request's TAG and info.
 */
public class NetworkClient {

    private static final String TAG = "NetworkClient";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 20000;

    private final Context context;
    private OnNetworkCallbackListener listener;

    public interface OnNetworkCallbackListener {
        void setData(String TAG, String data, String info);
    }

    public NetworkClient(Context context) {
        // Keeps the application context, not the caller's, for the whole life of the client.
        this.context = context.getApplicationContext();
    }

    public void setOnNetworkCallbackListener(OnNetworkCallbackListener listener) {
        this.listener = listener;
    }

    /**
     * params is the query the request sends (the app id is added when it lacks one); for
     * IMAGE_REGIST it is the content Uri of the image to upload.
     */
    public void request_data(final String request, final Context ctx, final String params, final String info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String data = null;
                try {
                    // The request name alone chooses between the upload and a form post.
                    if (request.equals("IMAGE_REGIST")) {
                        data = upload(ctx, params);
                    } else {
                        data = post(request, params);
                    }
                } catch (Exception e) {
                    Log.d(TAG, request + " failed: " + e);
                }
                final String reply = data;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Read on the main thread when the reply arrives; with no listener set,
                        // the reply is dropped.
                        if (listener != null) {
                            listener.setData(request, reply, info);
                        }
                    }
                });
            }
        }).start();
    }

    // サーバーのURL
    static String server_url(Context context, String request) {
        // The request name is appended directly to the configured server URL.
        return context.getString(R.string.server_url) + request;
    }

    // アプリIDの付与
    static String with_app_id(Context context, String params) {
        // "id=5" becomes "id=5&apps_id=" plus the app id; null becomes just "&apps_id=..."; a
        // query already containing "apps_id=" is returned unchanged.
        String query = (params == null) ? "" : params;
        if (!query.contains("apps_id=")) {
            query = query + "&apps_id=" + context.getString(R.string.pallet_app_id);
        }
        return query;
    }

    private String post(String request, String params) throws IOException {
        byte[] body = with_app_id(context, params).getBytes("UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(server_url(context, request)).openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        return send(con, body);
    }

    // 画像の転送
    private String upload(Context ctx, String uri) throws IOException {
        // With no Uri, an empty body is still sent.
        byte[] body = new byte[0];
        if (uri != null && !uri.isEmpty()) {
            InputStream in = ctx.getContentResolver().openInputStream(Uri.parse(uri));
            body = read(in);
        }
        // substring(1) drops the leading "&" that with_app_id gives for a null query, leaving
        // "?apps_id=...".
        String url = server_url(context, "IMAGE_REGIST") + "?" + with_app_id(context, null).substring(1);
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setRequestMethod("POST");
        con.setRequestProperty("Content-Type", "application/octet-stream");
        return send(con, body);
    }

    private String send(HttpURLConnection con, byte[] body) throws IOException {
        try {
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setDoOutput(true);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
            // Any status but 200 yields null, which the listener receives as a failed request.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return new String(read(con.getInputStream()), "UTF-8");
        } finally {
            // Runs on success, on a non-200 status and on exceptions alike.
            con.disconnect();
        }
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        // Closes the stream it was given, so callers do not close it themselves.
        in.close();
        return bytes.toByteArray();
    }
}
