/*
 * Task thread that registers itself in HttpManager under its task's tag before it runs and
 * unregisters when it finishes or is cancelled, so that Http.cancel with that tag can reach it.
 */
package library.http;

import android.support.annotation.NonNull;

public class HttpHandler extends HttpThread {

    public HttpHandler(@NonNull HttpTask httpTask) {
        super(httpTask);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A null tag gives a null key, which addTask ignores.
        HttpManager.addTask(HttpManager.key(httpTask.getTag()), this);
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        HttpManager.remove(HttpManager.key(httpTask.getTag()), this);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        HttpManager.remove(HttpManager.key(httpTask.getTag()), this);
    }

}
