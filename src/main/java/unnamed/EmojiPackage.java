package unnamed;

import android.net.Uri;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One sticker package folder under app_emopkg: its .gzip and its images. The folder's name is the
 * package's id, the sticker pack id the server knows it by.
 */
public class EmojiPackage {
    private String gzipPath;
    private final List<String> imagePaths = new ArrayList<String>();
    private String name;

    public void setGzipPath(String gzipPath) {
        this.gzipPath = gzipPath;
    }

    public void addImagePath(String path) {
        imagePaths.add(path);
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        String path = gzipPath != null ? gzipPath : imagePaths.isEmpty() ? null : imagePaths.get(0);
        return path != null ? new File(path).getParentFile().getName() : null;
    }

    /**
     * The package's stickers: the paths of its images.
     */
    public List<String> getImagePaths() {
        return imagePaths;
    }

    /**
     * The package's first image, or null when it has none.
     */
    public String getIcon() {
        return imagePaths.isEmpty() ? null : imagePaths.get(0);
    }

    public String getIconUrl() {
        String icon = getIcon();
        return icon != null ? Uri.fromFile(new File(icon)).toString() : null;
    }
}
