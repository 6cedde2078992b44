/*
 * Full-screen dialog that loads a given URL into its WebView and closes from its close button or,
 * being cancelable, the back key. All setup happens in the constructor, and the constructor does
 * not call show, so the caller must show it.
 */
package com.dorteren.android.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.dorteren.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class WebViewDialog extends Dialog  {

    public WebViewDialog(@NonNull Context context, @NonNull String url) {
        super(context, android.R.style.Theme_Black_NoTitleBar);
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(url, "url");
        // The feature request comes before setContentView because Android rejects window feature
        // requests once content has been added.
        this.requestWindowFeature(1);
        this.setContentView(R.layout.aurora_dialog_webview);
        this.setCancelable(true);
        WebView webview = this.findViewById(R.id.dialog_webview);
        ((WebView)webview).loadUrl(url);
        Window window = this.getWindow();
        // getWindow can return null, so the background is replaced only when a window exists.
        if (window != null) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#44000000"));
            window.setBackgroundDrawable(colorDrawable);
        }

        ((Button)this.findViewById(R.id.dialog_webview_close)).setOnClickListener((View.OnClickListener)(new View.OnClickListener() {

            public final void onClick(View it) {
                dismiss();
            }
        }));
    }
}
