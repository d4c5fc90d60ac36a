/*
 * Holds the NotificationModel list in the field data, exposed only through a getter.
 */
package com.dorbetec.ende.model.response;

import com.dorbetec.ende.model.NotificationModel;

import java.util.List;

public class NotificationResponse {

    private List<NotificationModel> data;

    public List<NotificationModel> getData() {
        return data;
    }
}
