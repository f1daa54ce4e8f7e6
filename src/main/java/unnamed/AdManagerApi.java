package unnamed;

/**
 * The ad manager as handed to the adapters in a request's params.
 */
public interface AdManagerApi {
}
