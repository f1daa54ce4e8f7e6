package server;

import org.junit.rules.ExternalResource;

import java.io.File;

import unnamed.ImeServiceApi;

/**
 * Starts the app's server stand-in on a free loopback port around a test class and points the
 * app's server setting at it.
 */
public class ServerRule extends ExternalResource {
    private ImeServer server;

    @Override
    protected void before() throws Exception {
        server = new ImeServer(new File("stubs/server/data"), 0).start();
        System.setProperty(ImeServiceApi.SERVER_SETTING, server.getUrl());
    }

    public String getUrl() {
        return server.getUrl();
    }

    @Override
    protected void after() {
        server.stop();
    }
}
