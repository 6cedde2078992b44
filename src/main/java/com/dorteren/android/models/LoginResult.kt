package com.dorteren.android.models

import java.io.Serializable

/**
 * What a login, register or sync ends with: typeLogin is "login_success", "register_success",
 * "sync_success", "sync_cancel" or "failed".
 */
data class LoginResult(val typeLogin: String, val message: String?, val user: User?) : Serializable
