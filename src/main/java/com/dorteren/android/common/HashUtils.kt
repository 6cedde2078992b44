/*
 * Builds the sign sent with each request. The values are concatenated in parameter order with no
 * separator, the secret key is appended, and the MD5 of that UTF-8 text comes back as 32 lowercase
 * hex digits. Only hashCode256 uses SHA-256 and gives 64 digits. Because nothing separates the
 * values, the server must join the same values in the same order to match.
 */
package com.dorteren.android.common

import java.security.MessageDigest

/**
 * Request signs: each one hashes the values of its call joined in order, followed by the app's
 * secret key.
 */
object HashUtils {
    fun md5(text: String): String = hex("MD5", text)

    /**
     * A null key adds nothing, so the hash is then of data alone. Example: data "ab" with key "k"
     * hashes "abk".
     */
    fun getHashString(data: String, secretKey: String?): String = md5(data + (secretKey ?: ""))

    fun hashCode256(time: String, secretKey: String?): String = hex("SHA-256", time + (secretKey ?: ""))

    /**
     * Kotlin string concatenation turns a null appKey into the text null, so that text is what
     * gets hashed.
     */
    fun getHashCodeConfig(time: String, appKey: String?, secretKey: String?) = getHashString(time + appKey, secretKey)

    fun getHashCodeGetUser(accessToken: String, time: String, secretKey: String?) = getHashString(accessToken + time, secretKey)

    /**
     * Same inputs and order as getHashCodeGetUser, so both give the same hash for one token and
     * time.
     */
    fun getHashCodeLogout(accessToken: String, time: String, secretKey: String?) = getHashString(accessToken + time, secretKey)

    fun getHashCodeLogin(userName: String, password: String, time: String, secretKey: String?) =
        getHashString(userName + password + time, secretKey)

    fun getHashCodeLoginQuickDevice(deviceID: String, time: String, secretKey: String?) = getHashString(deviceID + time, secretKey)

    fun getHashCodeLoginFB(token: String, facebookID: String, time: String, secretKey: String?) =
        getHashString(token + facebookID + time, secretKey)

    fun getHashCodeLoginGG(token: String, googleID: String, time: String, secretKey: String?) =
        getHashString(token + googleID + time, secretKey)

    fun getHashCodeForgotPassword(email: String, time: String, secretKey: String?) = getHashString(email + time, secretKey)

    fun getHashCodeRegister(userName: String, password: String, time: String, secretKey: String?) =
        getHashString(userName + password + time, secretKey)

    fun getHashCodeSyncAccount(userName: String, email: String, password: String, deviceID: String, time: String, secretKey: String?) =
        getHashString(userName + email + password + deviceID + time, secretKey)

    fun getHashCodeSyncAccountFacebook(token: String, facebookID: String, deviceID: String, time: String, secretKey: String?) =
        getHashString(token + facebookID + deviceID + time, secretKey)

    fun getHashCodeSyncAccountGoogle(token: String, googleID: String, deviceID: String, time: String, secretKey: String?) =
        getHashString(token + googleID + deviceID + time, secretKey)

    /**
     * Six values in this fixed order, then the key; swapping transactionID and orderID changes the
     * hash.
     */
    fun getHashCodeGetChargeToGame(
        accessToken: String, transactionID: String, orderID: String, orderIDIAP: String, productID: String,
        time: String, secretKey: String?
    ) = getHashString(accessToken + transactionID + orderID + orderIDIAP + productID + time, secretKey)

    fun getHashCodeGetListDefinePackage(deviceID: String, time: String, secretKey: String?) = getHashString(deviceID + time, secretKey)

    /**
     * %02x keeps the leading zero of each byte, so 0x0a becomes 0a and every byte gives exactly
     * two digits.
     */
    private fun hex(algorithm: String, text: String): String =
        MessageDigest.getInstance(algorithm).digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
