/*
 * Holds one EventDiscount read from the JSON key "data". The annotation ties that key to the
 * eventDiscount field, so the field can be renamed without changing the JSON.
 */
package com.dorbetec.ende.model.response;

import com.google.gson.annotations.SerializedName;
import com.dorbetec.ende.model.EventDiscount;

public class EventDiscountResponse {
    @SerializedName("data")
    private EventDiscount eventDiscount;

    public EventDiscountResponse() {
    }

    public EventDiscount getEventDiscount() {
        return eventDiscount;
    }

    public void setEventDiscount(EventDiscount eventDiscount) {
        this.eventDiscount = eventDiscount;
    }
}
