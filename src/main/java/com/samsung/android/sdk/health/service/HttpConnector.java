/*
 * Configures one named connection manager with a host and port, then sends JSON POST requests and
 * file uploads through it. The three initialize overloads create the manager under TAG. They pick
 * the host from a country code, from an EndpointAddress value, or from the shared static
 * endpointAddress field. The constructors look the same manager up by TAG, so an initialize call
 * has to come first. Each constructor places one request with the caller's headers beside a JSON
 * Accept header, and reports failure as a NetException whose first value is -1.
 */
package com.samsung.android.sdk.health.service;

import android.content.Context;
import android.net.Uri;

import com.samsung.android.sdk.health.common.connectionmanager.ConnectionManager;
import com.samsung.android.sdk.health.common.connectionmanager.ConnectionManagerFactory;
import com.samsung.android.sdk.health.common.connectionmanager.IOnResponseListener;
import com.samsung.android.sdk.health.common.connectionmanager.IOnUploadListener;
import com.samsung.android.sdk.health.common.connectionmanager.MethodType;
import com.samsung.android.sdk.health.common.connectionmanager.NetException;
import com.samsung.android.sdk.health.common.connectionmanager.RequestParam;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

class HttpConnector {
    private static final String TAG = "ShealthNetworkConnector";

    protected enum EndpointAddress {
        // DEV
        DEV1,
        // STG
        STG1,
        STG2,
        // PRD
        PRD_US,
        PRD_EU,
        PRD_KR,
        PRD_CN
    }

    /**
     * Shared selection, starting at STG2. The three-argument initialize and
     * Util.setEndpointAddress write it, and initialize(boolean) reads it.
     */
    protected static EndpointAddress endpointAddress = EndpointAddress.STG2;

    // Picks the regional host whose country group contains the code; falls back to the last host.
    private static String getEndpointAddress(String countryCode) {
        // Index i of countryGroupList selects addressList[i], so both arrays must keep the same
        // length and order. Matching is a substring test on each pipe-joined group: "kor" becomes
        // "KOR", is found in group 1 and yields region-b, while "DEU" matches no group and takes
        // the last host.
        String[] addressList = { "region-a.endpoint.example", "region-b.endpoint.example", "region-c.endpoint.example", "region-d.endpoint.example" };
        String[] countryGroupList = {
                "AIA|ATG|ABW|BHS|BRB|BLZ|BMU|VGB|CAN|CYM|CRI|CUW|DMA|DOM|GUM|SLV|GRL|GRD|GLP|GTM|HTI|HND|JAM|MTQ|MEX|SPM|MSR|ANT|KNA|NIC|PAN|PRI|KNA|LCA|SPM|VCT|TTO|TCA|VIR|USA|SXM|ARG|BOL|BRA|CHL|COL|ECU|FLK|GUF|GUF|GUY|PRY|PER|SUR|URY|VEN|MNP|",
                "KOR|PRK|",
                "CHN|HKG|MAC|",
                "OTHER" };

        String address = null;

        // A null code becomes OTHER, which only the fourth group contains, so it resolves to the
        // last host just as an unmatched code does.
        if (Util.isNull(countryCode)) {
            countryCode = "OTHER";
        }

        countryCode = countryCode.toUpperCase();

        for (int i = 0; i < countryGroupList.length; i++) {
            String countryGroup = countryGroupList[i];

            if (countryGroup.contains(countryCode)) {
                address = addressList[i];
                break;
            }
        }

        if (Util.isNull(address)) {
            address = addressList[addressList.length - 1];
        }

        Log.verbose(TAG, "endpoint address : " + address);
        return address;

    }

    /**
     * Points the new manager at the host chosen from countryCode, on port 443 when httpsEnabled
     * and 80 otherwise, and leaves ConnectionManagerFactory.TLSv12 at its current value.
     */
    public static void initialize(boolean httpsEnabled, String countryCode) throws NetException {
        Log.verbose(TAG, "create connectionManager");
        ConnectionManagerFactory.createInstance(TAG);
        ConnectionManager connectionManager = ConnectionManagerFactory.getInstance(TAG);
        connectionManager.initConnectionManager(httpsEnabled, null, null);
        connectionManager.setAddressWithoutLookUp(getEndpointAddress(countryCode), httpsEnabled ? 443 : 80);
    }

    /**
     * Always initialises with HTTPS on port 443 and sets TLSv12 to isPRD before the instance is
     * created. The endpoint is stored in the shared field even when the country code picks the
     * host. With isPRD true and a non-null code, getEndpointAddress decides; otherwise the enum
     * chain does, where each PRD value names the host its country group would give.
     */
    public static void initialize(boolean isPRD, String countryCode, EndpointAddress endpoint) throws NetException {
        Log.verbose(TAG, "create connectionManager");
        if (isPRD) {
            ConnectionManagerFactory.TLSv12 = true;
        } else
            ConnectionManagerFactory.TLSv12 = false;

        ConnectionManagerFactory.createInstance(TAG);
        ConnectionManager connectionManager = ConnectionManagerFactory.getInstance(TAG);
        connectionManager.initConnectionManager(true, null, null);
        String strEndpointAddress = "";
        endpointAddress = endpoint;
        if (isPRD && countryCode != null) {
            strEndpointAddress = getEndpointAddress(countryCode);
        } else {
            if ((endpointAddress == EndpointAddress.DEV1)) {
                strEndpointAddress = "alpha.endpoint.example";
            } else if ((endpointAddress == EndpointAddress.STG1)) {
                strEndpointAddress = "beta.endpoint.example";
            } else if ((endpointAddress == EndpointAddress.STG2)) {
                strEndpointAddress = "gamma.endpoint.example";
            } else if ((endpointAddress == EndpointAddress.PRD_US)) {
                strEndpointAddress = "region-a.endpoint.example";
            } else if ((endpointAddress == EndpointAddress.PRD_EU)) {
                strEndpointAddress = "region-d.endpoint.example";
            } else if ((endpointAddress == EndpointAddress.PRD_CN)) {
                strEndpointAddress = "region-c.endpoint.example";
            } else if ((endpointAddress == EndpointAddress.PRD_KR)) {
                strEndpointAddress = "region-b.endpoint.example";
            }
        }

        Log.verbose(TAG, "Address : " + strEndpointAddress);
        connectionManager.setAddressWithoutLookUp(strEndpointAddress , 443);
    }

