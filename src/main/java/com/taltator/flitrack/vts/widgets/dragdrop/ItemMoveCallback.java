/*
 * The callback wraps an adapter that implements ItemTouchHelperContract, and an ItemTouchHelper
 * calls these methods during a drag. Its flags allow only vertical drags and no swipes, and each
 * time the dragged row passes another row, that step goes to the adapter as one onRowMoved call.
 */
package com.taltator.flitrack.vts.widgets.dragdrop;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets rows be dragged up and down; each move is passed to the adapter. Drags start from the
 * handle (see DragStartListener), not from a long press, and rows cannot be swiped away.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    /**
     * What an adapter implements to have its rows reordered.
     */
    public interface ItemTouchHelperContract {

        void onRowMoved(int fromPosition, int toPosition);
    }

    private final ItemTouchHelperContract adapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The swipe flags are 0, which agrees with isItemViewSwipeEnabled returning false.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        // This runs once for each row passed, so a long drag arrives as a series of one-step
        // moves. Returning true reports the move as done, so onRowMoved is where the data must
        // change. Either position can be RecyclerView.NO_POSITION (-1) while a layout is pending;
        // it is passed on unchanged.
        adapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    /**
     * The abstract class requires this method, but it is never reached, because no swipe direction
     * is allowed.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
