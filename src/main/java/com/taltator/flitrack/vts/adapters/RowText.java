/*
 * Joins a row's non-empty values with one fixed separator into a single string, optionally putting
 * a localized label before a value; show then puts the result in a TextView and hides the view
 * when nothing was added.
 */
package com.taltator.flitrack.vts.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

/**
 * Builds the text of a row from its values, leaving out the empty ones.
 */
final class RowText {

    private final Context context;
    private final String separator;
    private final StringBuilder text = new StringBuilder();

    RowText(Context context, String separator) {
        this.context = context;
        this.separator = separator;
    }

    RowText add(String value) {
        if (!TextUtils.isEmpty(value)) {
            // The separator goes only between kept values: add("A").add("").add("B") with " · "
            // gives "A · B", never a leading or doubled separator.
            if (text.length() > 0)
                text.append(separator);
            text.append(value);
        }
        return this;
    }

    /** Adds "Label: value". */
    RowText add(int labelRes, String value) {
        return TextUtils.isEmpty(value) ? this : add(context.getString(labelRes) + ": " + value);
    }

    @Override
    public String toString() {
        return text.toString();
    }

    /** Shows the text, or hides the view when there is none. */
    static void show(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
