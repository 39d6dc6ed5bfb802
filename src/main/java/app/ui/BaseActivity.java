/*
 * Serves as the base for activities that wrap their context in the locale of the cached language
 * before attaching, then set the window title from the label resource declared for the activity.
 */
package app.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.config.BuildFlags;
import language.LanguageManager;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Reads the labelRes of this activity's package entry; 0 means no label resource, so the title
     * is left as it is, and a lookup failure is ignored.
     */
    private void applyActivityLabel() {
        try {
            int labelRes = getPackageManager()
                    .getActivityInfo(
                            getComponentName(),
                            PackageManager.GET_META_DATA
                    ).labelRes;

            if (labelRes != 0) {
                setTitle(labelRes);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        if (BuildFlags.debugLog) Log.d("cityidentity", "attachBaseContext - " + LanguageManager.getCachedLanguage());
        // This runs before onCreate, so resources, including the title set later, resolve in the
        // cached language.
        super.attachBaseContext(LanguageManager.setAppLocale(newBase, LanguageManager.getCachedLanguage()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called after super.onCreate, so the title is set on a fully created activity.
        applyActivityLabel();
    }

}