    /**
     * Only DEV1 and STG1 get their own hosts here; every other stored value, including the PRD
     * ones, falls to the STG2 host. TLSv12 is reset to false, and the port is 443 whatever
     * httpsEnabled says.
     */
    public static void initialize(boolean httpsEnabled) throws NetException {
        Log.verbose(TAG, "create connectionManager");
        ConnectionManagerFactory.TLSv12 = false;
        ConnectionManagerFactory.createInstance(TAG);
        ConnectionManager connectionManager = ConnectionManagerFactory.getInstance(TAG);
        connectionManager.initConnectionManager(httpsEnabled, null, null);
        String strEndpointAddress;
        if ((endpointAddress == EndpointAddress.DEV1)) {
            strEndpointAddress = "alpha.endpoint.example";
        } else if ((endpointAddress == EndpointAddress.STG1)) {
            strEndpointAddress = "beta.endpoint.example";
        } else {
            strEndpointAddress = "gamma.endpoint.example";
        }

        Log.verbose(TAG, "Address : " + strEndpointAddress);
        connectionManager.setAddressWithoutLookUp(strEndpointAddress, 443);
    }

    /**
     * Delegates to the main constructor with httpsEnabled set to true.
     */
    HttpConnector(Context context, String API, HashMap<String, String> header, String bodyData, IOnResponseListener listener) throws NetException {
        this(context, API, header, bodyData, true, listener);
    }

    /**
     * Places one POST of bodyData to API under request code 101, with API passed twice, and lets
     * listener receive the outcome.
     */
    HttpConnector(Context context, String API, HashMap<String, String> header, String bodyData, boolean httpsEnabled, final IOnResponseListener listener) throws NetException {

        try {
            ConnectionManager connectionManager = ConnectionManagerFactory.getInstance(TAG);

            // This throw is inside the try, so the NetException handler below catches it and
            // rethrows it with code -8 kept.
            if (Util.isNull(connectionManager)) {
                throw new NetException(-1, -8, "ConnectionManager was not initialized");
            }
            // HTTP METHOD POST
            RequestParam param = new RequestParam();
            HashMap<String, String[]> hd = new HashMap<String, String[]>();
            hd.put("Accept", new String[] { "application/json" });

            // Caller headers are added after Accept, so a caller entry with that key replaces it.
            // A null header map throws inside the try and surfaces as code -6.
            for (Map.Entry<String, String> entry : header.entrySet()) {
                hd.put(entry.getKey(), new String[] { entry.getValue() });
            }

            long requestid = connectionManager.placeRequest(context, 101, MethodType.POST, API, param, bodyData,
                    listener, API, hd);

            // A zero id reaches the listener as a cancellation with code 101, not as an exception.
            if (requestid == 0) {
                listener.onRequestCancelled(requestid, 101, null, null);
            }
        } catch (NetException e) {
            throw new NetException(-1, e.getCode(), e.getException());
        } catch (Exception e) {
            throw new NetException(-1, -6, e);
        }
    }

    /**
     * Uploads the file at completeFilePath to API under code 101 with file type profileImage,
     * after the same manager check and header merge as the POST constructor.
     */
    HttpConnector(String API, HashMap<String, String> header, String completeFilePath, IOnUploadListener listener) throws NetException{

        try {
            ConnectionManager connectionManager = ConnectionManagerFactory.getInstance(TAG);

            if (Util.isNull(connectionManager)) {
                throw new NetException(-1, -8, "ConnectionManager was not initialized");
            }
            // HTTP METHOD POST
            RequestParam param = new RequestParam();
            HashMap<String, String[]> hd = new HashMap<String, String[]>();
            hd.put("Accept", new String[] { "application/json" });

            for (Map.Entry<String, String> entry : header.entrySet()) {
                hd.put(entry.getKey(), new String[] { entry.getValue() });
            }

            File file = new File(completeFilePath);
            // A missing file fails as code -6 before any request is placed.
            if (!file.exists()) {
                throw new NetException(-1, -6, "file not exists");
            }

            // The upload is named by the last path segment, so /a/b/photo.jpg is sent as
            // photo.jpg.
            Uri file_uri = Uri.fromFile(file);
            long requestid = 0;
            String fileType = "profileImage";
            requestid = connectionManager.upload(101,
                    listener, API, completeFilePath, API, file_uri.getLastPathSegment(), fileType, hd);

            // Unlike the POST constructor, a zero id here raises an exception rather than calling
            // the listener.
            if (requestid == 0) {
                throw new NetException(-1, -6, "");
            }
        } catch (NetException e) {
            throw new NetException(-1, e.getCode(), e.getException());
        } catch (Exception e) {
            throw new NetException(-1, -6, e);
        }
    }
}
