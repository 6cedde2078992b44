/*
 * Supplies the device id sent with requests and the device's local IP address.
 */
package com.dorteren.android.common

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.UUID

/**
 * The device's id and address as the server is told them.
 */
object DeviceInfo {
    /**
     * ANDROID_ID where the system gives one, else an id made once and kept in the app's
     * preferences, so the same device always sends the same id.
     */
    @SuppressLint("HardwareIds")
    fun getDeviceID(context: Context): String {
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        if (!androidId.isNullOrEmpty()) return androidId
        // The fallback is a random UUID saved on first use in its own preferences file, so later
        // calls return the same one.
        val prefs = context.getSharedPreferences("dorteren_device", Context.MODE_PRIVATE)
        return prefs.getString("device_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("device_id", it).apply()
        }
    }

    /** The first address of an interface other than loopback, or "" when there is none. */
    fun getIPAddress(useIPv4: Boolean): String {
        try {
            for (networkInterface in NetworkInterface.getNetworkInterfaces()) {
                for (address in networkInterface.inetAddresses) {
                    // Skips loopback and the other address family: with useIPv4 true only IPv4
                    // passes, with false only IPv6.
                    if (address.isLoopbackAddress || (address is Inet4Address) != useIPv4) continue
                    // substringBefore('%') drops an IPv6 zone suffix such as %wlan0, and an
                    // address with no host text moves on to the next one.
                    return address.hostAddress?.substringBefore('%') ?: continue
                }
            }
        } catch (e: Exception) {
            // A failure while listing interfaces gives "", the same as when nothing matches.
            return ""
        }
        return ""
    }
}
