package unnamed;

import com.lidroid.xutils.db.annotation.Table;

/**
 * A composed (template) sticker from the server.
 */
@Table(name = "ComposedEmotion")
public class ComposedEmotion extends PackageEntity<ComposedRecord> {

    @Override
    Class<ComposedRecord> getRecordType() {
        return ComposedRecord.class;
    }
}
