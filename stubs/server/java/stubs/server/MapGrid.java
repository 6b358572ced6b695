/*
 * Answers ArcGIS REST layer queries from the grid.json feature set, but covers less than the
 * ArcGIS service: only an empty or "1=1" where clause is accepted, only inSR 4326 is reprojected
 * (any other inSR leaves the point as given), and f and the other query options are ignored, so
 * the answer is always JSON.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the app's backend (see BackendServer): stands in for the ArcGIS map-grid
 * layer Config.MAP_GRID_URL (".../jilin_community/MapServer/0/query"). It answers the REST query
 * from the feature set in grid.json: where "1=1" gives every feature; a point geometry ("x,y" or
 * {"x":..,"y":..}, Web Mercator, or lon/lat with inSR=4326) gives the features whose polygon holds
 * it; outFields and returnGeometry trim the answer.
 */
final class MapGrid {

    private final JsonObject layer;

    MapGrid(InputStream data) {
        layer = JsonParser.parseReader(new InputStreamReader(data, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    JsonObject query(Map<String, String> p) {
        String where = p.getOrDefault("where", "").replace(" ", "");
        if (!where.isEmpty() && !where.equals("1=1")) return error("Unsupported where clause: " + where);
        double[] point = null;
        String geometry = p.getOrDefault("geometry", "").trim();
        if (!geometry.isEmpty()) {
            try {
                if (geometry.startsWith("{")) {
                    JsonObject g = JsonParser.parseString(geometry).getAsJsonObject();
                    point = new double[]{g.get("x").getAsDouble(), g.get("y").getAsDouble()};
                } else {
                    String[] xy = geometry.split(",");
                    point = new double[]{Double.parseDouble(xy[0].trim()), Double.parseDouble(xy[1].trim())};
                }
            } catch (RuntimeException e) {
                return error("Invalid geometry: " + geometry);
            }
            if ("4326".equals(p.get("inSR"))) {
                point = new double[]{point[0] * 20037508.34 / 180,
                        Math.log(Math.tan((90 + point[1]) * Math.PI / 360)) / (Math.PI / 180) * 20037508.34 / 180};
            }
        }
        String outFields = p.getOrDefault("outFields", "*").trim();
        List<String> fields = outFields.isEmpty() || outFields.equals("*") ? null : Arrays.asList(outFields.split("\\s*,\\s*"));
        boolean withGeometry = !"false".equalsIgnoreCase(p.get("returnGeometry"));

        JsonArray features = new JsonArray();
        for (JsonElement e : layer.getAsJsonArray("features")) {
            JsonObject feature = e.getAsJsonObject();
            JsonArray rings = feature.getAsJsonObject("geometry").getAsJsonArray("rings");
            if (point != null && !contains(rings, point[0], point[1])) continue;
            JsonObject attributes = new JsonObject();
            for (Map.Entry<String, JsonElement> a : feature.getAsJsonObject("attributes").entrySet()) {
                if (fields == null || fields.contains(a.getKey())) attributes.add(a.getKey(), a.getValue());
            }
            JsonObject out = new JsonObject();
            out.add("attributes", attributes);
            if (withGeometry) out.add("geometry", feature.get("geometry"));
            features.add(out);
        }
        JsonObject result = new JsonObject();
        for (String key : new String[]{"displayFieldName", "geometryType", "spatialReference", "fields"}) {
            result.add(key, layer.get(key));
        }
        result.add("features", features);
        return result;
    }

    /** Even-odd ray casting over all rings, so a hole ring takes its area out again. */
    private static boolean contains(JsonArray rings, double x, double y) {
        boolean inside = false;
        for (JsonElement ring : rings) {
            JsonArray pts = ring.getAsJsonArray();
            for (int i = 0, j = pts.size() - 1; i < pts.size(); j = i++) {
                double xi = pts.get(i).getAsJsonArray().get(0).getAsDouble(), yi = pts.get(i).getAsJsonArray().get(1).getAsDouble();
                double xj = pts.get(j).getAsJsonArray().get(0).getAsDouble(), yj = pts.get(j).getAsJsonArray().get(1).getAsDouble();
                if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) inside = !inside;
            }
        }
        return inside;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("code", 400);
        error.addProperty("message", "Unable to complete operation.");
        JsonArray details = new JsonArray();
        details.add(message);
        error.add("details", details);
        JsonObject result = new JsonObject();
        result.add("error", error);
        return result;
    }
}
