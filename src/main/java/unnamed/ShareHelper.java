package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.rendalia.ime.emotion.EmotionContentProvider;
import com.rendalia.ime.latin.LatinIME;

import java.io.File;

/**
 * Hands sticker media to the app being typed into, as a share aimed at that app.
 */
public class ShareHelper {
    public static final Launcher launcher = new Launcher();
    public final FileSharer fileSharer = new FileSharer();
    private Context context;

    public void init(Context context) {
        this.context = context;
    }

    /**
     * Whether the custom emotion's file is a GIF (else it goes as a video).
     */
    public static boolean isGif(String emotionId) {
        for (CustomEmotion ce : EmotionManager.getInstance().getCustomEmotions()) {
            if (emotionId.equals(ce.getId())) {
                return MimeUtils.matches(ce.getLocalPath(), "image/gif");
            }
        }
        return false;
    }

    public static void notifyFailure(Context context) {
        Toast.makeText(context, "Failed", Toast.LENGTH_SHORT).show();
    }

    public void commitGif(Context context, String path, String id, TextSink target) {
        send(context, path, "image/gif");
    }

    public void commitVideo(Context context, String path, String id, TextSink target) {
        send(context, path, "video/mp4");
    }

    public void commitComposed(Context context, EmojiContent content, EditorInfo editor, TextSink target) {
        target.commitText(content.getText());
    }

    private void send(Context context, String path, String type) {
        LatinIME ime = LatinIME.getInstance();
        EditorInfo editor = ime != null ? ime.getCurrentInputEditorInfo() : null;
        Intent intent = new Intent(Intent.ACTION_SEND).setType(type)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (editor != null) {
            intent.setPackage(editor.packageName);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            notifyFailure(context);
        }
    }

    /**
     * A send intent for the sticker's file by its content URI, with read access for the receiver.
     */
    static Intent shareIntent(Context context, String emotionKey) {
        Uri uri = Uri.parse(EmotionContentProvider.provider.getContentUri(context, emotionKey));
        String type = EmotionContentProvider.provider.getType(uri);
        return new Intent(Intent.ACTION_SEND).setType(type != null ? type : "*/*")
                .putExtra(Intent.EXTRA_STREAM, uri)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    /**
     * Shares a sticker from a screen: straight to the send intent, or through the chooser.
     */
    public static class Launcher {
        public void share(Activity activity, String emotionKey, boolean direct) {
            Intent intent = shareIntent(activity, emotionKey);
            activity.startActivity(direct ? intent : Intent.createChooser(intent, null));
        }
    }

    /**
     * Shares a sticker's file through the chooser from any context.
     */
    public static class FileSharer {
        public void shareFile(Context context, String emotionKey) {
            context.startActivity(Intent.createChooser(shareIntent(context, emotionKey), null)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
