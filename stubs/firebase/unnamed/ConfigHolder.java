/*
 * Stand-in for an unknown outside configuration SDK that is not served here: SplashScreenActivity
 * hands it AppConstants.config at start. It keeps only the slot the app writes.
 */
package unnamed;

/**
 * Global configuration slot of the outside SDK.
 */
public final class ConfigHolder {

    /**
     * The flag the app sets at start (AppConstants.config).
     */
    public static boolean config;

    private ConfigHolder() {
    }
}
