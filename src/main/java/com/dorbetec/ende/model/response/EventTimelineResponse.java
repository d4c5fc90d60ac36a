package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.EventTimeline;

import java.util.List;

/**
 * The accessors are named Event, but they return and replace the whole "data" list.
 */
public class EventTimelineResponse {
    @SerializedName("data")
    private List<EventTimeline> data;

    public EventTimelineResponse() {
    }

    public List<EventTimeline> getEvent() { return data; }

    public void setEvent(List<EventTimeline> upcomingEvent) { this.data = upcomingEvent; }
}
