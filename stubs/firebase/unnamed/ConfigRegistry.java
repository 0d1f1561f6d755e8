/*
 * Stand-in for an unknown outside configuration SDK that is not served here: SplashScreenActivity
 * registers AppConstants.config with it at start. It only records the value.
 */
package unnamed;

/**
 * Registration call of the outside SDK.
 */
public final class ConfigRegistry {

    private static boolean registered;

    private ConfigRegistry() {
    }

    /**
     * Records the configuration flag the app registers.
     */
    public static void register(boolean config) {
        registered = config;
    }
}
