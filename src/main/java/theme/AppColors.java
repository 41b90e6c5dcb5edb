package theme;

/**
 * The accent colour of the current theme, which ThemedActivity sets in the light theme and
 * snackbars give their action text there.
 */
public final class AppColors {
    /**
     * Stays 0 until ThemedActivity sets it.
     */
    public static int accent;

    private AppColors() {
    }
}
