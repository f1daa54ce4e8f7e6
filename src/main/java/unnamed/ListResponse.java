package unnamed;

import java.util.List;

/**
 * The server's answer to a {@link ListRequest}: a status and, when the day has content, its items.
 */
public class ListResponse {
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<ListItem> items;

        public List<ListItem> getItems() {
            return items;
        }
    }
}
