package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import com.rendalia.ime.latin.LatinIME;

import java.io.File;

/**
 * Hands sticker media to the app being typed into, as a share aimed at that app.
 */
public class ShareHelper {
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
}
