package cn.com.braviria.smartcity.sco_citizen_platform.api;

import cn.com.braviria.smartcity.sco_citizen_platform.api.bean.Config;

import library.http.annotations.BaseUrl;
import library.http.annotations.GET;
import library.http.annotations.Params;
import library.http.annotations.Query;
import library.http.annotations.Timeout;

/**
 * Queries of the community grid layer (Config.MAP_GRID_URL, an ArcGIS map server layer). Both answer the layer's
 * JSON feature set (ArcgisNetResult) with all attributes.
 */
@BaseUrl(Config.MAP_GRID_URL + "/")
@Timeout(write = 8 * 1000, read = 8 * 1000, connect = 8 * 1000)
public interface ArcgisAPI {

    /** Every grid feature. */
    @Params(key = {"where", "outFields", "returnGeometry", "f"},
            value = {"1=1", "*", "false", "json"})
    @GET("query")
    HttpHook<String> getAllGrid();

    /** The grid features containing the point "x,y", given in Web Mercator (wkid 102100). */
    @Params(key = {"geometryType", "inSR", "spatialRel", "outFields", "returnGeometry", "f"},
            value = {"esriGeometryPoint", "102100", "esriSpatialRelIntersects", "*", "false", "json"})
    @GET("query")
    HttpHook<String> getGridByGeo(@Query("geometry") String xy);
}
