/*
 * Single-method callback that reports a payment failure as a message string.
 */
package com.dorteren.android.payment;

public interface PaymentFailListener {
	public void onPaymentFail(String error);
}
