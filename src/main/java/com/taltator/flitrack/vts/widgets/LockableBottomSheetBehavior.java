/*
 * Turns the inherited draggable switch into a lock: setLocked(true) calls setDraggable(false), and
 * setLocked(false) turns dragging back on. The (Context, AttributeSet) constructor is the one a
 * layout needs in order to name this behaviour in XML.
 */
package com.taltator.flitrack.vts.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * A bottom sheet behaviour whose sheet the user cannot drag while it is locked. Setting the state
 * from code still works.
 */
public class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLocked(boolean locked) {
        setDraggable(!locked);
    }
}
