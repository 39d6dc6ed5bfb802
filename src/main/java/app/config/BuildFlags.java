/*
 * Holds compile-time feature constants; only debugLog is read in the code here, where it gates
 * each Log call in the downloader and the base activity.
 */
package app.config;

/**
 * Indicadores de configuración de la compilación.
 */
public abstract class BuildFlags {
    public static final Boolean multiCity = true;
    public static final String fixedCityId = null;
    public static final Boolean statistics = true;
    public static final Boolean bundledCities = false;
    public static final Boolean salesPoints = true;
    public static final Boolean tourism = true;
    public static final Boolean twitter = true;
    public static final Boolean developmentBuild = false;
    public static final String bundledCitiesJson = null;
    /**
     * False, so every Log call guarded by this flag is skipped.
     */
    public static final Boolean debugLog = false;
}
