/*
 * Holds the EventDemographic list found under the JSON key "data". The Java field name differs
 * from that key.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.EventDemographic;

import java.util.List;

public class EventDemographicResponse {
    /**
     * This annotation binds the key "data" to eventDemographicList, so renaming the field leaves
     * the JSON format unchanged.
     */
    @SerializedName("data")
    private List<EventDemographic> eventDemographicList;

    public EventDemographicResponse() {
    }

    public List<EventDemographic> getEventDemographicList() {
        return eventDemographicList;
    }

    public void setEventDemographicList(List<EventDemographic> eventDemographicList) {
        this.eventDemographicList = eventDemographicList;
    }
}
