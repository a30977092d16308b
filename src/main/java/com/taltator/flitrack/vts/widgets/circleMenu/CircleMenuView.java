/*
 * The constructor builds one oval-backed TextView for each LABELS entry and adds it as a child,
 * and onLayout then puts each child's centre on a circle around the view's centre. LABELS and
 * COLORS are read with the same index, so the two arrays must stay equal in length and order. A
 * click goes straight to the listener given to setEventListener, so that listener must be set
 * before any tap.
 */
package com.taltator.flitrack.vts.widgets.circleMenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.taltator.finder.vts.R;

/**
 * Five round status buttons laid out on a circle, clockwise from the top: running, stop, idle,
 * inactive and no data. Tapping button i reports position i to the listener.
 */
public class CircleMenuView extends FrameLayout {

    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(CircleMenuView view, int position);
    }

    private static final int[] LABELS = {R.string.running, R.string.stop, R.string.idle, R.string.inactive, R.string.no_data};
    private static final int[] COLORS = {R.color.cMoving, R.color.cStop, R.color.cIdle, R.color.cInActive, R.color.cNoData};

    private OnMenuItemSelectedListener listener;

    public CircleMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 72 dp in pixels; e.g. at density 2.0, each button is 144 px square and the minimum size
        // is 432 px.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        // Room for the ring of buttons when the layout gives no size.
        setMinimumWidth(3 * size);
        setMinimumHeight(3 * size);
        for (int i = 0; i < LABELS.length; i++) {
            // Copied to a final local so each click lambda keeps its own index instead of the loop
            // variable.
            final int position = i;
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(ContextCompat.getColor(context, COLORS[i]));

            TextView item = new TextView(context);
            item.setText(LABELS[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextColor(Color.WHITE);
            item.setBackground(circle);
            // Inside the lambda, this is the CircleMenuView, not the tapped TextView.
            item.setOnClickListener(v -> listener.onMenuItemSelected(this, position));
            // Every child gets the same fixed size, which onLayout reads back as its measured
            // size.
            addView(item, new LayoutParams(size, size));
        }
    }

    public void setEventListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Half of the view's own width and height, because child.layout takes coordinates relative
        // to this view, not to its parent.
        int centerX = (right - left) / 2;
        int centerY = (bottom - top) / 2;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();
            // The radius keeps every button inside the view: it is the smaller of the horizontal
            // and vertical room left after half a button, and never below 0. E.g. a 432x432 view
            // with 144 px buttons gives 216 - 72 = 144.
            int radius = Math.max(0, Math.min(centerX - width / 2, centerY - height / 2));
            // Starts at -90 degrees, which is the top because screen y grows downward, and steps
            // 360/5 = 72 degrees per child, so child 1 sits at -18 degrees, up and to the right.
            double angle = Math.toRadians(-90 + 360.0 * i / getChildCount());
            // Subtracting half the size turns the point on the circle into the top-left corner;
            // e.g. child 0 gets x = 216 + 0 - 72 = 144 and y = 216 - 144 - 72 = 0.
            int x = centerX + (int) (radius * Math.cos(angle)) - width / 2;
            int y = centerY + (int) (radius * Math.sin(angle)) - height / 2;
            child.layout(x, y, x + width, y + height);
        }
    }
}
