package unnamed;

/**
 * A skin that comes as an APK of its own, as the server lists it.
 */
public class SkinInfo extends SkinItem {
    private SkinPackageInfo deserialized;

    public SkinPackageInfo getDeserialized() {
        return deserialized;
    }
}
