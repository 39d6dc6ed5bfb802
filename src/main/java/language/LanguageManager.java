package language;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's language: a cached code ("" when none is saved), kept in SharedPreferences and applied
 * to contexts as their locale.
 */
public abstract class LanguageManager {
    /**
     * SharedPreferences file and key; changing either loses the language saved under the old
     * names.
     */
    private static final String PREFERENCES = "CitySS.language";
    private static final String KEY = "Idioma";
    private static String cachedLanguage = "";

    public static String getCachedLanguage() {
        return cachedLanguage;
    }

    /**
     * A context whose resources load in the given language; an empty code keeps the base context.
     */
    public static Context setAppLocale(Context base, String lang) {
        // A null or empty code returns base as is, and the process default locale is left
        // untouched.
        if (lang == null || lang.equals("")) return base;
        Locale locale = new Locale(lang);
        // This changes the default locale for the whole process, not only the returned context.
        Locale.setDefault(locale);
        // A copy, so the base context's own configuration object is not modified.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    /**
     * Reads the saved language into the cache and applies it to the context's resources.
     */
    public static void loadSavedLanguage(Context context) {
        // Every load overwrites the cache; it becomes "" when nothing is saved, and the resources
        // are then left alone.
        cachedLanguage = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY, "");
        if (!cachedLanguage.equals("")) applyToResources(context, cachedLanguage);
    }

    /**
     * Makes lang the current language; with updateResources the context's resources follow at once.
     */
    public static void setLanguage(ContextWrapper context, String lang, boolean updateResources) {
        // This only changes the cache and the default locale; saveLanguage must be called for the
        // choice to survive a restart.
        cachedLanguage = lang;
        Locale.setDefault(new Locale(lang));
        if (updateResources) applyToResources(context, lang);
    }

    public static void saveLanguage(ContextWrapper context, String lang) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(KEY, lang);
        // commit writes synchronously and blocks until the value is on disk.
        editor.commit();
    }

    private static void applyToResources(Context context, String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        // Changes these Resources in place, unlike setAppLocale, which returns a new context.
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
