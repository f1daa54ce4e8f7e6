package unnamed;

/**
 * One entry of a day's content list: its key, the label shown and the URL of its preview image.
 */
public class ListItem {
    private String key;
    private String label;
    private String thumb;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getThumb() {
        return thumb;
    }
}
