/*
 * Dialog fragment configured only through Builder, which copies its settings into a new instance;
 * show then attaches it under a fixed tag. onCreateDialog builds two tabs over two stacked pickers
 * and shows one picker at a time. Every change in either picker rewrites both tab labels from
 * getPickedDate. OK reads the same date, limits it to the max date and passes it to the listener.
 * The listener must be set, because OK calls it without a check.
 */
package com.taltator.flitrack.vts.slideDatePicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.taltator.flitrack.vts.extra.AppUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * A dialog to pick a date and a time: two tabs, the date and the time, each showing its picker,
 * with the chosen tab underlined in the indicator colour. OK hands the picked moment (never later
 * than the max date) to the listener; Cancel closes it. Dates are shown and picked in the user's
 * time zone, as the reports show them.
 */
public class SlideDatePicker extends DialogFragment {

    /** The theme value for a dark dialog; any other value gives a light one. */
    public static final int THEME_DARK = 1;
    private static final String TAG = "SlideDatePicker";

    /**
     * Stored by the Builder so that show() needs no arguments.
     */
    private FragmentManager fragmentManager;
    private DateSelectedListener listener;
    private Date initialDate;
    private Date maxDate;
    private int theme;
    private boolean is24HourTime;
    /**
     * Colour of the underline beneath the visible tab. The other tab's underline is transparent.
     */
    private int indicatorColor;

    private DatePicker datePicker;
    private TimePicker timePicker;
    /**
     * Index 0 is the date tab and index 1 is the time tab; showPage uses the same numbering.
     */
    private TextView[] tabs;
    private View[] indicators;

    public static class Builder {

        private final FragmentManager fragmentManager;
        private DateSelectedListener listener;
        private Date initialDate;
        private Date maxDate;
        private int theme;
        private boolean is24HourTime;
        private int indicatorColor;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setListener(DateSelectedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            this.initialDate = initialDate;
            return this;
        }

        public Builder setTheme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            this.is24HourTime = is24HourTime;
            return this;
        }

        public Builder setMaxDate(Date maxDate) {
            this.maxDate = maxDate;
            return this;
        }

        public Builder setIndicatorColor(int indicatorColor) {
            this.indicatorColor = indicatorColor;
            return this;
        }

        /**
         * Every setting is copied straight into the fields, and none is checked; a setting that
         * was never given keeps the Java default (null, 0 or false).
         */
        public SlideDatePicker build() {
            SlideDatePicker picker = new SlideDatePicker();
            picker.fragmentManager = fragmentManager;
            picker.listener = listener;
            picker.initialDate = initialDate;
            picker.maxDate = maxDate;
            picker.theme = theme;
            picker.is24HourTime = is24HourTime;
            picker.indicatorColor = indicatorColor;
            return picker;
        }
    }

    public void show() {
        show(fragmentManager, TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireContext();
        // Only THEME_DARK selects the dark alert theme; 0, the Builder default, gives the light
        // one.
        int themeRes = theme == THEME_DARK ? android.R.style.Theme_Material_Dialog_Alert
                : android.R.style.Theme_Material_Light_Dialog_Alert;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeRes);
        // The pickers take their look from the dialog's theme.
        Context themed = builder.getContext();

        LinearLayout tabRow = new LinearLayout(themed);
        LinearLayout indicatorRow = new LinearLayout(themed);
        tabs = new TextView[2];
        indicators = new View[2];
        int padding = dp(12);
        // Each tab and its underline get weight 1 with width 0, so the two columns split the width
        // equally and each underline sits exactly under its tab.
        for (int i = 0; i < 2; i++) {
            final int page = i;
            tabs[i] = new TextView(themed);
            tabs[i].setGravity(Gravity.CENTER);
            tabs[i].setPadding(padding, padding, padding, padding);
            // The page is copied into a final local for the lambda, because the loop counter
            // changes.
            tabs[i].setOnClickListener(v -> showPage(page));
            tabRow.addView(tabs[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            indicators[i] = new View(themed);
            indicatorRow.addView(indicators[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }

        // With no initial date, both pickers start from the calendar that AppUtils.getCalendar
        // returns.
        Calendar calendar = AppUtils.getCalendar(context);
        if (initialDate != null)
            calendar.setTime(initialDate);
        datePicker = new DatePicker(themed);
        // The limit is set before init, so the picker cannot open on a later day.
        if (maxDate != null)
            datePicker.setMaxDate(maxDate.getTime());
        // The change listener is passed with init, so a change of day updates the tab label.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                (view, year, month, day) -> updateTabs());
        timePicker = new TimePicker(themed);
        timePicker.setIs24HourView(is24HourTime);
        // HOUR_OF_DAY is 0–23, which is the range the TimePicker takes even when it shows a
        // 12-hour clock.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener((view, hour, minute) -> updateTabs());

        FrameLayout pages = new FrameLayout(themed);
        // Both pickers share one frame, and showPage switches which one is visible.
        pages.addView(datePicker);
        pages.addView(timePicker);

        LinearLayout root = new LinearLayout(themed);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabRow);
        // The underline row is 3 dp high and spans the full width.
        root.addView(indicatorRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(3)));
        root.addView(pages);

        // Both pickers must exist by this point, because updateTabs reads them. showPage(0) opens
        // the dialog on the date page.
        updateTabs();
        showPage(0);

        return builder.setView(root)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    Date date = getPickedDate();
                    // The date picker limits only the day, so a later time on the last allowed day
                    // gets through. For example, with a max of today 18:00, picking today 20:30
                    // delivers 18:00.
                    if (maxDate != null && date.after(maxDate))
                        date = maxDate;
                    listener.onDateSelected(date);
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * GONE rather than INVISIBLE, so the hidden picker takes no space in the frame.
     */
    private void showPage(int page) {
        datePicker.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundColor(i == page ? indicatorColor : Color.TRANSPARENT);
        }
    }

    private void updateTabs() {
        Date date = getPickedDate();
        // Both labels are formatted from one picked moment through AppUtils.getDateFormat; the
        // time label follows the 24-hour setting.
        tabs[0].setText(AppUtils.getDateFormat(requireContext(), "EEE, dd MMM yyyy").format(date));
        tabs[1].setText(AppUtils.getDateFormat(requireContext(), is24HourTime ? "HH:mm" : "hh:mm a").format(date));
    }

    private Date getPickedDate() {
        // Combines the day from the date picker with the hour and minute from the time picker. The
        // month is zero-based in both DatePicker and Calendar, so it passes through unchanged.
        Calendar calendar = AppUtils.getCalendar(requireContext());
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        // Seconds and milliseconds are zeroed, so the max-date check compares whole minutes.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: at density 2.0, dp(12) is 24; at 1.5, dp(3) is 4.
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
