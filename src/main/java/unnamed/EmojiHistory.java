/*
 * Keeps one database row per emoji code that counts how often the code is used, stored in the
 * EmotionEmojiHistory table through xUtils annotations. recordUse looks up the row for a code and
 * either inserts it with a count of 1 or adds one to its count and moves its timestamp, then
 * reports SAVED, UPDATED or FAILED. loadRecent reads rows back, highest id first, up to a limit.
 * Both methods work through the caller's DbUtils and keep no state besides the logger.
 */
package unnamed;

import com.rendalia.util.FieldUnobfuscatable;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NotNull;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Table(name = "EmotionEmojiHistory")
public class EmojiHistory implements FieldUnobfuscatable {
    static final Logger log = LoggerFactory.getLogger("EmotionEmojiHistory");
    /**
     * Results of recordUse; FAILED comes back only when the save, update or debug logging step
     * throws.
     */
    public static final int FAILED = 0;//更新失败
    public static final int SAVED = 1;//使用时第一次保存
    public static final int UPDATED = 2;//使用时更新已有的数据

    @Id(column = "id")
    @NotNull
    long id;

    //表情的编码
    @Unique
    @Column(column = "code")
    long code;

    //使用次数
    @Column(column = "useCount")
    long useCount;

    @Column(column = "createAt")
    long createAt;

    @Column(column = "updateAt")
    long updateAt;


    public static int recordUse(DbUtils db,int code) {
        long now = System.currentTimeMillis();
        EmojiHistory h = null;
        try {
            h = db.findFirst(Selector.from(EmojiHistory.class).where("code","=",code));
        } catch (Exception e) {
            log.warn("use: ", e);
        }
        try {
            int stat;
            if(h == null) {
                h = new EmojiHistory();
                // A new row starts with useCount 1, and createAt and updateAt both take the same
                // now value.
                h.setId(0);
                h.setCode(code);
                h.setUseCount(1);
                h.setCreateAt(now);
                h.setUpdateAt(now);
                db.save(h);
                stat = SAVED;
            }else {
                h.setUseCount(h.getUseCount() + 1);
                h.setUpdateAt(now);
                // Only useCount and updateAt are written, so createAt keeps its first-use time;
                // for example a row at useCount 4 becomes 5.
                db.update(h, "useCount", "updateAt");
                stat = UPDATED;
            }
            if (log.isDebugEnabled()) {
                log.debug("use code:" + Integer.toHexString(code) + " useCount:" + h.getUseCount() + " updateAt:" + h.getUpdateAt());
            }
            return stat;
        } catch (Exception e) {
            log.warn("use: ", e);
        }

        return FAILED;
    }

    public static List<EmojiHistory> loadRecent(DbUtils db,int max) {
        List<EmojiHistory> recentHistory;
        try {
            // Ordered by id with the descending flag set, so codes first inserted most recently
            // come first; a repeat use changes updateAt but not id, so it does not move a code
            // forward. A null result or an exception gives an empty list, never null.
            recentHistory = db.findAll(Selector.from(EmojiHistory.class).orderBy("id", true).limit(max));
            if(recentHistory == null){
                recentHistory = new ArrayList<EmojiHistory>();
            }
        } catch (Exception e) {
            log.warn("loadAll: ", e);
            recentHistory = new ArrayList<EmojiHistory>();
        }
        return recentHistory;
    }

    public long getCode() {
        return this.code;
    }

    public long getCreateAt() {
        return this.createAt;
    }

    public long getId() {
        return this.id;
    }

    public long getUpdateAt() {
        return this.updateAt;
    }

    public long getUseCount() {
        return this.useCount;
    }

    public void setCode(long ncode) {
        this.code = ncode;
    }

    public void setCreateAt(long ncreateAt) {
        this.createAt = ncreateAt;
    }

    public void setId(long nid) {
        this.id = nid;
    }

    public void setUpdateAt(long nupdateAt) {
        this.updateAt = nupdateAt;
    }

    public void setUseCount(long nuseCount) {
        this.useCount = nuseCount;
    }
}
