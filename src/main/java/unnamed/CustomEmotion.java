package unnamed;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

/**
 * A custom (gif or video) emotion, bundled with the app or from the server, with its download
 * state.
 */
@Table(name = "CustomEmotion")
public class CustomEmotion extends PackageEntity<PackageRecord> {

    @Column(column = "localNameId")
    String localNameId;

    public void setLocalNameId(String localNameId) {
        this.localNameId = localNameId;
    }

    @Override
    Class<PackageRecord> getRecordType() {
        return PackageRecord.class;
    }
}
