/*
 * Wraps a library HttpTask and offers three ways to run it. It can become a BitmapOption for image
 * loading, or an RxJava Observable or Flowable that executes on the io scheduler and delivers on
 * the Android main thread. It can also run with a callback that posts the outcome on the default
 * EventBus. For the Rx forms, HttpTask.execute() returns either the result or a Throwable, and a
 * Throwable is rethrown wrapped with the request URL so subscribers can see which call failed.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api;

import android.support.annotation.Keep;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import library.http.Hook;
import library.http.HttpCallback;
import library.http.HttpTask;
import library.http.HttpUtils;
import library.image.BitmapOption;
import library.image.ImageUtils;

import org.greenrobot.eventbus.EventBus;

@Keep
public class HttpHook<T> extends Hook<T> {

	protected HttpHook(HttpTask task) {
		super(task);
	}

	public BitmapOption image() {
		return image(null);
	}

	public BitmapOption image(Object tag) {
		return ImageUtils.obtain(HttpUtils.getContext()).tag(tag)
				.httpTask(getHttpTask());
	}

	public Observable<T> observable() {
		return Observable.just(getHttpTask())
				.subscribeOn(Schedulers.io()).map(new Function<HttpTask, T>() {

					@Override
					public T apply(@NonNull HttpTask from) throws Exception {
						// execute() runs synchronously on the io thread; a Throwable return value
						// signals failure and becomes onError rather than being emitted as data.
						Object result = from.execute();
						if (result instanceof Throwable) {
							throw new Exception("url : " + from.getUrl(),
									(Throwable) result);
						}
						return (T) result;
					}
				}).doOnError(new Consumer<Throwable>() {
					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {

					}
				}).observeOn(AndroidSchedulers.mainThread());
	}

	public Flowable<T> flowable() {
		return Flowable.just(getHttpTask()).subscribeOn(Schedulers.io())
				.map(new Function<HttpTask, T>() {

					@Override
					public T apply(@NonNull HttpTask from) throws Exception {
						Object result = from.execute();
						if (result instanceof Throwable) {
							throw new Exception("url : " + from.getUrl(),
									(Throwable) result);
						}
						return (T) result;
					}
				}).doOnError(new Consumer<Throwable>() {

					@Override
					public void accept(@NonNull Throwable throwable) throws Exception {

					}
				}).observeOn(AndroidSchedulers.mainThread());
	}

	public void postEvent() {
		postEvent(null);
	}

	/**
	 * With a non-null requestCode, every outcome, cancel included, is posted as an HttpEvent that
	 * carries that code and a state. With null, only a non-null result or error is posted, as the
	 * bare object, so a cancel or a null result posts nothing.
	 */
	public void postEvent(Integer requestCode) {
		getHttpTask().callback(new PostCallback<T, Integer>(requestCode) {
			private void fireEvent(int state, Throwable error) {
				if (getTag() != null) {
					HttpEvent<T> event = new HttpEvent<T>(getTag(), state, null);
					event.setError(error);
					EventBus.getDefault().post(event);
				} else if (error != null) {
					EventBus.getDefault().post(error);
				}
			}


			private void fireEvent(int state, T result) {
				if (getTag() != null) {
					HttpEvent<T> event = new HttpEvent<T>(getTag(), state,
							result);
					EventBus.getDefault().post(event);
				} else if (result != null) {
					EventBus.getDefault().post(result);
				}
			}

			@Override
			protected void onStart() {
				super.onStart();
			}

			@Override
			protected void onCancel() {
				super.onCancel();
				// The cast selects the Throwable overload, because a bare null would match both
				// fireEvent methods and fail to compile.
				fireEvent(HttpEvent.STATE_CANCEL, (Exception) null);
			}

			@Override
			protected void onTimeout(Exception error) {
				super.onTimeout(error);
				fireEvent(HttpEvent.STATE_TIMEOUT, error);
			}

			@Override
			protected void onSuccess(T result) {
				super.onSuccess(result);
				fireEvent(HttpEvent.STATE_SUCCESS, result);
			}

			@Override
			protected void onFailure(Exception error) {
				super.onFailure(error);
				fireEvent(HttpEvent.STATE_FAILURE, error);
			}

			@Override
			protected void onFinish() {
				super.onFinish();
			}
		});
	}

	/**
	 * Keeps the request code as a tag so that the anonymous callback in postEvent can read it when
	 * firing events.
	 */
	private static class PostCallback<Result, Tag> extends
			HttpCallback<Result> {

		private Tag tag;

		protected PostCallback(Tag tag) {
			this.tag = tag;
		}

		protected Tag getTag() {
			return tag;
		}

	}

}
