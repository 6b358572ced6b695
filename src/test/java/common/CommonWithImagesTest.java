/*
 * Checks common's helpers and widgets on an AppCompat activity from TestActivity.start(). The
 * first tests cover ViewUtils field injection, badges and swipe-refresh wrapping, and Label's left
 * icon read from assets. The rest cover SwipeLayout and PullHeaderView. swipe() builds a
 * SwipeLayout over a ScrollView whose listener records each header release. pull() plays a finger
 * drag through touch(). Tests then idle the main looper, sometimes for a set time, so delayed text
 * changes and hides have run before the header's text and visibility are read.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import common.annotation.ViewInject;
import common.utils.ViewUtils;
import common.view.badge.BadgeView;
import common.view.pull.IPullView;
import common.view.pull.PullHeaderView;
import common.view.pull.SwipeLayout;
import common.view.text.Label;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import library.utils.DisplayUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** common's parts that stand on library/image. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonWithImagesTest {

    static class Holder {
        @ViewInject(R.id.tv_cancel)
        TextView cancel;
    }

    /**
     * The layout attribute names a container, and item's id is looked up inside it; cancel has no
     * container and is searched from the root.
     */
    static class ItemHolder {
        @ViewInject(value = R.id.take_photo_item_text, layout = R.id.ll_item_container)
        TextView item;
        @ViewInject(R.id.tv_cancel)
        TextView cancel;
    }

    @Test
    public void viewUtilsInjectsAndBadgesTheView() {
        AppCompatActivity activity = TestActivity.start();
        RelativeLayout root = new RelativeLayout(activity);
        LayoutInflater.from(activity).inflate(R.layout.take_photo, root, true);
        activity.setContentView(root);
        // Idled so the layout pass has run before injection and badging.
        shadowOf(Looper.getMainLooper()).idle();
        Holder holder = new Holder();
        ViewUtils.inject(holder, root);
        assertSame(root.findViewById(R.id.tv_cancel), holder.cancel);

        BadgeView badge = ViewUtils.addBadge(holder.cancel);
        // A count of 120 over a cap of 99 shows as 99+.
        badge.setCount(120, 99);
        shadowOf(Looper.getMainLooper()).idle();
        // The badge goes into the cancel view's parent, is visible, and is 8 dp tall.
        assertSame(root, badge.getParent());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("99+", badge.getText());
        assertEquals(DisplayUtil.dp2px(8), badge.getHeight());
    }

    @Test
    public void viewUtilsNarrowsTheSearchForTheLayoutFieldAlone() {
        AppCompatActivity activity = TestActivity.start();
        View root = LayoutInflater.from(activity).inflate(R.layout.take_photo, null);
        ViewGroup items = root.findViewById(R.id.ll_item_container);
        // The item row is inflated into the container only, so the holder's item must come from
        // inside items.
        LayoutInflater.from(activity).inflate(R.layout.take_photo_item, items, true);
        ItemHolder holder = new ItemHolder();
        ViewUtils.inject(holder, root);
        assertSame(items.findViewById(R.id.take_photo_item_text), holder.item);
        assertSame(root.findViewById(R.id.tv_cancel), holder.cancel);
    }

    @Test
    public void viewUtilsSwipeRefreshTakesTheListsPlaceAndParams() {
        AppCompatActivity activity = TestActivity.start();
        LinearLayout parent = new LinearLayout(activity);
        parent.addView(new View(activity));
        ListView list = new ListView(activity);
        parent.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The refresh layout takes the list's index 1 and its weighted params (height 0, weight
        // 1), and the list inside it gets MATCH_PARENT height.
        SwipeRefreshLayout refresh = ViewUtils.addSwipeRefresh2List(list);
        assertSame(refresh, parent.getChildAt(1));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) refresh.getLayoutParams();
        assertEquals(1f, params.weight, 0f);
        assertEquals(0, params.height);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, list.getLayoutParams().height);
    }

    @Test
    public void labelTakesItsIconFromAssets() {
        AppCompatActivity activity = TestActivity.start();
        // The assets attribute is a path under assets; the left icon's width is the text size
        // times 0.9, truncated: at a 20 px text size, (int) 18.0 = 18 px.
        Label label = new Label(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.assets, "widget/images/icon/warnning.png").build());
        Drawable icon = label.getDrawableLeft();
        assertNotNull(((BitmapDrawable) icon).getBitmap());
        assertEquals((int) (label.getTextSize() * 0.9f), icon.getBounds().width());
    }

    /** A swipe layout over a scroll view, noting each header release in events. */
    private static SwipeLayout swipe(AppCompatActivity activity, final List<String> events) {
        SwipeLayout swipe = new SwipeLayout(activity);
        swipe.addView(new ScrollView(activity));
        swipe.setOnPullListener(new SwipeLayout.OnPullListener() {
            public void onFooterRelease() {
            }

            public void onHeaderRelease() {
                events.add("header");
            }
        });
        return swipe;
    }

    @Test
    public void swipeLayoutAutoLoadsAndFinishesWithItsPullHeader() {
        AppCompatActivity activity = TestActivity.start();
        final List<String> events = new ArrayList<>();
        SwipeLayout swipe = swipe(activity, events);
        // With auto-load on, the first layout starts a header refresh without a pull: one header
        // event and the text widget_loading.
        swipe.setAllowHeaderViewAutoLoad(true);
        activity.setContentView(swipe);
        shadowOf(Looper.getMainLooper()).idle();
        IPullView header = swipe.getHeaderView();
        // The description is the fourth child of the header's first LinearLayout; the index
        // follows the header's layout and moves if its children are reordered.
        TextView description = (TextView) ((LinearLayout) header.getChildAt(0)).getChildAt(3);
        assertEquals("[header]", events.toString());
        assertEquals(activity.getString(R.string.widget_loading), description.getText().toString());

        // A successful finish shows widget_refresh_succeed, and once 3 seconds of clock have run
        // the header is gone.
        swipe.finishHeaderView(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.widget_refresh_succeed), description.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, header.getVisibility());
    }

    /** An owner of its own pull header, which sets its states itself. */
    static class OwnHeader extends PullHeaderView {
        OwnHeader(Context context) {
            super(context);
        }

        void hide() {
            // Called by the subclass before any other state has been set, with STATE_HIDE and no
            // extra argument.
            setState(STATE_HIDE, null);
        }
    }

    @Test
    public void pullHeaderHidesWhenItsOwnerFirstHidesIt() {
        AppCompatActivity activity = TestActivity.start();
        OwnHeader header = new OwnHeader(activity);
        activity.setContentView(header);
        header.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, header.getVisibility());
    }

    private static void touch(View view, int action, float y) {
        // One pointer at x 10 and the given y with downTime 0, recycled after dispatch to return
        // it to the pool.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A finger pulls down by distance pixels, the screen draws, the finger lets go. */
    private static void pull(View view, int distance) {
        touch(view, MotionEvent.ACTION_DOWN, 10);
        // A short move first, then the full one, so the drag passes an intermediate position
        // before reaching 10 + distance; the idles let a frame be drawn and release animations
        // run.
        touch(view, MotionEvent.ACTION_MOVE, 30);
        touch(view, MotionEvent.ACTION_MOVE, 10 + distance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        touch(view, MotionEvent.ACTION_UP, 10 + distance);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipeLayoutTellsItsListenerOnlyWhenARefreshStarts() {
        AppCompatActivity activity = TestActivity.start();
        final List<String> events = new ArrayList<>();
        SwipeLayout swipe = swipe(activity, events);
        activity.setContentView(swipe);
        shadowOf(Looper.getMainLooper()).idle();
        // A 40 px pull is too short to start a refresh; 600 px starts one, and releasing again
        // mid-refresh adds no event.
        pull(swipe, 40);
        assertEquals("[]", events.toString());
        pull(swipe, 600);
        assertEquals("[header]", events.toString());
        pull(swipe, 40); // let go again while it refreshes
        assertEquals("[header]", events.toString());
    }
}
