package server;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import unnamed.ImeServiceApi;

/**
 * Starts the app's server stand-in on a free loopback port around a test class and points the
 * app's server setting at it.
 */
public class ServerRule extends ExternalResource {
    private final String config;
    private ImeServer server;

    public ServerRule() {
        this(null);
    }

    /** A server with the shipped data that answers this configuration instead of the shipped one. */
    public ServerRule(String config) {
        this.config = config;
    }

    @Override
    protected void before() throws Exception {
        File data = new File("stubs/server/data");
        if (config != null) {
            File copy = Files.createTempDirectory("server").toFile();
            for (File f : data.listFiles()) {
                Files.createSymbolicLink(new File(copy, f.getName()).toPath(), f.getAbsoluteFile().toPath());
            }
            Files.delete(new File(copy, "config.json").toPath());
            Files.write(new File(copy, "config.json").toPath(), config.getBytes(StandardCharsets.UTF_8));
            data = copy;
        }
        server = new ImeServer(data, 0).start();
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
