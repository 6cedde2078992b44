/*
 * Static helper that puts a string on the Android system clipboard as plain-text ClipData,
 * replacing the current primary clip.
 */
package com.taldario.androidegret;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtil {

    /**
     * 复制文本到剪切板
     */
    public static void copyString(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("", text);
        cm.setPrimaryClip(clipData);
    }
}
