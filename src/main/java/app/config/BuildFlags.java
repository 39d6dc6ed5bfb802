package app.config;

/**
 * Indicadores de configuración de la compilación.
 */
public abstract class BuildFlags {
    /**
     * These flags are boxed Boolean constants, so a check such as "if (debugLog)" unboxes them at
     * run time; debugLog false keeps every guarded Log call silent.
     */
    public static final Boolean enabled = true;
    public static final String nullValue = null;
    public static final Boolean enabledAlt = true;
    public static final Boolean disabled = false;
    public static final Boolean enabledSecondary = true;
    public static final Boolean enabledTertiary = true;
    public static final Boolean enabledQuaternary = true;
    public static final Boolean disabledAlt = false;
    public static final String nullValueAlt = null;
    public static final Boolean debugLog = false;
}
