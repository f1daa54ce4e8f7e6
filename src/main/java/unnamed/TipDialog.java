package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

/**
 * A dialog with a title, a message and a positive and a negative button.
 */
public class TipDialog extends Dialog {
    private final TextView title;
    private final TextView message;
    private final TextView positive;
    private final TextView negative;

    public TipDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_tip);
        title = (TextView) findViewById(R.id.tip_title);
        message = (TextView) findViewById(R.id.tip_message);
        positive = (TextView) findViewById(R.id.tip_positive);
        negative = (TextView) findViewById(R.id.tip_negative);
    }

    @Override
    public void setTitle(int titleId) {
        title.setText(titleId);
    }

    public void setMessage(int messageId) {
        message.setText(messageId);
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
