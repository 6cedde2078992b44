/*
 * Carries the parameters of one in-app purchase as a mutable, Java-serializable value.
 */
package com.dorteren.android

import java.io.Serializable

/**
 * Every field has a default, so an empty instance can be built and its fields set afterwards.
 */
data class ParamsIAP(
    var packageId : String = "",
    var orderId : String = "",
    var serverId : String = "",
    var accessToken : String = "",
    var roleID : String = "",
    var roleName : String = "",
    var otherData : String = "",
    var continueAfterLogin : Boolean = true,

    var packageStoreID : String = "",
    var transactionID : String = "",
    var valueVND : Float = 0.0f,
) : Serializable
