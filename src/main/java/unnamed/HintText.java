package unnamed;

import java.util.Locale;
import java.util.Map;

/**
 * Picks the configured hint for the device's language.
 */
public class HintText {

    /**
     * The text for the current language, else the one under "default"; empty when neither is set.
     */
    public static String resolve(Map<String, String> texts) {
        if (texts == null) {
            return "";
        }
        String text = texts.get(Locale.getDefault().getLanguage());
        if (StringUtils.isEmpty(text)) {
            text = texts.get("default");
        }
        return text == null ? "" : text;
    }
}
