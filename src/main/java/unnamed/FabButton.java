package unnamed;

/**
 * The floating action button; its delegate hands the implementation what the view provides.
 */
public class FabButton {

    public interface ViewDelegate {
    }
}
