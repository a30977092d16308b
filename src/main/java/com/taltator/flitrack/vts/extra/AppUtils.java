/*
 * Collects helpers shared by the screens: map-provider setup from the stored login reply,
 * time-zone aware calendars and date formats, time-format parsing, keyboard, toast and snackbar
 * shortcuts, package checks, phone calls, and reading the checked rows of a multi-choice ListView.
 * Only applySettings needs an instance; it reads the session and writes the choice both to
 * VTSApplication and back into the session.
 */
package com.taltator.flitrack.vts.extra;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.taltator.flitrack.vts.models.MapTypeBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.tracking.core.data.network.SessionManager;

public class AppUtils {

    private final Context context;

    public AppUtils(Context context) {
        this.context = context;
    }

    /** Applies the user's default map (login reply "maps") as the map provider. */
    public void applySettings() {
        SessionManager session = SessionManager.getInstance(context);
        String json = session.getMapTypeListJson();
        // A blank or missing list leaves the provider and the stored map as they were.
        if (isNotBlank(json)) {
            Gson gson = new Gson();
            ArrayList<MapTypeBean> maps = gson.fromJson(json, new TypeToken<ArrayList<MapTypeBean>>() {
            }.getType());
            for (MapTypeBean map : maps) {
                // Every entry flagged default is applied in turn, so with two defaults the last
                // one wins. Map id 1 selects MAP_PROVIDER_GOOGLE and any other id selects
                // MAP_PROVIDER_OSM.
                if (map.isDefaultMap()) {
                    VTSApplication.instance.setMapProvider(map.getMapId() == 1
                            ? MapProvider.MAP_PROVIDER_GOOGLE : MapProvider.MAP_PROVIDER_OSM);
                    session.setMapTypeJson(gson.toJson(map));
                    session.setMapProviderId(map.getMapId());
                }
            }
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /** The login reply's time format as a SimpleDateFormat pattern ("12"/"24" or a pattern). */
    public static String parseTimeFormat(String timeFormat) {
        // Null, blank or "24" give "HH:mm:ss". "12" gives "hh:mm:ss a", so 14:05:09 shows as
        // 02:05:09 PM. Any other string is returned unchanged and used as the pattern itself.
        if (!isNotBlank(timeFormat) || timeFormat.equals("24")) {
            return "HH:mm:ss";
        }
        if (timeFormat.equals("12")) {
            return "hh:mm:ss a";
        }
        return timeFormat;
    }

    public static boolean isNotBlank(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /** A language code the server may send a local message in. */
    public static boolean isSupportedLanguage(String language) {
        // Locale.getISOLanguages lists lower-case two-letter codes and contains is exact, so "en"
        // passes while "EN" and "eng" fail.
        return isNotBlank(language) && Arrays.asList(Locale.getISOLanguages()).contains(language);
    }

    public static boolean hasSpace(EditText field) {
        // Only the space character counts; tabs and other whitespace do not.
        return field.getText().toString().contains(" ");
    }

    /** Takes the focus and the keyboard away from the field; its text stays. */
    public static void clearField(Context context, EditText field) {
        field.clearFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(field.getWindowToken(), 0);
    }

    // Packages whose first screen is fixed (see MainActivity.showInitialFragment): they have no
    // start-up screen or port order to set; the weapon package has no password change either.

    public static boolean isFindMePackage(String packageName) {
        // Matches the text anywhere in the package name, whereas the other two checks need the
        // exact name.
        return packageName.contains("findme");
    }

    public static boolean isGpsDeskRetailPackage(String packageName) {
        return packageName.equals("com.taltator.gpsdeskretail.vts");
    }

    public static boolean isWeaponPackage(String packageName) {
        return packageName.equals("com.taltator.weapon.vts");
    }

    private static TimeZone userTimeZone(Context context) {
        String timeZone = SessionManager.getInstance(context).getTimeZone();
        // An id that TimeZone does not know resolves to GMT, not to the device zone. The device
        // zone is used only when no zone is stored.
        return isNotBlank(timeZone) ? TimeZone.getTimeZone(timeZone) : TimeZone.getDefault();
    }

    /** Now, in the user's time zone. */
    public static Calendar getCalendar(Context context) {
        return Calendar.getInstance(userTimeZone(context));
    }

    /** A date format in the user's time zone. */
    public static SimpleDateFormat getDateFormat(Context context, String pattern) {
        // A new instance is made on every call, so callers never share one across threads, which
        // SimpleDateFormat does not support. Locale.ENGLISH keeps month names and AM/PM in English
        // whatever locale AppReset has applied.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
        format.setTimeZone(userTimeZone(context));
        return format;
    }

    public static SimpleDateFormat createDateFormat(Context context, String pattern) {
        return getDateFormat(context, pattern);
    }

    public static boolean is24HourFormat(Context context) {
        // Looks for a lower-case h in the stored format: "HH:mm:ss" counts as 24-hour, while
        // "hh:mm:ss a" does not.
        return !SessionManager.getInstance(context).getTimeFormat().contains("h");
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showSnackbar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /** False, with the message shown, when the field is empty. */
    public static boolean validateField(TextView field, String error, View view) {
        // The text is trimmed first, so a field holding only spaces counts as empty and the
        // snackbar appears on the given view.
        if (field.getText().toString().trim().isEmpty()) {
            showSnackbar(view, error);
            return false;
        }
        return true;
    }

    /** Calls the number; without the CALL_PHONE permission asks for it (request code 1). */
    public static void makeCall(Fragment fragment, String number) {
        Context context = fragment.requireContext();
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            fragment.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number)));
        } else {
            // Nothing is dialled here after the request; the user's answer arrives in the
            // fragment's onRequestPermissionsResult with request code 1.
            fragment.requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 1);
        }
    }

    private static List<Integer> checkedPositions(ListView listView) {
        List<Integer> positions = new ArrayList<>();
        // The list must be in a choice mode, because getCheckedItemPositions gives null in
        // CHOICE_MODE_NONE. The array can also hold unchecked positions with false values, hence
        // the valueAt test.
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                positions.add(checked.keyAt(i));
            }
        }
        return positions;
    }

    /** The checked rows' texts, comma-joined. */
    public static String getCheckedNames(ListView listView) {
        List<String> names = new ArrayList<>();
        for (int position : checkedPositions(listView)) {
            // Each row's text is String.valueOf of its adapter item. With nothing checked the
            // result is the empty string, not null as in getCheckedIds.
            names.add(String.valueOf(listView.getItemAtPosition(position)));
        }
        return TextUtils.join(",", names);
    }

    /** The ids of the checked rows, comma-joined; null when no row is checked. */
    public static String getCheckedIds(ListView listView, ArrayList<String> ids) {
        List<String> checkedIds = new ArrayList<>();
        for (int position : checkedPositions(listView)) {
            // ids is indexed by row position and must line up with the list: with ids ["7", "9",
            // "12"] and rows 0 and 2 checked, the result is "7,12".
            checkedIds.add(ids.get(position));
        }
        return checkedIds.isEmpty() ? null : TextUtils.join(",", checkedIds);
    }

    /** Shows the text with start..end in bold red. */
    public static void highlightText(String text, int start, int end, TextView target) {
        SpannableString span = new SpannableString(text);
        // end is exclusive, and 0 ≤ start ≤ end ≤ text length must hold or setSpan throws. For
        // "Speed 80" with start 6 and end 8, only "80" is styled.
        span.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        target.setText(span);
    }
}
