package unnamed;

import android.view.View;

import butterknife.internal.Utils;

/**
 * Stand-in for butterknife's internal view finder under the name the bindings call; hands on to
 * butterknife.internal.Utils.
 */
public class ViewFinder {

    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }

    public static View findRequiredView(View source, int id, String who) {
        return Utils.findRequiredView(source, id, who);
    }
}
