/*
 * Stores one database row per used image emotion in the EmotionImageHistory table, holding its id,
 * name, two paths, use count and timestamps. recordUse finds the row by localPath and itemPath
 * together, then inserts it with a count of 1 or adds one to its count, and reports SAVED, UPDATED
 * or FAILED. loadRecent returns rows highest id first, up to a limit. Both work through the
 * caller's DbUtils.
 */
package unnamed;

import com.rendalia.util.FieldUnobfuscatable;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "EmotionImageHistory")
public class ImageHistory implements FieldUnobfuscatable {
    /**
     * The logger name is the same string EmojiHistory uses, so entries from both classes go to one
     * logger.
     */
    static final Logger log = LoggerFactory.getLogger("EmotionEmojiHistory");
    public static final int FAILED = 0;//更新失败
    public static final int SAVED = 1;//使用时第一次保存
    public static final int UPDATED = 2;//使用时更新已有的数据

    @Id(column = "id")
    @NotNull
    long id;

    //表情名称ID
    @Column(column = "itemId")
    String itemId;
    //表情名称
    @Column(column = "name")
    String name;
    //表情路径
    @Column(column = "itemPath")
    String itemPath;
    //表情本地路径
    @Column(column = "localPath")
    String localPath;

    //使用次数
    @Column(column = "useCount")
    long useCount;

    @Column(column = "createAt")
    long createAt;

    @Column(column = "updateAt")
    long updateAt;


    //记录表情使用频率
    public static int recordUse(DbUtils db,String localPath,String itemPath,String itemId,String name) {
        // Returns SAVED for the first use of a path pair and UPDATED for a later one. itemId and
        // name are written only on insert, so later calls with a different itemId or name leave
        // the stored values as they were.
        long now = System.currentTimeMillis();
        ImageHistory h = null;
        int stat;
        try {
            // A lookup that throws is only logged, leaving h null, so the insert branch runs.
            h = db.findFirst(Selector.from(ImageHistory.class).where("localPath", "=", localPath).and("itemPath","=",itemPath));
        } catch (Exception e) {
            log.warn("use: ", e);
        }
        try {
            if(h == null) {
                h = new ImageHistory();
                h.setId(0);
                h.setLocalPath(localPath);
                h.setItemPath(itemPath);
                h.setItemId(itemId);
                h.setName(name);
                h.setUseCount(1);
                h.setCreateAt(now);
                h.setUpdateAt(now);
                db.save(h);
                stat = SAVED;
            }else {
                h.setUseCount(h.getUseCount()+1);
                h.setUpdateAt(now);
                // Only useCount and updateAt are written; for example useCount 2 becomes 3, and
                // createAt is unchanged.
                db.update(h, "useCount", "updateAt");
                stat = UPDATED;
            }
            if (log.isDebugEnabled()) {
                log.debug("use localPath:" + localPath+" itemPath : " + itemPath + " useCount:" + h.getUseCount() + " updateAt:" + h.getUpdateAt());
            }
        } catch (Exception e) {
            log.warn("use: ", e);
            // stat is set on every path before the single return: SAVED or UPDATED from the
            // branches, or FAILED when save, update or debug logging throws.
            stat = FAILED;
        }
        return stat;
    }

    //加载最近使用的表情
    public static List<ImageHistory> loadRecent(DbUtils db,int max) {
        List<ImageHistory> recentHistory;
        try {
            // Same ordering as EmojiHistory.loadRecent: highest id first, so recency follows first
            // insertion, not last use, and max caps the row count. A null result or a failure
            // gives an empty list.
            recentHistory = db.findAll(Selector.from(ImageHistory.class).orderBy("id", true).limit(max));
            if(recentHistory == null){
                recentHistory = new ArrayList<ImageHistory>();
            }
        } catch (Exception e) {
            log.warn("loadAll: ", e);
            recentHistory = new ArrayList<ImageHistory>();
        }
        return recentHistory;
    }

    public long getCreateAt() {
        return this.createAt;
    }

    public long getId() {
        return this.id;
    }

    public String  getItemId() {
        return this.itemId;
    }

    public String getItemPath(){
        return this.itemPath;
    }
    public String getLocalPath(){
        return this.localPath;
    }

    public String getName(){
        return this.name;
    }

    public long getUpdateAt() {
        return this.updateAt;
    }

    public long getUseCount() {
        return this.useCount;
    }

    public void setCreateAt(long ncreateAt) {
        this.createAt = ncreateAt;
    }

    public void setId(long nid) {
        this.id = nid;
    }

    public void setItemId(String nitemId) {
        this.itemId = nitemId;
    }

    public void setItemPath(String nitemPath) {
        this.itemPath = nitemPath;
    }

    public void setLocalPath(String nlocalPath) {
        this.localPath = nlocalPath;
    }

    public void setName(String nname) {
        this.name = nname;
    }

    public void setUpdateAt(long nupdateAt) {
        this.updateAt = nupdateAt;
    }

    public void setUseCount(long nuseCount) {
        this.useCount = nuseCount;
    }
}
