/*
 * Callback that reports a new badge count for the item at a given index.
 */
package common.view.badge;

public interface IBadge {
	void onBadgeChanged(int index, int count);
}
