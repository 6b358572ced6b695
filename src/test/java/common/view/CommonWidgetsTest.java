/*
 * Lays common's widgets out in a fresh AppCompat activity and checks what they measure, scroll and
 * report. show() sets the content view and idles the main looper for 2 seconds, so layout and
 * short animations finish before assertions. touch() dispatches one single-pointer event at a
 * point and recycles it. rows() builds a platform RecyclerView of blank fixed-height rows through
 * common's BaseAdapter. Timed behaviour is driven with idleFor, which moves the looper's clock
 * instead of sleeping.
 */
package common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import common.R;
import common.TestActivity;
import common.view.badge.BadgeBezier;
import common.view.drag.DragLayout;
import common.view.drag.DragRange;
import common.view.drag.DragUtils;
import common.view.drag.DragView;
import common.view.list.RecyclerView;
import common.view.nest.ListViewInScrollView;
import common.view.progress.CountDownProgressBar;
import common.view.progress.Progressbar;
import common.view.slide.SliderLayout;
import common.view.text.EditText;
import common.view.text.Label;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** common's widgets laid out in an activity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonWidgetsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = TestActivity.start();
    }

    private void show(View view) {
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A plain list of count rows, each height pixels tall. */
    private android.support.v7.widget.RecyclerView rows(final int count, final int height) {
        android.support.v7.widget.RecyclerView recycler = new android.support.v7.widget.RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        recycler.setAdapter(new RecyclerView.BaseAdapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                return new RecyclerView.ViewHolder(row);
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            public int getItemCount() {
                return count;
            }
        });
        return recycler;
    }

    @Test
    public void sliderLayoutHidesItsMenuAndOpensIt() {
        final List<String> events = new ArrayList<>();
        SliderLayout slider = new SliderLayout(activity);
        LinearLayout container = new LinearLayout(activity);
        // A 300 px menu beside a zero-width content frame: the slider starts scrolled 300 px
        // right, so the menu is off screen and the slider is closed.
        container.addView(new View(activity), new LinearLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(new FrameLayout(activity), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        slider.addView(container);
        show(slider);
        assertEquals(300, slider.getScrollX());
        assertFalse(slider.isOpen());
        slider.setOnDragListener(new SliderLayout.OnDragListener() {
            public void onDrag(float percent) {
            }

            public void onOpen() {
                events.add("open");
            }

            public void onClose() {
                events.add("close");
            }
        });
        // toggle starts a smooth scroll back to 0; after the clock has run, one computeScroll
        // lands it, marks it open and calls onOpen once.
        slider.toggle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        slider.computeScroll(); // the drawing pass that moves a smooth scroll on; nothing draws here
        assertEquals(0, slider.getScrollX());
        assertTrue(slider.isOpen());
        assertEquals("[open]", events.toString());
    }

    @Test
    public void progressbarLayersFollowProgress() {
        Progressbar bar = new Progressbar(activity);
        bar.setProgressDrawable(bar.generateDrawable());
        bar.setMax(200);
        bar.setProgress(50);
        show(bar);
        android.graphics.drawable.LayerDrawable layers = (android.graphics.drawable.LayerDrawable) bar.getProgressDrawable();
        // Levels run 0 to 10000 across 0 to max: 50 of 200 is a quarter, 2500.
        assertEquals(2500, layers.findDrawableByLayerId(android.R.id.progress).getLevel());
    }

    @Test
    public void countDownProgressBarCountsToTheEnd() {
        final List<Integer> remains = new ArrayList<>();
        FrameLayout parent = new FrameLayout(activity);
        CountDownProgressBar bar = new CountDownProgressBar(activity);
        parent.addView(bar, 100, 100);
        show(parent);
        bar.setOnCountDownListener(new CountDownProgressBar.OnCountDownListener() {
            public void onCountDown(int remain) {
                remains.add(remain);
            }
        });
        // Counting 300 down in steps of 100 reports 300, 200, 100, 0; at the end progress reads
        // 300 and the keep-screen-on flag is cleared.
        bar.start(300, 100);
        // The flag is set as soon as start is called, before any tick.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("[300, 200, 100, 0]", remains.toString());
        assertEquals(300, bar.getProgress());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Test
    public void listViewInScrollViewShowsAllRows() {
        ScrollView scroll = new ScrollView(activity);
        ListViewInScrollView list = new ListViewInScrollView(activity);
        // Forty 50 px rows with 2 px decorations between them.
        list.setAdapter(new RecyclerView.BaseAdapter<RecyclerView.ViewHolder>() {
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(row);
            }

            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("row " + position);
            }

            public int getItemCount() {
                return 40;
            }
        });
        list.setItemDecoration(2, 0xFFCCCCCC);
        scroll.addView(list);
        show(scroll);
        assertEquals(40, list.getChildCount());
        // Every row is laid out and none recycled: 40 × 50 + 39 × 2 = 2078 px, one decoration
        // fewer than rows.
        assertEquals(40 * 50 + 39 * 2, list.getHeight());
    }

    @Test
    public void countDownProgressBarCountsWithoutAListenerAndBelowOneHundred() {
        final List<Integer> remains = new ArrayList<>();
        FrameLayout parent = new FrameLayout(activity);
        CountDownProgressBar bar = new CountDownProgressBar(activity);
        parent.addView(bar, 100, 100);
        show(parent);
        // Without a listener the count still runs to the end and clears the flag.
        bar.start(300, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(300, bar.getProgress());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        bar.setOnCountDownListener(new CountDownProgressBar.OnCountDownListener() {
            public void onCountDown(int remain) {
                remains.add(remain);
                // Stops the test if the count never reaches 0, rather than letting idleFor keep
                // firing ticks for the whole second.
                if (remains.size() > 100) {
                    throw new AssertionError("the countdown stays at " + remain); // 50 takes 51 ticks
                }
            }
        });
        bar.start(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Integer.valueOf(0), remains.get(remains.size() - 1));
        // Started with only a total of 50, the count gives 51 reports ending at 0, and progress
        // reads 50.
        assertEquals(51, remains.size());
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void dragLayoutSizesItsDragViewFromTheTopLimitToItsBottom() {
        FrameLayout parent = new FrameLayout(activity);
        DragLayout layout = new DragLayout(activity);
        // The drag view limits its top to 150 px and keeps at least 50 px of height.
        DragView drag = new DragView(activity) {
            protected DragRange getDragRange() {
                return new DragRange(150);
            }

            protected int getMinHeight() {
                return 50;
            }

            protected boolean onDragRelease(float percent, float velocity) {
                return false;
            }
        };
        layout.addView(drag, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
        params.topMargin = 100;
        parent.addView(layout, params);
        show(parent);
        // The layout is 300 px tall below a 100 px margin; the drag view runs from the 150 px
        // limit to the layout's bottom, 300 − 150 = 150.
        assertEquals(300 - 150, drag.getMeasuredHeight());
    }

    @Test
    public void dragUtilsTellsWhetherContentRemainsBelow() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(activity);
        // A 50 px child in a 100 px scroll view leaves nothing to scroll down.
        scroll.addView(new View(activity), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
        column.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        ListView list = new ListView(activity);
        list.setDivider(null);
        list.setAdapter(new android.widget.BaseAdapter() {
            public int getCount() {
                return 2;
            }

            public Object getItem(int position) {
                return position;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
                return row;
            }
        });
        // the second row sticks out one pixel, which the platform's scroll range rounds away
        column.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 119));
        android.support.v7.widget.RecyclerView recycler = rows(5, 20);
        // Five 20 px rows fill 100 of 150 px, so the recycler has nothing below either.
        column.addView(recycler, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        show(column);
        assertFalse(DragUtils.canScroll(scroll, 1));
        // Two 60 px rows in 119 px: the one hidden pixel still counts as content below.
        assertTrue(DragUtils.canScroll(list, 1));
        assertFalse(DragUtils.canScroll(recycler, 1));
    }

    @Test
    public void dragUtilsTellsARecyclerPastItsFirstRowCanScrollUp() {
        FrameLayout parent = new FrameLayout(activity);
        android.support.v7.widget.RecyclerView recycler = rows(20, 20);
        recycler.setLayoutManager(new LinearLayoutManager(activity) {
            public boolean canScrollVertically() {
                return false; // a list that the finger doesn't scroll, so the platform says no
            }
        });
        // Scrolled to position 5, the first rows are above the top, so content lies above even
        // though the manager forbids vertical scrolling.
        recycler.scrollToPosition(5);
        parent.addView(recycler, ViewGroup.LayoutParams.MATCH_PARENT, 100);
        show(parent);
        assertTrue(DragUtils.canScroll(recycler, -1));
    }

    @Test
    public void editTextKeepsItsClearIconWhileTextRemains() {
        FrameLayout parent = new FrameLayout(activity);
        EditText edit = new EditText(activity);
        edit.setText("ab");
        edit.setClearDrawable(R.drawable.icon_verified);
        parent.addView(edit, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        show(parent);
        edit.requestFocus();
        // With focus and text present the clear icon shows on the right; deleting one of two
        // characters must keep it.
        edit.getText().delete(1, 2);
        assertEquals("a", edit.getText().toString());
        assertNotNull(edit.getCompoundDrawables()[2]);
    }

    @Test
    public void editTextKeepsTextClearOfIconsFromResources() {
        EditText edit = new EditText(activity);
        edit.setText("ab");
        // Padding follows the text size: the input icon adds a half-size gap plus a full size on
        // the left, the clear icon the gap plus 0.7 of it on the right; at 20 px, left grows by 10
        // + 20 = 30 and right by 10 + 14 = 24.
        int size = (int) edit.getTextSize();
        edit.setInputDrawable(R.drawable.icon_verified);
        assertEquals(edit.getPaddingLeft() + size / 2 + size, edit.getCompoundPaddingLeft());
        edit.setClearDrawable(R.drawable.icon_verified);
        assertEquals(edit.getPaddingRight() + size / 2 + (int) (size * 0.7f), edit.getCompoundPaddingRight());
    }

    @Test
    public void labelRunsItsLeftIconClickWithoutBeingClickable() {
        final List<String> clicks = new ArrayList<>();
        FrameLayout parent = new FrameLayout(activity);
        Label label = new Label(activity);
        label.setText("label");
        label.setDrawableLeft(new ColorDrawable(Color.RED));
        // The label is never made clickable; the tap lands a pixel inside its left padding, on the
        // icon, and this listener alone runs.
        label.setDrawableLeftOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                clicks.add("icon");
            }
        });
        parent.addView(label);
        show(parent);
        // Sent to the parent at the label's vertical middle so it reaches the label as a real tap
        // would.
        touch(parent, MotionEvent.ACTION_DOWN, label.getPaddingLeft() + 1, label.getHeight() / 2);
        touch(parent, MotionEvent.ACTION_UP, label.getPaddingLeft() + 1, label.getHeight() / 2);
        assertEquals("[icon]", clicks.toString());
    }

    @Test
    public void labelFromLayoutRunsItsMarqueeWithoutFocus() {
        Label label = new Label(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.ellipsize, "marquee").build());
        // A marquee ellipsize set from attributes makes the label report itself focused, which the
        // platform marquee needs to scroll.
        assertTrue(label.isFocused());
    }

    @Test
    public void badgeBezierDragFollowsTheFingerAndATapAfterADismissKeepsTheBadge() {
        final List<String> dismissed = new ArrayList<>();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        TextView first = new TextView(activity);
        first.setText("1");
        TextView second = new TextView(activity);
        second.setText("2");
        column.addView(first, new LinearLayout.LayoutParams(40, 40));
        column.addView(second, new LinearLayout.LayoutParams(40, 40));
        show(column);
        BadgeBezier.OnDismissListener listener = new BadgeBezier.OnDismissListener() {
            public void onDismiss(View view) {
                dismissed.add(((TextView) view).getText().toString());
            }
        };
        BadgeBezier.attach(first, listener);
        BadgeBezier.attach(second, listener);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // Attaching puts a BadgeBezier overlay as the last child of the content frame; both badges
        // share one listener.
        BadgeBezier overlay = (BadgeBezier) content.getChildAt(content.getChildCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        int[] badgeAt = new int[2];
        int[] overlayAt = new int[2];
        first.getLocationOnScreen(badgeAt);
        // The two screen positions convert the badge's place into the overlay's coordinates.
        overlay.getLocationOnScreen(overlayAt);

        touch(first, MotionEvent.ACTION_DOWN, 20, 20);
        shadowOf(Looper.getMainLooper()).idle();
        // A 10 px move from 20,20 to 30,30: the copy on the overlay sits at the badge's place plus
        // 10 on each axis, within half a pixel.
        touch(first, MotionEvent.ACTION_MOVE, 30, 30);
        View copy = overlay.getChildAt(0);
        assertEquals(badgeAt[0] - overlayAt[0] + 10, copy.getX(), 0.5f);
        assertEquals(badgeAt[1] - overlayAt[1] + 10, copy.getY(), 0.5f);

        touch(first, MotionEvent.ACTION_MOVE, 200, 200);
        // the drawing pass measures the drag against the distance that dismisses
        overlay.draw(new Canvas(Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888)));
        // Released beyond the dismiss distance, the first badge is dismissed and the listener
        // receives the view holding 1.
        touch(first, MotionEvent.ACTION_UP, 200, 200);
        assertEquals("[1]", dismissed.toString());

        // A plain tap on the second badge after the first was dismissed must neither dismiss nor
        // hide it.
        touch(second, MotionEvent.ACTION_DOWN, 20, 20);
        touch(second, MotionEvent.ACTION_UP, 20, 20);
        assertEquals("[1]", dismissed.toString());
        assertEquals(View.VISIBLE, second.getVisibility());
    }
}
