package unnamed;

/**
 * A promotion of the app's own (in-app ad): where it shows, its picture, title and link.
 */
public class IaItem {
    private int id;
    private String value;
    private String imageUrl;
    private String title;
    private String link;
    private String linkType;

    /** The row the item shows in. */
    public int getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    /** How the link opens: "url" in the app's web page, "market" in the app store. */
    public String getLinkType() {
        return linkType;
    }
}
