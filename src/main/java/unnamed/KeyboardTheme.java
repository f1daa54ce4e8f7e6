package unnamed;

/**
 * The keyboard's look, as the skin sets it.
 */
public class KeyboardTheme {
}
