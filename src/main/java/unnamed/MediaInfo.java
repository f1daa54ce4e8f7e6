package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;

import java.io.FileOutputStream;

/**
 * A picture or animation source for the sticker maker, drawn with overlay bitmaps into a composed
 * image, or handed on as a GIF or video when it already is one.
 */
public class MediaInfo {
    private final int type;
    private final String id;
    private final Uri uri;

    private MediaInfo(int type, String id, Uri uri) {
        this.type = type;
        this.id = id;
        this.uri = uri;
    }

    /**
     * Null when there is no source.
     */
    public static MediaInfo create(int type, String id, Uri uri, String extra) {
        return uri != null ? new MediaInfo(type, id, uri) : null;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * Draws the overlays, stretched to the source's size, over the source and writes a PNG.
     */
    public boolean composeTo(String dest, Bitmap... blend) throws Exception {
        Bitmap src = BitmapFactory.decodeFile(PathUtils.fromUri(uri));
        if (src == null) {
            return false;
        }
        Bitmap out = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(out);
        Rect bounds = new Rect(0, 0, out.getWidth(), out.getHeight());
        for (Bitmap b : blend) {
            canvas.drawBitmap(b, null, bounds, null);
        }
        FileOutputStream fos = new FileOutputStream(dest);
        try {
            return out.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } finally {
            fos.close();
        }
    }

    /**
     * No video encoder is at hand: only a source that is already a video is handed on.
     */
    public boolean toVideo(String dest, Bitmap[] blend) {
        String src = PathUtils.fromUri(uri);
        return blend.length == 0 && MimeUtils.matches(src, "video/mpeg") && CacheUtils.copyFile(src, dest);
    }

    /**
     * No GIF encoder is at hand: only a source that is already a GIF is handed on.
     */
    public boolean toGif(String dest, Bitmap[] blend) {
        String src = PathUtils.fromUri(uri);
        return blend.length == 0 && MimeUtils.matches(src, "image/gif") && CacheUtils.copyFile(src, dest);
    }
}
