package com.dorbetec.ende.wearable.model.request;

import com.google.gson.annotations.SerializedName;

/**
 * The gear's map request. Type "WORKOUT" asks for the image at url; any other type asks for the
 * route in the KML file at kmlPath, drawn at width x height.
 */
public class MapRequest {

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String url;

    @SerializedName("kmlPath")
    private String kmlPath;

    /**
     * Width and height are primitives. When the gear leaves one out, Gson keeps it at 0, so a
     * missing size reads the same as a zero size.
     */
    @SerializedName("width")
    private int width;

    @SerializedName("height")
    private int height;

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getKmlPath() {
        return kmlPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * One point of a route, in degrees.
     */
    public static class Location {

        /**
         * Missing coordinates read as 0.0, which is a valid point on the map rather than an absent
         * one.
         */
        @SerializedName("latitude")
        private double latitude;

        @SerializedName("longitude")
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }
}
