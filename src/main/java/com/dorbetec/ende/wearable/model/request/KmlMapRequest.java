package com.dorbetec.ende.wearable.model.request;

/**
 * Carries a downloaded KML text together with the map size the gear asked for.
 */
public class KmlMapRequest {

    private int width;
    private int height;
    private String kml;

    /**
     * Holds the KML text itself, not its path. There are no setters, so the values are fixed once
     * built.
     */
    public KmlMapRequest(int width, int height, String kml) {
        this.width = width;
        this.height = height;
        this.kml = kml;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getKml() {
        return kml;
    }
}
