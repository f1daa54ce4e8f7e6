package unnamed;

/**
 * Receives the padding that a shadow needs around a view.
 */
public interface ShadowPaddingDelegate {

    void setShadowPadding(int left, int top, int right, int bottom);
}
