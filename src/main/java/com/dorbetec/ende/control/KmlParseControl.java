/*
 * Turns KML placemarks into map coordinates and forwards results to a Handler.
 * parseFileFromInputStream feeds a stream to KmlParser. The resulting Placemark list goes either
 * to getCoordinatesFromPlacemark or getCoordinates, which build LatLng points from each
 * placemark's line-string coordinate strings, or to getArrayString, which keeps the raw strings.
 * sendMessage posts a result to the Handler given at construction.
 */
package com.dorbetec.ende.control;

import android.os.Handler;
import android.os.Message;

import com.google.android.gms.maps.model.LatLng;
import com.dorbetec.ende.model.kml.Placemark;
import com.dorbetec.ende.utils.KmlParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class KmlParseControl
{
    private Handler handler;
    public KmlParseControl(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    public void sendMessage(int i , Object result) {
        // Message.obtain takes a message from the shared pool instead of allocating one. what
        // carries the caller's code i and obj the payload, so the receiving handleMessage must
        // switch on the same codes.
        Message message = Message.obtain();
        message.what = i;
        message.obj = result;
        getHandler().sendMessage(message);
    }

    public static List<Placemark> parseFileFromInputStream(InputStream fileStream)
    {
        KmlParser parser = new KmlParser();
        List<Placemark> result = new ArrayList<Placemark>();
        try {
            result	= parser.parse(fileStream);
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
        }
        // On XmlPullParserException or IOException the assignment never happens, so the caller
        // gets the empty list rather than null and cannot tell a failure from a file without
        // placemarks.
        return result;
    }

    public static List<LatLng> getCoordinatesFromPlacemark(
            List<Placemark> input)
    {
        List<LatLng> result		= new ArrayList<LatLng>();
        for (Placemark placemark : input) {
            if (placemark.getLinestring() != null) {
                final List<String> templist = placemark.getLinestring().getCoordinates();
                for (String s : templist) {
                    // coordinates are stored as "longitude,latitude[,altitude]"
                    final String[] container = s.split(",");
                    // Latitude comes from the second field, so "8.5,47.3,0" gives LatLng(47.3,
                    // 8.5). A string with fewer than two fields throws
                    // ArrayIndexOutOfBoundsException, and a non-numeric field throws
                    // NumberFormatException.
                    final LatLng ll = new LatLng(
                            Double.parseDouble(container[1]),
                            Double.parseDouble(container[0]));
                    result.add(ll);
                }
            }
        }
        return result;
    }

    public void changeText()
    {
    }

    /**
     * Same conversion as the static getCoordinatesFromPlacemark, but on an instance. Placemarks
     * without a line string are skipped, and points keep file order.
     */
    public List<LatLng> getCoordinates(List<Placemark> input)
    {
        List<LatLng> result		= new ArrayList<LatLng>();
        for (Placemark placemark : input) {
            if (placemark.getLinestring() != null) {
                final List<String> templist = placemark.getLinestring().getCoordinates();
                for (String s : templist) {
                    final String[] container = s.split(",");
                    final LatLng ll = new LatLng(
                            Double.parseDouble(container[1]),
                            Double.parseDouble(container[0]));
                    result.add(ll);
                }
            }
        }
        return result;
    }

    public List<String> getArrayString(List<Placemark> input) {
        final ArrayList<String> array = new ArrayList<String>();

        for (Placemark placemark : input) {
            if (placemark.getLinestring() != null) {
                // Appends the raw coordinate strings placemark by placemark, without parsing them.
                array.addAll(placemark.getLinestring().getCoordinates());
            }
        }
        return array;
    }
}
