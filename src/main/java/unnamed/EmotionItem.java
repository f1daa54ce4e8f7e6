package unnamed;

/**
 * One sticker pack as the server lists it in a {@link SyncResponse}.
 */
public class EmotionItem extends PackageRecord {

    private EmotionItem() {
        super(0, null, null, null, 0.0, Defaults.DEFAULT.getValue(), 0, 0, null, null);
    }
}
