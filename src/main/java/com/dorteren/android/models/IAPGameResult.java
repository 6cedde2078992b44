/*
 * The value given to PaymentCallback.onPaymentSuccess; being Serializable, it can travel between
 * screens.
 */
package com.dorteren.android.models;

import java.io.Serializable;

/** A package charged to the game. */
public class IAPGameResult implements Serializable {
    public String transactionID;
    public String packageID;
    public String orderID;
    public String serverID;
    public String roleID;
}
