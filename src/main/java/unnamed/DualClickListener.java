package unnamed;

import android.content.Context;
import android.view.View;

/**
 * A click in two steps: the primary step (rewarded ad, reports) runs first, then the secondary step,
 * the action itself.
 */
public abstract class DualClickListener implements View.OnClickListener {
    protected final Context context;

    public DualClickListener(Context context) {
        this.context = context;
    }

    public abstract void onPrimaryClick(View v);

    public abstract void onSecondaryClick(View v);

    @Override
    public void onClick(View v) {
        onPrimaryClick(v);
        onSecondaryClick(v);
    }
}
