/*
 * Sends the payment requests through BaseApi.post: the package list for an access token, creating
 * a transaction for a package and server, and charging a store purchase to the game. Each method
 * pairs its arguments with the server's field names and names the type the "r" payload is read as.
 * The listener gets a list of packages, a Transaction or an IAPGameResult on the main thread, or
 * null and the error.
 */
package com.dorteren.android.network;

import com.dorteren.android.models.IAPGameResult;
import com.dorteren.android.models.Package;
import com.dorteren.android.models.Transaction;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * The payment calls of the API: the package list, a new transaction and its charge to the game.
 */
public final class PaymentRemote extends BaseApi {
    public static final PaymentRemote instance = new PaymentRemote();

    private PaymentRemote() {
    }

    public void getListDefinePackage(String accessToken, String deviceID, String linkAPI, String time, String sign,
                                     Function2<? super List<Package>, ? super Exception, Unit> listener) {
        // An anonymous TypeToken subclass keeps the element type that List<Package>.class cannot
        // express, so Gson builds Package objects rather than maps.
        post(linkAPI, new TypeToken<List<Package>>() {}.getType(), listener, "AccessToken", accessToken,
                "DeviceID", deviceID, "Time", time, "Sign", sign);
    }

    public void getCreateTrans(String accessToken, String packageID, String serverID, String deviceID, String extraInfo,
                               String linkAPI, String time, String sign,
                               Function2<? super Transaction, ? super Exception, Unit> listener) {
        // ExtraInfo is passed to the server as given, and a null becomes an empty field.
        post(linkAPI, Transaction.class, listener, "AccessToken", accessToken, "PackageID", packageID,
                "ServerID", serverID, "DeviceID", deviceID, "ExtraInfo", extraInfo, "Time", time, "Sign", sign);
    }

    public void getChargeToGame(String accessToken, String transactionID, String packageID, String orderIDIAP,
                                String productID, String signatureIAP, String dataReceipt, String orderID,
                                String serverID, String roleID, String roleName, String clientOS, String deviceID,
                                String otherData, String useCoin, String linkAPI, String time, String sign,
                                Function2<? super IAPGameResult, ? super Exception, Unit> listener) {
        // Sends the store purchase data (order ID, product, signature and receipt) together with
        // the transaction, server and role it is for.
        post(linkAPI, IAPGameResult.class, listener, "AccessToken", accessToken, "TransactionID", transactionID,
                "PackageID", packageID, "OrderIDIAP", orderIDIAP, "ProductID", productID, "SignatureIAP", signatureIAP,
                "DataReceipt", dataReceipt, "OrderID", orderID, "ServerID", serverID, "RoleID", roleID,
                "RoleName", roleName, "DeviceID", deviceID, "OtherData", otherData, "UseCoin", useCoin,
                "Time", time, "Sign", sign);
    }
}
