/*
 * Holds one EventActivityIdSyncModel read from the JSON key "data".
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.EventActivityIdSyncModel;

public class EventRunSyncResponse {
    @SerializedName("data")
    private EventActivityIdSyncModel eventActivityId;

    public EventRunSyncResponse() {
    }

    /**
     * Despite the Array suffix, this returns the single stored model object, not an array.
     */
    public EventActivityIdSyncModel getEventActivityIdArray() {
        return eventActivityId;
    }

    public void setEventActivityIdArray(EventActivityIdSyncModel eventActivityId) {
        this.eventActivityId = eventActivityId;
    }
}
