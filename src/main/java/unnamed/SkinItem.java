package unnamed;

import com.google.gson.JsonObject;

/**
 * A skin of the skins tab, as the server lists it: id, name, preview image and the colours it
 * applies. Two skins are equal when they are of one kind and have one id.
 */
public class SkinItem {
    private String id;
    private String name;
    private String icon;
    private JsonObject theme;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return icon;
    }

    /** The skin's colours as JSON (see KeyboardTheme), or null when it brings none. */
    public String getThemeJson() {
        return theme == null ? null : theme.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && id != null && id.equals(((SkinItem) o).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
