/*
 * Thread with a volatile cancel flag that start resets; cancel only sets the flag, which run code
 * must poll via isCancelled.
 */
package common.thread;

/**
 * 可取消的线程类
 */
public class CancellableThread extends Thread {
	private volatile boolean cancelled = false;

	@Override
	public synchronized void start() {
		cancelled = false;
		super.start();
	}

	/**
	 * 终止任务
	 */
	public void cancel() {
		cancelled = true;
	}

	/**
	 * 是否已经要终止线程
	 * @return
	 */
	public boolean isCancelled() {
		return cancelled;
	}
}
