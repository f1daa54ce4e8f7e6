package unnamed;

/**
 * One server record of a downloadable package (a custom emotion, and the base of the sticker pack
 * and composed records): its id, name, kind, icon, download count and file.
 */
public class PackageRecord {
    private int id;
    private String name;
    private String type;
    private String icon;
    private double price;
    private int flag;
    private int downloads;
    private int sort;
    private FileInfo fileInfo;
    private String extra;

    public PackageRecord(int id, String name, String type, String icon, double price, int flag,
                         int downloads, int sort, FileInfo fileInfo, String extra) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.icon = icon;
        this.price = price;
        this.flag = flag;
        this.downloads = downloads;
        this.sort = sort;
        this.fileInfo = fileInfo;
        this.extra = extra;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getDownloads() {
        return downloads;
    }

    public FileInfo getFileInfo() {
        return fileInfo;
    }
}
