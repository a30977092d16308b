/*
 * Keeps the remembered accounts as one JSON array under a single key of a private
 * SharedPreferences file, read and rewritten whole through Gson. save loads the list with getAll,
 * drops entries with the same user name, appends the new one and writes the list back, so the
 * newest save is always last.
 */
package app.tracking.core.data.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltator.flitrack.vts.models.AutoCorrectItem;

import java.util.ArrayList;

/**
 * The accounts remembered at login ("remember me"), one per user name.
 */
public class AutoCorrectStore {

    private static final String PREFS = "vts_remembered_accounts";
    private static final String KEY_ACCOUNTS = "accounts";

    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    public AutoCorrectStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public ArrayList<AutoCorrectItem> getAll() {
        String json = prefs.getString(KEY_ACCOUNTS, null);
        if (json == null) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass carries the generic element type, so Gson builds
        // AutoCorrectItem objects rather than untyped maps.
        return gson.fromJson(json, new TypeToken<ArrayList<AutoCorrectItem>>() {
        }.getType());
    }

    /** Remembers the account; an account already remembered for the user is replaced. */
    public void save(String userName, String password) {
        ArrayList<AutoCorrectItem> items = getAll();
        // Walks backwards so removing an entry does not shift the ones not yet checked; any number
        // of duplicates are all removed.
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getUserName().equals(userName)) {
                items.remove(i);
            }
        }
        items.add(new AutoCorrectItem(userName, password));
        prefs.edit().putString(KEY_ACCOUNTS, gson.toJson(items)).apply();
    }
}
