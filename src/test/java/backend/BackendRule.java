package backend;

import com.zalretor.android.foundation.speedy.SpeedyConfig;

import org.junit.rules.ExternalResource;

/**
 * Starts the backend stand-in for a test and gives the program's host settings that reach it.
 */
public class BackendRule extends ExternalResource {
    public final BackendServer server = new BackendServer();

    @Override
    protected void before() throws Throwable {
        server.start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * The Speedy settings of the program's API, pointed at the stand-in. (Once the Application is
     * in the build, the same host goes into ClientConfig's "upload_host" in CLIENT_CONFIG_SP_2,
     * with "is_used_https" 0 in CLIENT_CONFIG_SP_3, which BaseUrl reads.)
     */
    public SpeedyConfig speedyConfig() {
        SpeedyConfig config = new SpeedyConfig();
        config.baseUrl = server.url();
        return config;
    }
}
