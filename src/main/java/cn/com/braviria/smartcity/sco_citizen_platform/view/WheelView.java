/*
 * Builds a scrolling column of fixed-height text rows: offset blank rows, then the items, then
 * offset blank rows. The view's height is forced to displayItemCount rows, and scroll position y =
 * selectedIndex * itemHeight brings item selectedIndex into the window offset rows from the top.
 * That is the centre only when displayItemCount is 2 * offset + 1, as with the defaults 1 and 3.
 * Scrolling updates selectedIndex, recolours the rows and tells the listener. The snap runnable
 * then aligns the scroll to the chosen row, and refresh keeps the colours in step with the
 * selection.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: the items scroll past a window of displayItemCount rows with offset blank rows above and below,
 * and the row in the middle is the selection, shown in the select colour. Scrolling snaps to a row and reports the
 * new selection to the OnWheelViewListener. In multiple mode tapping a row toggles it in getSelectStrs().
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /** The OK button of a picker dialog: index/item for one choice, the lists for multiple choice. */
    public interface OnWheelViewOkClickListener {
        void onClick(View view, int index, String item, List<Integer> selectIndexs, List<String> selectValues);
    }

    private static final int NORMAL_COLOR = Color.GRAY;

    /**
     * Single child of the ScrollView; its child at index i + offset is item i, so setItems must
     * keep that layout.
     */
    private final LinearLayout rows;
    private final int itemHeight;
    private List<String> items = new ArrayList<>();
    /**
     * Multiple-mode selection, held by value: two equal item strings are chosen or cleared
     * together.
     */
    private List<String> selectStrs = new ArrayList<>();
    /**
     * Read by both setItems and refresh, so it must be set before setItems; the rows are laid out
     * with the value in force at that call.
     */
    private int offset = 1;
    private int displayItemCount = 3;
    private int selectedIndex;
    private int selectTextColor = Color.BLACK;
    private boolean isMultiple;
    private OnWheelViewListener listener;

    /**
     * Scrolls so that the selected row sits offset rows below the top; it is posted so that it
     * runs after layout has measured the rows.
     */
    private final Runnable snap = new Runnable() {
        @Override
        public void run() {
            scrollTo(0, selectedIndex * itemHeight);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        // 40dp converted to pixels, e.g. 120 px on a 3x screen; every row and the view height use
        // it.
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    public void setItems(List<String> list) {
        items = new ArrayList<>(list);
        rows.removeAllViews();
        for (int i = 0; i < offset; i++) {
            rows.addView(row(""));
        }
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            TextView row = row(items.get(i));
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isMultiple) {
                        String item = items.get(index);
                        // remove returns false when the item was absent, so one tap adds it and
                        // the next tap removes it.
                        if (!selectStrs.remove(item)) {
                            selectStrs.add(item);
                        }
                    }
                    setSeletion(index);
                }
            });
            rows.addView(row);
        }
        for (int i = 0; i < offset; i++) {
            rows.addView(row(""));
        }
        // Keeps the old selection inside the new list, e.g. index 7 with 5 new items becomes 4; an
        // empty list gives 0.
        if (selectedIndex >= items.size()) {
            selectedIndex = Math.max(0, items.size() - 1);
        }
        refresh();
        post(snap);
    }

    private TextView row(String text) {
        TextView view = new TextView(getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setSingleLine(true);
        view.setText(text);
        return view;
    }

    private void refresh() {
        for (int i = 0; i < items.size(); i++) {
            TextView row = (TextView) rows.getChildAt(i + offset);
            boolean chosen = isMultiple ? selectStrs.contains(items.get(i)) : i == selectedIndex;
            row.setTextColor(chosen ? selectTextColor : NORMAL_COLOR);
        }
    }

    /**
     * Stores the index with no range check; the colours update only when there are items, and the
     * snap is posted to run after layout.
     */
    public void setSeletion(int position) {
        selectedIndex = position;
        if (!items.isEmpty()) {
            refresh();
        }
        post(snap);
    }

    public int getSeletedIndex() {
        return selectedIndex;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setDisplayItemCount(int displayItemCount) {
        this.displayItemCount = displayItemCount;
        requestLayout();
    }

    public void setSelectTextColor(int color) {
        selectTextColor = color;
    }

    public void setIsMultiple(boolean isMultiple) {
        this.isMultiple = isMultiple;
    }

    public void setSelectStrs(List<String> values) {
        selectStrs = new ArrayList<>(values);
    }

    public List<String> getSelectStrs() {
        return selectStrs;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the height the parent offers: 3 rows of 40dp always give a 120dp view.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * displayItemCount, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (items.isEmpty()) {
            return;
        }
        // Rounds to the nearest row and clamps it to the item range: with itemHeight 120, t = 179
        // gives (179 + 60) / 120 = 1 and t = 180 gives 2.
        int index = Math.min(items.size() - 1, Math.max(0, (t + itemHeight / 2) / itemHeight));
        // The listener fires only when the row changes, not on every scroll pixel.
        if (index != selectedIndex) {
            selectedIndex = index;
            refresh();
            if (listener != null) {
                listener.onSelected(index, items.get(index));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            removeCallbacks(snap);
            // Dropping a pending snap and posting a fresh one means only one alignment runs, 150
            // ms after the last lift of the finger.
            postDelayed(snap, 150);
        }
        return super.onTouchEvent(ev);
    }
}
