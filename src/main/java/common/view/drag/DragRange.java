/*
 * Vertical range holder whose top is clamped to at least 0 and whose bottom is never below the
 * given top.
 */
package common.view.drag;

@SuppressWarnings("unused")
public class DragRange {
    int top = -1;
	int bottom = -1;

    public DragRange(int top) {
        this.top = Math.max(0, top);
	}

	public DragRange(int top, int bottom) {
		this.top = Math.max(0, top);
		// The bottom is compared with the raw top argument, not the clamped one; for example, (-5,
		// -10) gives top 0 and bottom -5.
		this.bottom = Math.max(top, bottom);
	}

    public int getTop() {
        return top;
    }

	public int getBottom() {
		return bottom;
	}

	@Override
	public String toString() {
		return "Drag Range :[" + this.top + "," + this.bottom + "]";
	}
}
