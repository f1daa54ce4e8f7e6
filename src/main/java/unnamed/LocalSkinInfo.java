package unnamed;

/**
 * A skin package that the app downloads from the server and applies itself. Its file holds the
 * skin's colours; SkinManager tells it which version of the file is on the device.
 */
public class LocalSkinInfo extends SkinItem {
    private String preview;
    private String url;
    private long length;
    private int version;
    private transient int localVersion;

    public String getDescImgUrl() {
        return preview;
    }

    public String getUrl() {
        return url;
    }

    public long getPackageInfoLength() {
        return length;
    }

    void setLocalVersion(int localVersion) {
        this.localVersion = localVersion;
    }

    /** A copy of the package is on the device, of any version, so it can be updated. */
    public boolean isUpdatable() {
        return localVersion > 0;
    }

    /** The package on the device is the server's current one. */
    public boolean isInstalled() {
        return isUpdatable() && isUpToDate();
    }

    public boolean isUpToDate() {
        return localVersion >= version;
    }

    int getVersion() {
        return version;
    }
}
