/*
 * Adds nothing to AppCompatEditText; its (Context, AttributeSet) constructor is the one layout
 * inflation calls, so the class can be named in XML.
 */
package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text field the activation, settings and add-device layouts use; the layout decides its input
 * type.
 */
public class PasswordEditText extends AppCompatEditText {

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
