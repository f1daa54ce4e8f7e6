package unnamed;

/**
 * One composed (template) sticker as the server lists it in a {@link ComposedResponse}.
 */
public class ComposedRecord extends PackageRecord {

    private ComposedRecord() {
        super(0, null, null, null, 0.0, Defaults.DEFAULT.getValue(), 0, 0, null, null);
    }
}
