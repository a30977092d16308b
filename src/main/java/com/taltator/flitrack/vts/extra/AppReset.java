/*
 * Empties the process-wide screen lists and switches the app's language by changing both the
 * default locale and the resources' configuration.
 */
package com.taltator.flitrack.vts.extra;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Locale;

public class AppReset {

    /** Makes the language the app's locale. */
    public void applyLanguage(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        // A copy is edited, so the live configuration object is not changed until
        // updateConfiguration applies it. Only resources fetched afterwards, such as newly
        // inflated views, show the new language.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** Back to a fresh app in the given language, as after the server was changed. */
    public void resetApp(Activity activity, String language) {
        AppConstants.screenInfo = new ArrayList<>();
        AppConstants.screenMap.clear();
        applyLanguage(activity, language);
    }
}
