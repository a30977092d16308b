/*
 * Callback that SlideDatePicker calls with the moment picked on OK.
 */
package com.taltator.flitrack.vts.slideDatePicker;

import java.util.Date;

/**
 * Receives the date and time picked in a SlideDatePicker.
 */
public abstract class DateSelectedListener {

    public abstract void onDateSelected(Date date);
}
