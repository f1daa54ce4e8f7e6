package unnamed;

/**
 * The package descriptor of a skin APK.
 */
public class SkinPackageInfo {
    private String packageName;

    public String getPackageName() {
        return packageName;
    }
}
