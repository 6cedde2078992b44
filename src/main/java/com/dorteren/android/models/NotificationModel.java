/*
 * Filled from JSON by field name and has no setters. The title and message stay empty strings when
 * the JSON leaves them out.
 */
package com.dorteren.android.models;

/** The "DataNotification" JSON of AuroraNotificationActivity. */
public class NotificationModel {
    private boolean isShowDialog;
    private boolean isDialogMessage;
    private String titleDialog = "";
    private String messageDialog = "";

    public boolean isShowDialog() {
        return isShowDialog;
    }

    public boolean isDialogMessage() {
        return isDialogMessage;
    }

    public String getTitleDialog() {
        return titleDialog;
    }

    public String getMessageDialog() {
        return messageDialog;
    }
}
