/*
 * Static helpers that report whether a view is a known scrolling type and whether a list or
 * scrollable view can still move its content. canScroll first asks ViewCompat.canScrollVertically.
 * If that says no, it estimates the remaining scroll distance for the view's concrete type and
 * reports whether that distance is positive. DragLayout uses canScroll to decide whether an inner
 * scroller should keep a downward move.
 */
package common.view.drag;

import android.support.v4.view.ScrollingView;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ScrollView;

import library.utils.Logger;

public class DragUtils {
    /**
     * True for the list, scroll, web, nested-scroll and ScrollingView types; any other view,
     * including null, gives false.
     */
    public static boolean isScrollerView(View view) {
        if (view instanceof AbsListView ||
                view instanceof ScrollView ||
                view instanceof WebView ||
                view instanceof ScrollingView ||
                view instanceof NestedScrollView) {
            return true;
        }
        return false;
    }

    public static boolean isListViewReachTopEdge(final AbsListView listView) {
		// A null list or an empty or missing adapter counts as already at the top edge, as does a
		// first item whose top sits exactly at zero.
		if(listView == null) return true;
		if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
			return true;
		} else if (listView.getFirstVisiblePosition() == 0) {
			final View topChildView = listView.getChildAt(0);
			return topChildView.getTop() == 0;
		}
		return false;
	}

	public static boolean isListViewReachBottomEdge(final AbsListView listView) {
		if(listView == null) return true;
		boolean result = false;
		if (listView.getAdapter() == null || listView.getAdapter().getCount() == 0) {
			result = true;
		} else if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
			final View bottomChildView = listView.getChildAt(listView.getLastVisiblePosition() - listView.getFirstVisiblePosition());
			result = listView.getHeight() >= bottomChildView.getBottom();
		}
		return result;
	}

    /**
     * A dir of -1 asks about moving toward the start of the content; any other value asks about
     * moving toward the end. Views of types not handled below leave the offset at 0, so the
     * fallback reports false.
     */
    public static boolean canScroll(View view, int dir){
        if(view == null) return false;
        boolean result = true;
        int offset = 0;
        boolean up = (dir == -1);
        if(ViewCompat.canScrollVertically(view, dir)){
            result = true;
        }
        else{
            if (view instanceof ScrollView) {
                if(!up){
                    final ScrollView scrollView = (ScrollView) view;
                    offset = scrollView.getChildAt(0).getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
                }
                else{
                    offset = view.getScrollY();
                }
            }
            else if(view instanceof ListView && ((ListView)view).getChildCount() > 0){
                ListView listView = (ListView) view;
                if(listView.getAdapter() !=  null){
                    if(!up){
                        final View bottomChildView = listView.getChildAt(listView.getChildCount() - 1);
                        // The estimate assumes every item below has the height of the last visible
                        // child. For example, 20 items with the last visible at 14, a 100 px child
                        // bottom at 1050 and a 1000 px list give 500 + 50 = 550.
                        int bottom = (listView.getAdapter().getCount() - listView.getLastVisiblePosition() - 1) * bottomChildView.getHeight();
                        offset = bottom + bottomChildView.getBottom() - listView.getHeight();
                    }
                    else{
                        final View topChildView = listView.getChildAt(0);
                        int bottom = listView.getFirstVisiblePosition() * topChildView.getHeight();
                        // Items above the first visible one are estimated at the first child's
                        // height, plus the part of that child scrolled off the top; for example,
                        // position 3, height 100 and top -20 give 320.
                        offset = bottom - topChildView.getTop();
                    }
                }
            }
            else if(view instanceof RecyclerView && ((RecyclerView)view).getChildCount() > 0) {
                RecyclerView recyclerView = (RecyclerView) view;
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (recyclerView.getAdapter() != null) {
                    if (!up) {
                        final View bottomChildView = recyclerView.getChildAt(recyclerView.getChildCount() - 1);
                        // Same estimate as the ListView case, using adapter item count, layout
                        // positions and the layout manager's decorated child sizes.
                        int bottom = (recyclerView.getAdapter().getItemCount() - recyclerView.getChildLayoutPosition(bottomChildView) - 1) * layoutManager.getDecoratedMeasuredHeight(bottomChildView);
                        offset = bottom + layoutManager.getDecoratedBottom(bottomChildView) - recyclerView.getHeight();
                    } else {
                        final View topChildView = recyclerView.getChildAt(0);
                        Logger.simple(layoutManager.getDecoratedTop(topChildView));
                        int bottom = (recyclerView.getChildLayoutPosition(topChildView) * layoutManager.getDecoratedMeasuredHeight(topChildView));
                        offset = bottom - layoutManager.getDecoratedTop(topChildView);
                    }
                }
            }
            else if(view instanceof NestedScrollView) {
                if (!up) {
                    final NestedScrollView scrollView = (NestedScrollView) view;
                    offset = scrollView.getChildAt(0).getBottom() - (scrollView.getHeight() + scrollView.getScrollY());
                }
                else {
                    offset = view.getScrollY();
                }
            }
            else if(view instanceof  WebView){
                // For a WebView only the current scroll position is used in both directions.
                offset = view.getScrollY();
            }

            if(dir == -1){
                result = offset > 0;
            }
            else {
                result = offset > 0;
            }
        }
        return result;
    }
}
