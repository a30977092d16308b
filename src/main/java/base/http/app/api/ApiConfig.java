/*
 * Resolves the server address lazily from resources and caches it in static fields, so later calls
 * return the cached value without another resource lookup.
 */
package base.http.app.api;

import android.content.Context;

import com.taltator.finder.vts.R;

/** Where the app finds its server before the activated server's own URL is known (res/values/api.xml). */
public class ApiConfig {

    /** The first server address; read from R.string.api_base_url when first needed (a test may set it). */
    public static String BASE_URL;
    /** Addresses tried in turn when the first one can't be reached; read from R.array.api_fallback_urls. */
    public static String[] FALLBACK_URLS;

    public static String getBaseUrl(Context context) {
        // The fallback list is loaded here as a side effect, so FALLBACK_URLS stays null until
        // getBaseUrl has run once; a value set earlier is kept.
        if (FALLBACK_URLS == null) {
            FALLBACK_URLS = context.getResources().getStringArray(R.array.api_fallback_urls);
        }
        if (BASE_URL == null) {
            BASE_URL = context.getString(R.string.api_base_url);
        }
        return BASE_URL;
    }
}
