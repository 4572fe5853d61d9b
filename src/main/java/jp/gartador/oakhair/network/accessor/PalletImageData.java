/*
 * Each request_data call works on a thread of its own. It looks the image up in the memory cache,
 * then in the disk cache, and only then requests IMAGE_REQUEST from the server. An XML reply is
 * parsed as maintenance status; any other body is decoded as a bitmap and written to the disk
 * cache. A bitmap found at any stage also goes into the memory cache. The result is then posted to
 * the listener on the main thread.
 */
package jp.gartador.oakhair.network.accessor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import jp.gartador.oakhair.common.cache.DiskCache;
import jp.gartador.oakhair.common.cache.MemoryCache;
import jp.gartador.oakhair.data.MaintenanceData;

/**
 * Fetches an image of the shop's server by its id ("id=N") off the main thread and hands the
 * bitmap (null on failure) and the caller's info back on the main thread; the info is
 * "maintenance" while the server is in maintenance. Fetched images are cached.
 */
public class PalletImageData {

    private static final String TAG = "PalletImageData";

    private final DiskCache disk_cache;
    private OnPalletImageDataCallbackListener listener;

    public interface OnPalletImageDataCallbackListener {
        void img_callback(Bitmap bmp, String info);
    }

    public PalletImageData(Context context) {
        disk_cache = new DiskCache(context);
    }

    public void setOnPalletImageDataCallbackListener(OnPalletImageDataCallbackListener listener) {
        this.listener = listener;
    }

    public void request_data(final Context ctx, final String params, final String info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = info;
                // The key keeps only the digits of params, so "id=42" becomes "image_42".
                String key = "image_" + params.replaceAll("[^0-9]", "");
                Bitmap bmp = MemoryCache.get(key);
                try {
                    if (bmp == null) {
                        bmp = disk_cache.get(key);
                    }
                    if (bmp == null) {
                        String url = NetworkClient.server_url(ctx, "IMAGE_REQUEST") + "?"
                                + NetworkClient.with_app_id(ctx, params);
                        // Sent as a plain GET, with the query in the URL.
                        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                        if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            byte[] body = NetworkClient.read(con.getInputStream());
                            String type = con.getContentType();
                            // An XML reply carries the server's status rather than an image, so no
                            // bitmap results from it.
                            if (type != null && type.contains("xml")) {
                                MaintenanceData maintenance = new MaintenanceData();
                                maintenance.Parse(new String(body, "UTF-8"));
                                if (maintenance.getMaintenance_flg()) {
                                    // Replaces the caller's info; the bitmap stays null.
                                    result = "maintenance";
                                }
                            } else {
                                // decodeByteArray gives null for data it cannot decode, and then
                                // nothing is cached.
                                bmp = BitmapFactory.decodeByteArray(body, 0, body.length);
                                if (bmp != null) {
                                    disk_cache.put(key, bmp);
                                }
                            }
                        }
                        con.disconnect();
                    }
                    if (bmp != null) {
                        // A disk cache hit is also copied into memory, so the next request skips
                        // the disk.
                        MemoryCache.put(key, bmp);
                    }
                } catch (Exception e) {
                    // After a failure the listener still gets a call, with whatever bitmap was
                    // found before it (often null) and the original info.
                    Log.d(TAG, "image " + params + " failed: " + e);
                }
                final Bitmap image = bmp;
                final String reply = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.img_callback(image, reply);
                        }
                    }
                });
            }
        }).start();
    }
}
