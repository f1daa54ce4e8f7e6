package unnamed;

import android.graphics.Color;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The colours of a keyboard skin; 0 means unset. A skin gives them as JSON with "#rrggbb" strings:
 * {@code {"color": ..., "textColor": ..., "barBgColor": ..., "contentBgColor": ...}}; a photo skin
 * also names its picture file as "backgroundImage".
 */
public class KeyboardTheme {
    public int color;
    public int textColor;
    public int barBgColor;
    public int contentBgColor;
    public int accentColor;
    /** The path of the keyboard's background picture, or null. */
    public String backgroundImage;

    public static KeyboardTheme fromJson(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        KeyboardTheme theme = new KeyboardTheme();
        theme.color = colorOf(o.get("color"));
        theme.textColor = colorOf(o.get("textColor"));
        theme.barBgColor = colorOf(o.get("barBgColor"));
        theme.contentBgColor = colorOf(o.get("contentBgColor"));
        theme.accentColor = colorOf(o.get("accentColor"));
        if (o.has("backgroundImage")) {
            theme.backgroundImage = o.get("backgroundImage").getAsString();
        }
        return theme;
    }

    private static int colorOf(JsonElement e) {
        return e == null || e.isJsonNull() ? 0 : Color.parseColor(e.getAsString());
    }
}
