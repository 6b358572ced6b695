package cn.com.braviria.smartcity.sco_citizen_platform.api.bean;

import java.io.Serializable;

/**
 * One page of a paged list answer; the rows are in list.
 */
public class PageResult<T> implements Serializable {

    private T list;

    public T getList() {
        return list;
    }
}
