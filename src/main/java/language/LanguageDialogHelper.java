/*
 * Builds the language picker: a single-choice dialog listing each offered code by its name in that
 * language, with the current language checked, that closes and hands the tapped code to a
 * listener. Names come from Locale display data, so the offered list needs only codes.
 * getLanguageName applies the same naming to the cached code.
 */
package language;

import android.app.Activity;
import android.app.Application;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

/**
 * The language picker of the drawer: the languages the app offers, each named in itself.
 */
public abstract class LanguageDialogHelper {
    /**
     * This order is the order of the dialog rows and so the index that comes back as which.
     */
    private static final String[] LANGUAGES = {"es", "en"};

    public interface LanguageSelectionListener {
        void onLanguageSelected(String languageCode, Application application);
    }

    /**
     * The current language's name in that language, such as "Español" or "English".
     */
    public static String getLanguageName() {
        // Only the part of the cached code before any "#" is named.
        return nameOf(LanguageManager.getCachedLanguage().split("#")[0]);
    }

    public static void showLanguageDialog(Activity activity, final Application application,
                                          final LanguageSelectionListener listener) {
        String[] names = new String[LANGUAGES.length];
        // Stays -1, leaving no row checked, when the cached code is not one of the offered codes,
        // such as a code with a "#" suffix, since equals compares the whole string.
        int checked = -1;
        for (int i = 0; i < LANGUAGES.length; i++) {
            names[i] = nameOf(LANGUAGES[i]);
            if (LANGUAGES[i].equals(LanguageManager.getCachedLanguage())) checked = i;
        }
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(names, checked, (dialog, which) -> {
                    // The dialog is dismissed before the listener is called, so the choice is
                    // acted on with the dialog already gone.
                    dialog.dismiss();
                    listener.onLanguageSelected(LANGUAGES[which], application);
                })
                .show();
    }

    private static String nameOf(String code) {
        Locale locale = new Locale(code);
        String name = locale.getDisplayLanguage(locale);
        // The first letter is upper-cased under the language's own rules, turning "español" into
        // "Español"; a code with no known name is shown as the code itself.
        return name.isEmpty() ? code : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }
}
