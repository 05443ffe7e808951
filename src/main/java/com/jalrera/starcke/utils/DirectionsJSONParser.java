/*
 * Turns a Directions JSON answer into plain string maps that a map screen can draw. parse walks
 * routes, then legs, then steps, and hands each step's encoded polyline to decodePoly, which
 * rebuilds absolute coordinates from running deltas. Only the first leg gives the distance and
 * duration entries, so a reader skips the first two maps of each list before reading points.
 */
package com.jalrera.starcke.utils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Directions answer. Each route becomes one list: first {"distance": text}, then
 * {"duration": text} of its first leg, then every decoded polyline point of every step as
 * {"lat", "lng"} strings.
 */
public class DirectionsJSONParser {

    /** Empty when the answer holds no route; throws on JSON that is not a directions answer. */
    public List<List<HashMap<String, String>>> parse(JSONObject jObject) throws JSONException {
        List<List<HashMap<String, String>>> routes = new ArrayList<>();
        // getJSONArray throws JSONException when "routes" is absent, while an empty routes array
        // simply yields an empty result.
        JSONArray jRoutes = jObject.getJSONArray("routes");
        for (int i = 0; i < jRoutes.length(); i++) {
            List<HashMap<String, String>> path = new ArrayList<>();
            JSONArray jLegs = jRoutes.getJSONObject(i).getJSONArray("legs");
            for (int j = 0; j < jLegs.length(); j++) {
                JSONObject jLeg = jLegs.getJSONObject(j);
                // Only leg 0 adds text entries, so for a multi-leg route they describe the first
                // leg, not the whole trip; later legs add only points.
                if (j == 0) {
                    HashMap<String, String> distance = new HashMap<>();
                    distance.put("distance", jLeg.getJSONObject("distance").getString("text"));
                    path.add(distance);
                    HashMap<String, String> duration = new HashMap<>();
                    duration.put("duration", jLeg.getJSONObject("duration").getString("text"));
                    path.add(duration);
                }
                JSONArray jSteps = jLeg.getJSONArray("steps");
                for (int k = 0; k < jSteps.length(); k++) {
                    String polyline = jSteps.getJSONObject(k).getJSONObject("polyline").getString("points");
                    for (LatLng point : decodePoly(polyline)) {
                        HashMap<String, String> hm = new HashMap<>();
                        hm.put("lat", Double.toString(point.latitude));
                        hm.put("lng", Double.toString(point.longitude));
                        path.add(hm);
                    }
                }
            }
            routes.add(path);
        }
        return routes;
    }

    /** Decodes Google's encoded polyline format. */
    private List<LatLng> decodePoly(String encoded) {
        List<LatLng> poly = new ArrayList<>();
        int index = 0;
        int len = encoded.length();
        int lat = 0;
        int lng = 0;
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            do {
                // Each character minus 63 gives a 6-bit chunk: the low 5 bits are data, added
                // least significant first, and bit 0x20 says another chunk follows. A string cut
                // off mid-value makes charAt throw StringIndexOutOfBoundsException.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // Bit 0 holds the sign: result 2 gives +1, result 3 gives ~1 = -2. The value is a
            // delta on the previous latitude, so the string must be decoded from its start, in
            // order.
            lat += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            lng += ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));

            // Coordinates are carried as integers scaled by 100000, so 3850000 becomes 38.5;
            // dividing only here keeps rounding error from building up across deltas.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
