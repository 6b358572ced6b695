package common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import common.TestActivity;
import common.view.list.RecyclerView;
import common.view.nest.ListViewInScrollView;
import common.view.progress.CountDownProgressBar;
import common.view.progress.Progressbar;
import common.view.slide.SliderLayout;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    @Test
    public void sliderLayoutHidesItsMenuAndOpensIt() {
        final List<String> events = new ArrayList<>();
        SliderLayout slider = new SliderLayout(activity);
        LinearLayout container = new LinearLayout(activity);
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
        bar.start(300, 100);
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
        assertEquals(40 * 50 + 39 * 2, list.getHeight());
    }
}
