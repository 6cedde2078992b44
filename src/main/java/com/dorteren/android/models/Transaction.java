/*
 * Its public fields are set by name from the server's reply; _package and packageID are separate
 * fields.
 */
package com.dorteren.android.models;

import java.io.Serializable;

/**
 * A transaction the server opened for a package. A non-empty askUseCoin means it is paid with coin
 * instead of the store.
 */
public class Transaction implements Serializable {
    public String transactionID;
    public String packageID;
    public String _package;
    public String storeProductID;
    public String askUseCoin;
}
