package com.dorteren.android.payment;

import com.dorteren.android.base.AuroraPresenter;
import com.dorteren.android.models.IAPGameResult;
import com.dorteren.android.models.Package;
import com.dorteren.android.models.Transaction;
import com.dorteren.android.network.PaymentRemote;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * Wraps three payment requests: listing defined packages, creating a transaction for a package,
 * and submitting an in-app purchase receipt with server and role details. Each method null-checks
 * its parameters and listener. It then forwards them in order to the matching
 * PaymentRemote.instance method, with a callback that turns the outcome into either a result or an
 * exception. The class declares no fields of its own, and any ordering between the calls is left
 * to the caller.
 */
public final class PaymentApi extends AuroraPresenter {

	public final void getChargeToGame(String accessToken, String transactionID, String packageID, String orderIDIAP, String productID,
									  String signatureIAP, String dataReceipt, String orderID, String serverID, String roleID, String roleName,
									  String clientOS, String deviceID, String otherData, String useCoin, String linkAPI, String time, String sign,
									  Function2<? super IAPGameResult, ? super Exception, Unit> listener) {
		// All eighteen strings must be non-null, including otherData and useCoin. A single null
		// throws here, and no request is made.
		Intrinsics.checkNotNullParameter(accessToken, "accessToken");
		Intrinsics.checkNotNullParameter(transactionID, "transactionID");
		Intrinsics.checkNotNullParameter(packageID, "packageID");
		Intrinsics.checkNotNullParameter(orderIDIAP, "orderIDIAP");
		Intrinsics.checkNotNullParameter(productID, "productID");
		Intrinsics.checkNotNullParameter(signatureIAP, "signatureIAP");
		Intrinsics.checkNotNullParameter(dataReceipt, "dataReceipt");
		Intrinsics.checkNotNullParameter(orderID, "orderID");
		Intrinsics.checkNotNullParameter(serverID, "serverID");
		Intrinsics.checkNotNullParameter(roleID, "roleID");
		Intrinsics.checkNotNullParameter(roleName, "roleName");
		Intrinsics.checkNotNullParameter(clientOS, "clientOS");
		Intrinsics.checkNotNullParameter(deviceID, "deviceID");
		Intrinsics.checkNotNullParameter(otherData, "otherData");
		Intrinsics.checkNotNullParameter(useCoin, "useCoin");
		Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
		Intrinsics.checkNotNullParameter(time, "time");
		Intrinsics.checkNotNullParameter(sign, "sign");
		Intrinsics.checkNotNullParameter(listener, "listener");
		// Every argument is a String passed by position, so swapping two of them, such as
		// orderIDIAP and orderID, compiles silently.
		PaymentRemote.instance.getChargeToGame(accessToken, transactionID, packageID, orderIDIAP, productID, signatureIAP, dataReceipt, orderID, serverID, roleID, roleName, clientOS, deviceID, otherData, useCoin, linkAPI, time, sign, new ChargeToGameCallback(listener));
	}

	public final void getCreateTrans(String accessToken, String packageID, String serverID, String deviceID, String extraInfo, String linkAPI,
									 String time, String sign, Function2<? super Transaction, ? super Exception, Unit> listener) {
		// extraInfo is the only parameter not checked, so a null value is passed to getCreateTrans
		// as it is.
		Intrinsics.checkNotNullParameter(accessToken, "accessToken");
		Intrinsics.checkNotNullParameter(packageID, "packageID");
		Intrinsics.checkNotNullParameter(serverID, "serverID");
		Intrinsics.checkNotNullParameter(deviceID, "deviceID");
		Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
		Intrinsics.checkNotNullParameter(time, "time");
		Intrinsics.checkNotNullParameter(sign, "sign");
		Intrinsics.checkNotNullParameter(listener, "listener");
		// The resulting Transaction, or the error when none is returned, reaches the listener
		// through CreateTransCallback.
		PaymentRemote.instance.getCreateTrans(accessToken, packageID, serverID, deviceID, extraInfo, linkAPI, time, sign, new CreateTransCallback(listener));
	}

	public final void getListDefinePackage(String accessToken, String deviceID, String linkAPI, String time, String sign,
										   Function2<? super List<Package>, ? super Exception, Unit> listener) {
		// This request needs only the token, the device and the signing fields. The package list
		// comes back through ListPackageCallback as a List<Package>, or as null with the error.
		Intrinsics.checkNotNullParameter(accessToken, "accessToken");
		Intrinsics.checkNotNullParameter(deviceID, "deviceID");
		Intrinsics.checkNotNullParameter(linkAPI, "linkAPI");
		Intrinsics.checkNotNullParameter(time, "time");
		Intrinsics.checkNotNullParameter(sign, "sign");
		Intrinsics.checkNotNullParameter(listener, "listener");
		PaymentRemote.instance.getListDefinePackage(accessToken, deviceID, linkAPI, time, sign, new ListPackageCallback(listener));
	}

}
