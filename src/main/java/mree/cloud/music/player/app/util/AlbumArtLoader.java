/*
 * Picks one cover source for a song and shows it. getCoverSources tries, in order, a web
 * thumbnail, a thumbnail file that decodes, and the picture embedded in a local song's file, then
 * falls back to the default cover resource. load() turns that single entry into an image in a
 * view, through Glide for bytes and URLs. loadBitmap and getDrawable are helpers beside that path,
 * and getInstance lazily creates one shared instance.
 */
package mree.cloud.music.player.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import mree.cloud.music.player.app.services.CmpDeviceService;
import mree.cloud.music.player.app.task.ImageLoadTask;
import mree.cloud.music.player.common.model.SongInfo;
import mree.cloud.music.player.common.ref.CoverSourceType;
import mree.cloud.music.player.common.ref.SourceType;
import mree.play.from.cloudist.app.R;

/**
 * Finds where a song's cover comes from and loads it.
 */
public class AlbumArtLoader {

    private static AlbumArtLoader instance;

    public static AlbumArtLoader getInstance() {
        if (instance == null) {
            instance = new AlbumArtLoader();
        }
        return instance;
    }

    /**
     * Loads the image at source (http(s) URL or file path) in the background; the callback gets
     * it, or null, on the main thread.
     */
    public void loadBitmap(String source, ImageLoadTask.Callback callback) {
        // Runs on the shared thread pool rather than AsyncTask's default serial executor, so
        // several loads can proceed at once.
        new ImageLoadTask(source, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static Drawable getDrawable(int res) {
        return ContextCompat.getDrawable(CmpDeviceService.getContext(), res);
    }

    /**
     * The song's cover as one entry: URL for a thumbnail on the web, BITMAP for a thumbnail file,
     * BYTE_ARRAY for the picture embedded in a local song's file, otherwise RESOURCE (the default
     * cover).
     */
    public static Map<CoverSourceType, Object> getCoverSources(SongInfo song) {
        // The map always ends up with exactly one entry, so load() never sees two competing keys.
        Map<CoverSourceType, Object> sources = new HashMap<>();
        String thumbnail = song == null ? null : song.getThumbnail();
        if (!TextUtils.isEmpty(thumbnail)) {
            if (thumbnail.startsWith("http://") || thumbnail.startsWith("https://")) {
                sources.put(CoverSourceType.URL, thumbnail);
                return sources;
            }
            // The file is decoded on the calling thread; a missing or undecodable file leaves
            // bitmap null and falls through to the embedded picture.
            Bitmap bitmap = new File(thumbnail).isFile() ? BitmapFactory.decodeFile(thumbnail) : null;
            if (bitmap != null) {
                sources.put(CoverSourceType.BITMAP, bitmap);
                return sources;
            }
        }
        // Only LOCAL songs are opened for an embedded picture; a cloud song without a usable
        // thumbnail goes straight to the default cover.
        byte[] picture = song != null && song.getSourceType() == SourceType.LOCAL ? getEmbeddedPicture(song.getPath()) : null;
        if (picture != null) {
            sources.put(CoverSourceType.BYTE_ARRAY, picture);
        } else {
            sources.put(CoverSourceType.RESOURCE, R.drawable.default_cover);
        }
        return sources;
    }

    /**
     * Shows the song's cover in the view; the default cover while loading and when it fails.
     */
    public static void load(Context context, SongInfo song, ImageView view) {
        Map<CoverSourceType, Object> sources = getCoverSources(song);
        // Because getCoverSources runs here, a BITMAP result has already been decoded on this
        // thread and is set directly; bytes and URLs go through Glide, with the default cover as
        // placeholder and error image.
        if (sources.containsKey(CoverSourceType.BITMAP)) {
            view.setImageBitmap((Bitmap) sources.get(CoverSourceType.BITMAP));
        } else if (sources.containsKey(CoverSourceType.BYTE_ARRAY)) {
            Glide.with(context).load((byte[]) sources.get(CoverSourceType.BYTE_ARRAY))
                    .placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(view);
        } else if (sources.containsKey(CoverSourceType.URL)) {
            Glide.with(context).load((String) sources.get(CoverSourceType.URL))
                    .placeholder(R.drawable.default_cover).error(R.drawable.default_cover).into(view);
        } else {
            view.setImageResource(R.drawable.default_cover);
        }
    }

    private static byte[] getEmbeddedPicture(String path) {
        // Checking the path first returns null for a missing file without creating a retriever.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws IllegalArgumentException, a RuntimeException, for a file it
            // cannot open, and that ends as null just like a file with no picture.
            retriever.setDataSource(path);
            return retriever.getEmbeddedPicture();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
