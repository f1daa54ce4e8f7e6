/*
 * Stand-in for butterknife's internal view lookup (butterknife.internal.Utils), which the
 * hand-written _ViewBinding classes call under this obfuscated name. It hands on to the real
 * butterknife 8.8.1 Utils.
 */
package unnamed;

import android.view.View;

import butterknife.internal.Utils;

public final class ViewFinder {
    private ViewFinder() {
    }

    public static View findRequiredView(View source, int id, String who) {
        return Utils.findRequiredView(source, id, who);
    }

    public static <T> T findRequiredViewAsType(View source, int id, String who, Class<T> cls) {
        return Utils.findRequiredViewAsType(source, id, who, cls);
    }
}
