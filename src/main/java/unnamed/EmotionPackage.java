package unnamed;

import com.lidroid.xutils.db.annotation.Table;

/**
 * A server sticker pack with its download state.
 */
@Table(name = "EmotionPackage")
public class EmotionPackage extends PackageEntity<EmotionItem> {

    @Override
    Class<EmotionItem> getRecordType() {
        return EmotionItem.class;
    }
}
