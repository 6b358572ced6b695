/*
 * Extends RecyclerView with an optional divider and a click listener kept apart from the adapter.
 * The listener is copied into a BaseAdapter whichever of setAdapter and setOnRecyclerViewListener
 * is called first.
 */
package common.view.list;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * RecyclerView with a line between items and an item listener handed on to its BaseAdapter.
 */
public class RecyclerView extends android.support.v7.widget.RecyclerView {

    /**
     * Kept so that a later call can remove the old divider instead of stacking a second one.
     */
    private ItemDecoration itemDecoration;
    /**
     * Held here so that an adapter set afterwards still receives it.
     */
    private OnRecyclerViewListener onRecyclerViewListener;

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A line of size px in color below each item but the last; replaces the line set before.
     */
    public void setItemDecoration(final int size, int color) {
        if (itemDecoration != null) {
            removeItemDecoration(itemDecoration);
        }
        final Paint paint = new Paint();
        paint.setColor(color);
        itemDecoration = new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, android.support.v7.widget.RecyclerView parent, State state) {
                // Only the bottom edge gets space: with 5 items, positions 0 to 3 get size pixels
                // below them and position 4 gets none.
                if (parent.getChildAdapterPosition(view) < state.getItemCount() - 1) {
                    outRect.set(0, 0, 0, size);
                }
            }

            @Override
            public void onDraw(Canvas c, android.support.v7.widget.RecyclerView parent, State state) {
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    if (parent.getChildAdapterPosition(child) < state.getItemCount() - 1) {
                        // Fills exactly the gap reserved by getItemOffsets, from the child's
                        // bottom edge down by size.
                        c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
                    }
                }
            }
        };
        addItemDecoration(itemDecoration);
    }

    public void setOnRecyclerViewListener(OnRecyclerViewListener onRecyclerViewListener) {
        this.onRecyclerViewListener = onRecyclerViewListener;
        // Reaches an adapter that is already set; a non-BaseAdapter never receives the listener.
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter<?>) getAdapter()).onRecyclerViewListener = onRecyclerViewListener;
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Skipped while no listener is set, so a listener already in the adapter is not cleared.
        if (adapter instanceof BaseAdapter && onRecyclerViewListener != null) {
            ((BaseAdapter<?>) adapter).onRecyclerViewListener = onRecyclerViewListener;
        }
        super.setAdapter(adapter);
    }

    public static class ViewHolder extends android.support.v7.widget.RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter whose items report to the list's OnRecyclerViewListener.
     */
    public static abstract class BaseAdapter<VH extends ViewHolder> extends Adapter<VH> {
        protected OnRecyclerViewListener onRecyclerViewListener;
    }

    /**
     * A class with an empty method rather than an interface, so callers override only what they
     * need.
     */
    public static class OnRecyclerViewListener {
        public void onItemClick(Object view, int position) {
        }
    }
}
