/*
 * doInBackground runs on AsyncTask's worker thread, and onPostExecute delivers the result on the
 * main thread. The source string decides the path. An empty or null source gives null, a string
 * without an http or https prefix is decoded as a file, and anything else is downloaded over
 * HttpURLConnection and decoded from the stream.
 */
package mree.cloud.music.player.app.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads an image from an http(s) URL or a file path in the background and hands it to the
 * callback on the main thread (null when there is none or it cannot be read).
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    public interface Callback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private static final String TAG = ImageLoadTask.class.getSimpleName();
    private final String source;
    private final Callback callback;

    public ImageLoadTask(String source, Callback callback) {
        this.source = source;
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        if (TextUtils.isEmpty(source)) {
            return null;
        }
        // Only these two prefixes count as URLs; every other string is read as a file path.
        if (!source.startsWith("http://") && !source.startsWith("https://")) {
            return BitmapFactory.decodeFile(source);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
            // The stream is closed before the connection is disconnected. Any exception while
            // connecting, reading or decoding is logged and gives a null bitmap.
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // This is also called with null, so the callback has to handle a missing image.
        callback.onBitmapLoaded(bitmap);
    }
}
