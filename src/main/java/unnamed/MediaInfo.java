package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * A picture or animation source for the sticker maker, drawn with overlay bitmaps into a composed
 * image, an animated GIF or an MP4 video, or handed on as a GIF or video when it already is one.
 */
public class MediaInfo {
    /** How long each frame of a made GIF or video shows. */
    private static final int FRAME_MS = 500;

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
     * A video source without overlays is handed on as it is; otherwise the frames are encoded as
     * an H.264 MP4.
     */
    public boolean toVideo(String dest, Bitmap[] blend) {
        String src = PathUtils.fromUri(uri);
        if (blend.length == 0 && MimeUtils.matches(src, "video/mpeg")) {
            return CacheUtils.copyFile(src, dest);
        }
        try {
            Bitmap[] frames = frames(blend);
            if (frames != null) {
                FrameEncoder.writeVideo(new File(dest), frames, 1000 / FRAME_MS);
                return true;
            }
        } catch (Exception e) {
            new File(dest).delete();
        }
        return false;
    }

    /**
     * A GIF source without overlays is handed on as it is; otherwise the frames are encoded as a
     * looping animated GIF.
     */
    public boolean toGif(String dest, Bitmap[] blend) {
        String src = PathUtils.fromUri(uri);
        if (blend.length == 0 && MimeUtils.matches(src, "image/gif")) {
            return CacheUtils.copyFile(src, dest);
        }
        try {
            Bitmap[] frames = frames(blend);
            if (frames != null) {
                FrameEncoder.writeGif(new File(dest), frames, FRAME_MS);
                return true;
            }
        } catch (Exception e) {
            new File(dest).delete();
        }
        return false;
    }

    /**
     * One frame per overlay, each drawn over the source stretched to its size; the source alone
     * when there are none. Null when the source does not decode as a picture.
     */
    private Bitmap[] frames(Bitmap[] blend) throws Exception {
        FileInputStream in = new FileInputStream(PathUtils.fromUri(uri));
        Bitmap src;
        try {
            src = BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
        if (src == null) {
            return null;
        }
        if (blend.length == 0) {
            return new Bitmap[]{src};
        }
        Bitmap[] frames = new Bitmap[blend.length];
        Rect bounds = new Rect(0, 0, src.getWidth(), src.getHeight());
        for (int i = 0; i < blend.length; i++) {
            frames[i] = src.copy(Bitmap.Config.ARGB_8888, true);
            new Canvas(frames[i]).drawBitmap(blend[i], null, bounds, null);
        }
        return frames;
    }
}
