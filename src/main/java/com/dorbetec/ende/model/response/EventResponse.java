/*
 * Holds a single EventTimeline under the JSON key "data". EventListResponse, by contrast, reads a
 * list from that key.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.EventTimeline;

public class EventResponse {
    @SerializedName("data")
    private EventTimeline event;

    public EventResponse() {
    }

    public EventTimeline getEvent() {
        return event;
    }

    public void setEvent(EventTimeline event) {
        this.event = event;
    }
}
