/*
 * Holds the port names as an ordered list that the user reorders by dragging. setPorts splits the
 * stored comma-separated string into rows, onRowMoved from the ItemMoveCallback contract reorders
 * the list and animates the change, and getSelectedPort joins the rows back with commas. Drags
 * start from each row's handle through the DragStartListener.
 */
package com.taltator.flitrack.vts.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.taltator.finder.vts.R;
import com.taltator.flitrack.vts.widgets.dragdrop.DragStartListener;
import com.taltator.flitrack.vts.widgets.dragdrop.ItemMoveCallback;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The ports in their display order, as the comma-separated names the port setting stores. Pressing
 * a row's handle starts dragging it; getSelectedPort gives the new order in the same form.
 */
public class PortSettingAdapter extends RecyclerView.Adapter<PortSettingAdapter.ViewHolder>
        implements ItemMoveCallback.ItemTouchHelperContract {

    private final Context context;
    private final DragStartListener dragStartListener;
    /**
     * Final and changed only in place, so it is cleared and refilled rather than replaced.
     */
    private final ArrayList<String> ports = new ArrayList<>();

    public PortSettingAdapter(Context context, DragStartListener dragStartListener) {
        this.context = context;
        this.dragStartListener = dragStartListener;
    }

    /**
     * @param portSettings port names separated by commas, e.g. "IGNITION,AC,GPS"; empty for none
     */
    public void setPorts(String portSettings) {
        ports.clear();
        // A null or empty setting gives no rows; names are kept as split, so "A, B" gives "A" and
        // " B", and String.split drops trailing empties, so "IGNITION,AC," gives two rows.
        if (!TextUtils.isEmpty(portSettings))
            ports.addAll(Arrays.asList(portSettings.split(",")));
        notifyDataSetChanged();
    }

    public String getSelectedPort() {
        // Joins in the current order; e.g. after GPS is dragged to the top, "IGNITION,AC,GPS"
        // comes back as "GPS,IGNITION,AC".
        return TextUtils.join(",", ports);
    }

    @Override
    public void onRowMoved(int fromPosition, int toPosition) {
        // Remove then insert lands the row at toPosition in either direction: 0 to 2 on [A, B, C]
        // removes A to give [B, C] and then [B, C, A].
        ports.add(toPosition, ports.remove(fromPosition));
        // notifyItemMoved instead of a full refresh keeps the dragged view attached while it
        // moves.
        notifyItemMoved(fromPosition, toPosition);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_port_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(ports.get(position));
    }

    @Override
    public int getItemCount() {
        return ports.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;

        @SuppressLint("ClickableViewAccessibility")
        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_port_name);
            // Only ACTION_DOWN on the handle starts a drag; returning false leaves the touch for
            // other handlers.
            itemView.findViewById(R.id.iv_drag_handle).setOnTouchListener((v, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    dragStartListener.startDrag(this);
                return false;
            });
        }
    }
}
