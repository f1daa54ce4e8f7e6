package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.rendalia.ime.latin.R;

/**
 * A small dialog with a message, a title line and two buttons.
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_tip);
    }

    public void setMessage(int resId) {
        ((TextView) findViewById(R.id.tip_message)).setText(resId);
    }

    public void setConfirmText(int resId) {
        ((TextView) findViewById(R.id.tip_title)).setText(resId);
    }

    public void setContinueButton(int resId, View.OnClickListener listener) {
        TextView button = (TextView) findViewById(R.id.tip_continue);
        button.setText(resId);
        button.setOnClickListener(listener);
    }

    public void setCancelButton(int resId, View.OnClickListener listener) {
        TextView button = (TextView) findViewById(R.id.tip_cancel);
        button.setText(resId);
        button.setOnClickListener(listener);
    }
}
