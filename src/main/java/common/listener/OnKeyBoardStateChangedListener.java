/*
 * Single-method callback that receives the soft keyboard's shown state as a boolean.
 */
package common.listener;

/**
 * 软键盘显示状态监听
 */
public interface OnKeyBoardStateChangedListener {
	public void onStateChange(boolean show);
}
