package unnamed;

/**
 * A task for {@link TaskExecutor}.
 */
public interface BackgroundTask<T> {
    void onPreExecute();

    T doInBackground();

    void onPostExecute(T result);
}
