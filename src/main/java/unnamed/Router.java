package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's "shell": the launcher entry (Router.EntryActivity in the manifest) forwards to the
 * target activity that init configures, with the launching intent's extras and data.
 */
public class Router {
    private static final Logger logger = LoggerFactory.getLogger("Router");
    private static RouterConfig config;

    public static void init(Context context, RouterConfig routerConfig) {
        config = routerConfig;
        logger.debug("init key:" + routerConfig.key + " target:" + routerConfig.target.getName());
    }

    public static class RouterConfig {
        final String key;
        final Class<? extends Activity> target;

        RouterConfig(String key, Class<? extends Activity> target) {
            this.key = key;
            this.target = target;
        }

        public static class RouterConfigBuilder {
            private String key;
            private Class<? extends Activity> target;

            public RouterConfigBuilder setKey(String key) {
                this.key = key;
                return this;
            }

            public RouterConfigBuilder setTarget(Class<? extends Activity> target) {
                this.target = target;
                return this;
            }

            public RouterConfig build() {
                return new RouterConfig(key, target);
            }
        }
    }

    /**
     * The launcher activity. It has no screen of its own and leaves no entry in the back stack.
     */
    public static class EntryActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent intent = new Intent(this, config.target);
            Intent source = getIntent();
            if (source.getExtras() != null) {
                intent.putExtras(source.getExtras());
            }
            intent.setData(source.getData());
            logger.debug("route " + config.key + " -> " + config.target.getSimpleName());
            startActivity(intent);
            finish();
        }
    }
}
