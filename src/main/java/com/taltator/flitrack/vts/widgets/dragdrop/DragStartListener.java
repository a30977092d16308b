/*
 * The single method receives the pressed row's ViewHolder, which is what an ItemTouchHelper needs
 * to begin dragging that row.
 */
package com.taltator.flitrack.vts.widgets.dragdrop;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Told when a row's drag handle is pressed, so it can start dragging that row.
 */
public interface DragStartListener {

    void startDrag(RecyclerView.ViewHolder viewHolder);
}
