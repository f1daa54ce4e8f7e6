package unnamed;

import com.lidroid.xutils.db.annotation.Table;

import java.io.File;

/**
 * A server sticker pack with its download state.
 */
@Table(name = "EmotionPackage")
public class EmotionPackage extends PackageEntity<EmotionItem> {

    @Override
    Class<EmotionItem> getRecordType() {
        return EmotionItem.class;
    }

    /**
     * The downloaded pack's file is still on the device, so the keyboard shows it; a downloaded
     * pack whose file is gone has to be added again.
     */
    public boolean isAdded() {
        return isDownloaded() && new File(getLocalPath()).exists();
    }
}
