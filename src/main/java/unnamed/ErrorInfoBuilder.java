package unnamed;

import android.content.Context;

/**
 * The app and device facts that go with an error report.
 */
public class ErrorInfoBuilder {

    public static String build(Context context) {
        return AppConstants.describe() + ", process=" + AppUtils.getProcessName(context);
    }
}
