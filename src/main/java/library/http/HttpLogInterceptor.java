package library.http;

/**
 * Receives log objects passed to onLog.
 */
public interface HttpLogInterceptor {

    void onLog(Object logObj);

}
