/*
 * Declares no calls; SDK.replaceClient reads its @Proxy for the cached map client.
 */
package cn.com.braviria.smartcity.sco_citizen_platform.api;

import library.http.annotations.Proxy;

@Proxy(host = "192.168.1.123", port = 8888)
public interface MAP {

}
