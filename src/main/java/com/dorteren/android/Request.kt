/*
 * Describes one action request, defaulting to sdk-login, with a payload that may be null.
 */
package com.dorteren.android

import java.io.Serializable

/**
 * paramsData accepts any Serializable, such as a ParamsIAP.
 */
data class Request(
    var action : String = "sdk-login",
    var isForceShowLogin: Boolean = false,
    var paramsData : Serializable? = null
): Serializable
