/*
 * Carries the outcome of a request that HttpHook.postEvent posts through EventBus: the caller's
 * request code, one of the STATE_ constants, the data on success, and the error on failure or
 * timeout.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api;

import java.io.Serializable;

public class HttpEvent<T> implements Serializable {

	public static final int STATE_UNKNOWN = -1;
	public static final int STATE_SUCCESS = 1;
	public static final int STATE_FAILURE = 2;
	public static final int STATE_TIMEOUT = 3;
	public static final int STATE_CANCEL = 4;

	private int state = STATE_UNKNOWN;
	private int requestCode;
	private T data;
	private Throwable error;

	public HttpEvent(Integer requestCode, int state, T data) {
		super();
		// A null request code becomes 0.
		this.requestCode = (requestCode != null) ? requestCode : 0;
		this.state = state;
		this.data = data;
	}

	protected void setError(Throwable error) {
		this.error = error;
	}

	public int getRequestCode() {
		return requestCode;
	}

	public T getData() {
		return data;
	}

	public int getState() {
		return state;
	}

	public Throwable getError() {
		return error;
	}

}
