/*
 * Immutable connectivity snapshot whose connected flag is fixed at construction.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.bean;

import java.io.Serializable;

public class NetState implements Serializable {
    private final boolean conn;

    public NetState(boolean conn) {
        this.conn = conn;
    }

    public boolean isConnected() {
        return conn;
    }
}
