package cn.com.braviria.smartcity.sco_citizen_platform.api.bean;

import java.io.Serializable;

/**
 * The envelope of every API answer: status "1" means success, message tells why otherwise, result holds the data.
 */
public class RequestResult<T> implements Serializable {

    private String status;
    private String message;
    private T result;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}
