package unnamed;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.rendalia.util.FieldUnobfuscatable;

import java.io.File;
import java.util.List;

/**
 * A stored server record (as JSON) with its download state: the local path and the time it was
 * downloaded. The base of the sticker pack, custom emotion and composed emotion tables.
 */
public abstract class PackageEntity<R extends PackageRecord> implements FieldUnobfuscatable {
    private static final Gson GSON = new Gson();

    @Id(column = "id")
    String id;

    @Column(column = "record")
    String record;

    @Column(column = "localPath")
    String localPath;

    @Column(column = "downloadedTime")
    long downloadedTime;

    private transient R deserialized;

    abstract Class<R> getRecordType();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    void setRecord(PackageRecord record) {
        this.record = GSON.toJson(record);
        this.deserialized = null;
    }

    /**
     * The server record, or null when none is stored.
     */
    public R getDeserialized() {
        if (deserialized == null && record != null) {
            deserialized = GSON.fromJson(record, getRecordType());
        }
        return deserialized;
    }

    public String getName() {
        R r = getDeserialized();
        return r != null ? r.getName() : null;
    }

    public String getDescImgUrl() {
        R r = getDeserialized();
        return r != null ? r.getIcon() : null;
    }

    public int getLocalDownloads() {
        R r = getDeserialized();
        return r != null ? r.getDownloads() : 0;
    }

    private FileInfo getFileInfo() {
        R r = getDeserialized();
        return r != null ? r.getFileInfo() : null;
    }

    public String getMd5() {
        FileInfo fi = getFileInfo();
        return fi != null ? fi.getMd5() : null;
    }

    public long getLength() {
        FileInfo fi = getFileInfo();
        return fi != null ? fi.getSize() : 0;
    }

    public String getUrl() {
        FileInfo fi = getFileInfo();
        return fi != null ? fi.getUrl() : null;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public long getDownloadedTime() {
        return downloadedTime;
    }

    public boolean isDownloaded() {
        return !StringUtils.isEmpty(localPath);
    }

    /**
     * Records the downloaded file's path and the time.
     */
    public void onDownloadSuccess(DbUtils db, String path) throws Exception {
        localPath = path;
        downloadedTime = System.currentTimeMillis();
        db.saveOrUpdate(this);
    }

    /**
     * Puts this object in the place of the list's element with the same id, or adds it.
     */
    @SuppressWarnings("unchecked")
    public <T extends PackageEntity<R>> void refreshList(List<T> list) {
        for (int i = 0; i < list.size(); i++) {
            if (id != null && id.equals(list.get(i).getId())) {
                list.set(i, (T) this);
                return;
            }
        }
        list.add((T) this);
    }

    /**
     * Deletes the downloaded file (or folder) and forgets it.
     */
    public void deleteFiles() {
        if (localPath != null) {
            FileUtils.delete(new File(localPath));
        }
        localPath = null;
        downloadedTime = 0;
    }

    /**
     * Stores the forgotten download, keeping the server record.
     */
    public void deleteRecord(DbUtils db) throws Exception {
        db.update(this, "localPath", "downloadedTime");
    }
}
