/*
 * Holds the EventTimeline list under the JSON key "data". The getter and setter both work on that
 * same field reference.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.EventTimeline;

import java.util.List;

public class EventTimelineResponse {
    @SerializedName("data")
    private List<EventTimeline> data;

    public EventTimelineResponse() {
    }

    public List<EventTimeline> getData() { return data; }

    public void setData(List<EventTimeline> data) { this.data = data; }
}
