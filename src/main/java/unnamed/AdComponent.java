package unnamed;

import android.content.Context;

/**
 * An app component created once through MainApp.getComponent, which takes its name for the log and
 * initialises it with the application.
 */
public interface AdComponent {

    String getName();

    void init(Context context);
}
