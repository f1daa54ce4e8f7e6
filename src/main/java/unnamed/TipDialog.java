/*
 * A titleless dialog whose four text views come from dialog_tip, with setters that write into
 * them. The views are looked up once in the constructor, so setContentView must come before the
 * findViewById calls. requestWindowFeature must come before setContentView, or the platform
 * throws. A button listener does not dismiss the dialog unless it does so itself.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

/**
 * A tip with a title, a message and two buttons; each button runs its listener, which dismisses
 * the dialog when it should close.
 */
public class TipDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final TextView positive;
    private final TextView negative;

    public TipDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tip);
        title = (TextView) findViewById(R.id.tip_title);
        message = (TextView) findViewById(R.id.tip_message);
        positive = (TextView) findViewById(R.id.tip_positive);
        negative = (TextView) findViewById(R.id.tip_negative);
    }

    /**
     * Overrides Dialog's own title setter so the text goes into the layout's title view, as the
     * window has no title bar.
     */
    @Override
    public void setTitle(int textId) {
        title.setText(textId);
    }

    public void setMessage(int textId) {
        message.setText(textId);
    }

    public void setPositiveButton(int textId, View.OnClickListener listener) {
        positive.setText(textId);
        positive.setOnClickListener(listener);
    }

    public void setNegativeButton(int textId, View.OnClickListener listener) {
        negative.setText(textId);
        negative.setOnClickListener(listener);
    }
}
