/*
 * Builds Google Static Maps URLs for a route and fetches map data through the shared Volley queue,
 * reporting results to the listener given at construction. One kind of route URL comes from
 * explicit start and finish locations plus a ready path fragment. The other comes from a list of
 * points that is simplified according to its size and then encoded as a polyline.
 * getStaticMapBase64 downloads an image and hands it back as a Base64 JPEG string, while
 * getKmlFile downloads text and wraps it with the requested size. Each callback carries its
 * request tag, so one listener can tell the results apart.
 */
package com.dorbetec.ende.wearable;

import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.model.LatLng;
import com.dorbetec.ende.control.IRespControlListener;
import com.dorbetec.ende.utils.PolyUtil;
import com.dorbetec.ende.utils.network.ApplicationController;
import com.dorbetec.ende.utils.network.NetworkErrorHelper;
import com.dorbetec.ende.wearable.model.request.KmlMapRequest;
import com.dorbetec.ende.wearable.model.request.MapRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;

public class ImageControl {

    public static final String REQUEST_STATIC_IMAGE = "REQUEST_STATIC_IMAGE";
    public static final String REQUEST_KML_FILE = "REQUEST_KML_FILE";
    private static String URL = "https://maps.googleapis.com/maps/api/staticmap";
    private static final String START_MARK_COLOR = "green";
    private static final String FINISH_MARK_COLOR = "red";

    private static String FILENAME = "map.png";

    /**
     * Receives every success and error callback; the tag argument says which request it came from.
     */
    private IRespControlListener iRespControlListener;

    public ImageControl(IRespControlListener iRespControlListener) {
        this.iRespControlListener = iRespControlListener;
    }

    /**
     * The start marker is a green S and the finish marker a red F, each written with six decimals
     * under the US locale so decimals use a dot. The polyline text is appended straight after
     * weight:5 with no separator, so the caller supplies any separator and path encoding.
     */
    public String generateUrl(int width, int height, String polyline, MapRequest.Location start, MapRequest.Location finish) {


        StringBuffer stringBuffer = new StringBuffer(URL);

       stringBuffer.append(String.format(Locale.US, "?size=%dx%d&markers=color:%s|label:%s|%.6f,%.6f&markers=color:%s|label:%s|%.6f,%.6f&path=color:blue|weight:5%s",
                width, height, START_MARK_COLOR, "S", start.getLatitude(), start.getLongitude(), FINISH_MARK_COLOR, "F", finish.getLatitude(), finish.getLongitude(), polyline));

        Log.e("MAP url:", stringBuffer.toString());
        return stringBuffer.toString();
    }

    /**
     * Joins the directory with a fixed file name, so /data/files gives /data/files/map.png; no
     * file is created.
     */
    public static String getFilePath(File imageDestination) {
        Log.e("File Path", String.format("%s/%s", imageDestination.toString(), FILENAME));
        return String.format("%s/%s", imageDestination.toString(), FILENAME);

    }


    public void getStaticMapBase64(final String mapUrl) {

        // A width and height of 0 leave the decoded bitmap unscaled.
        ImageRequest imageRequest = new ImageRequest(mapUrl,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        try {
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // The bitmap is re-encoded as JPEG at quality 80, then as Base64 with
                            // NO_WRAP, giving a single line. Any failure here is only logged, and
                            // the listener is not called.
                            response.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                            String temp = Base64.encodeToString(baos.toByteArray(), Base64.NO_WRAP);
                            baos.close();
                            iRespControlListener.onCompleted(temp, ImageControl.REQUEST_STATIC_IMAGE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("Static Map", "Error : " + e.getMessage());
                        }
                    }
                },
                0,
                0,
                null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors reach the listener as a readable message, whereas getKmlFile
                        // passes the raw VolleyError.
                        iRespControlListener.onError(NetworkErrorHelper.getMessage(error, ApplicationController.getContexts()), REQUEST_STATIC_IMAGE);
                    }
                });

        // The request has a 30 second timeout and one retry; the backoff multiplier of 1 keeps the
        // same timeout for the retry.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1f));
        ApplicationController.getInstance().addToRequestQueue(imageRequest, REQUEST_STATIC_IMAGE);
    }

    public void getKmlFile(final int width, final int height,String fileUrl) {

        StringRequest kmlFileRequest = new StringRequest(Request.Method.GET,fileUrl , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The KML text is passed on together with the requested size, so the listener gets
                // both in one object.
                KmlMapRequest data = new KmlMapRequest(width,height,response);
                try {
                    iRespControlListener.onCompleted(data, REQUEST_KML_FILE);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                iRespControlListener.onError(error, REQUEST_KML_FILE);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(kmlFileRequest, REQUEST_KML_FILE);
    }

    /**
     * Returns null for a null or empty list. Otherwise it encodes the points; if the result is
     * 1800 characters or longer, it simplifies with tolerance 10 and encodes once more without
     * checking the new length.
     */
    private String encodingPolyline(List<LatLng> latLngs) {
        String encodePolyline = null;
        if (latLngs != null && latLngs.size() > 0) {
            encodePolyline = PolyUtil.encode(latLngs);
            // Simplify further when the encoded path gets too long
            if (encodePolyline.length() >= 1800) {
                latLngs = PolyUtil.gDouglasPeucker(latLngs, 10);
                encodePolyline = PolyUtil.encode(latLngs);
            }
        }


        return encodePolyline;
    }

    /**
     * Picks a simplification tolerance from the point count, then encodes the path and puts
     * markers on the first and last remaining points. It returns null when there is nothing to
     * draw, and the list must not be null.
     */
    public String generateUrl(int width, int height, List<LatLng> latLngs) {

        // Simplify the track with a larger tolerance as the number of points grows
        if (latLngs.size() > 0 && latLngs.size() <= 600) {

            // Up to 600 points are kept as they are. 601 to 21000 points use tolerance 5, and more
            // than 21000 use tolerance 10. An empty list matches no branch.
            System.out.println("NO_SIMPLIFY_MAP total points :" + latLngs.size());

        } else if (latLngs.size() > 600 && latLngs.size() <= 21000) {

            System.out.println("SIMPLIFY_MAP with 5m total points :" + latLngs.size());
            latLngs = PolyUtil.gDouglasPeucker(latLngs, 5);

        } else if (latLngs.size() > 21000) {
            System.out.println("SIMPLIFY_MAP with 10m total points :" + latLngs.size());
            latLngs = PolyUtil.gDouglasPeucker(latLngs, 10);

        }

        // An empty list reaches this check unchanged and ends in null.
        if (latLngs != null && latLngs.size() > 0) {

            String encodePolyline = encodingPolyline(latLngs);
            if (encodePolyline != null && encodePolyline.length() > 0) {
                StringBuffer stringBuffer = new StringBuffer(URL);

                // The markers use the list after the size-based simplification, not after any
                // further simplification inside encodingPolyline.
                LatLng start = latLngs.get(0);
                LatLng finish = latLngs.get(latLngs.size()-1);

                // The path is given as enc: plus the encoded polyline, and sensor=false is added,
                // unlike the other overload.
                stringBuffer.append(String.format(Locale.US, "?size=%dx%d&markers=color:%s|label:%s|%.6f,%.6f&markers=color:%s|label:%s|%.6f,%.6f&path=color:blue|enc:%s&sensor=false",
                        width, height, START_MARK_COLOR, "S", start.latitude, start.longitude, FINISH_MARK_COLOR, "F", finish.latitude, finish.longitude, encodePolyline));

                Log.e("MAP url:", stringBuffer.toString());
                return stringBuffer.toString();
            }
        }

        return null;
    }
}
