/*
 * Holds one EventDetail under the JSON key "data", stored in a field named event and exposed as
 * getEvent and setEvent.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.EventDetail;

public class EventDetailResponse {
    @SerializedName("data")
    private EventDetail event;

    public EventDetailResponse() {
    }

    public EventDetail getEvent() {
        return event;
    }

    public void setEvent(EventDetail event) {
        this.event = event;
    }
}
