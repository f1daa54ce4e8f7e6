package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's skin catalogue: the skins of the skins tab, the skin packages the app downloads,
 * and the skins that come as APKs.
 */
public class SkinListResponse {
    private int status;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        List<SkinItem> records = new ArrayList<>();
        List<LocalSkinInfo> packages = new ArrayList<>();
        List<SkinInfo> apks = new ArrayList<>();
    }
}
