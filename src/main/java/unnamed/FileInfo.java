package unnamed;

/**
 * The file of a server record: where it is fetched from, its md5, the local file name and size.
 */
public class FileInfo {
    private String url;
    private String md5;
    private String fileName;
    private long size;
    private long time;
    private int version;
    private transient String localPath;

    public FileInfo(String url, String md5, String fileName, long size, long time, int version) {
        this.url = url;
        this.md5 = md5;
        this.fileName = fileName;
        this.size = size;
        this.time = time;
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public String getMd5() {
        return md5;
    }

    public String getFileName() {
        return fileName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * The path of the file on this device when it is already there, else null.
     */
    public String getLocalPath() {
        return localPath;
    }
}
