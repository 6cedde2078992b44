/*
 * A full-screen dialog whose only view is a WebView showing the terms.
 */
package com.dorteren.android.base

import android.app.Dialog
import android.content.Context
import android.webkit.WebView

/**
 * Shows the terms of use: content is their address, or their HTML. Back closes it.
 */
class PolicyDialog(context: Context, content: String?) : Dialog(context, android.R.style.Theme_Black_NoTitleBar) {
    init {
        val webView = WebView(context)
        // Text starting with http, https included, loads as an address. Anything else loads as
        // HTML, and null shows an empty page.
        if (content != null && content.startsWith("http")) {
            webView.loadUrl(content)
        } else {
            webView.loadDataWithBaseURL(null, content ?: "", "text/html", "UTF-8", null)
        }
        setContentView(webView)
        setCancelable(true)
    }
}
