package unnamed;

import android.content.Context;
import android.os.Build;

import com.rendalia.ime.MainApp;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers for the app server's requests and answers.
 */
public class ApiHelper {

    /**
     * The app's facts sent with each catalogue request.
     */
    public static Map<String, String> getAppInfo() {
        Context context = MainApp.getInstance();
        Map<String, String> info = new HashMap<String, String>();
        info.put("package", context.getPackageName());
        info.put("device_id", DeviceInfo.getDeviceId(context));
        info.put("locale", Locale.getDefault().toString());
        info.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
        return info;
    }

    /**
     * The answer's status code; -1 when there is no answer.
     */
    public static int getStatus(Object response) {
        if (response instanceof SyncResponse) {
            return ((SyncResponse) response).getCode();
        }
        if (response instanceof ComposedResponse) {
            return ((ComposedResponse) response).getStatus();
        }
        return -1;
    }

    public static boolean isStatus(Object response, ResponseStatus status) {
        return getStatus(response) == status.getCode();
    }
}
