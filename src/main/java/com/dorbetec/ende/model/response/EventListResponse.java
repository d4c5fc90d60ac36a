/*
 * Holds a list of EventTimeline items from the JSON key "data" in the eventList field.
 * EventTimelineResponse carries the same type under the same key.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.EventTimeline;

import java.util.List;

public class EventListResponse {
    @SerializedName("data")
    private List<EventTimeline> eventList;

    public EventListResponse() {
    }

    public List<EventTimeline> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventTimeline> eventList) {
        this.eventList = eventList;
    }
}
