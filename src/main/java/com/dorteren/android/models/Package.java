/*
 * AccountManager.saveListPackage stores a list of these as Gson JSON, so the field names are the
 * stored keys.
 */
package com.dorteren.android.models;

import java.io.Serializable;

/** A payment package; productIDStore is its product in the store. */
public class Package implements Serializable {
    public String packageID;
    public String productIDStore;
    public String title;
    public String desc;
    public String image;
    public String clientOS;
    public float valueVND;
}
