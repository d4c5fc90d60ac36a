/*
 * Holds one node of a JSON body for Util.makeJsonBody and combineJson: bodyType 0 sends paramValue
 * as a string under paramName, and 1 sends subBody as an array of objects.
 */
package com.samsung.android.sdk.health.service;

import java.util.ArrayList;

class JsonData {
    public int bodyType = 0;
    public int valueType = 0;
    public String paramName = "";
    public Object paramValue;
    public ArrayList<ArrayList<JsonData>> subBody;

    public JsonData(int bodytype, String paramname, Object paramvalue,
            ArrayList<ArrayList<JsonData>> subbody) {
        bodyType = bodytype;
        paramName = paramname;
        paramValue = paramvalue;
        subBody = subbody;
    }
}
