/*
 * Shows a dialog described by a JSON payload in the launching intent, then closes once the user
 * responds. The first intent (onCreate) and later ones delivered to a running instance
 * (onNewIntent) both go through handleActionNotificationFCM. That method reads the
 * "DataNotification" extra, parses it with Gson into a NotificationModel, and then shows one of
 * two dialog kinds or finishes at once.
 */
package com.dorteren.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dorteren.android.models.NotificationModel;
import com.dorteren.android.utils.ConfirmDialog;
import com.dorteren.android.utils.DialogListener;
import com.dorteren.android.utils.MessageConfirmDialog;
import com.dorteren.android.utils.ScreenUtils;

import com.google.gson.Gson;

public final class AuroraNotificationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ggame_notification);
        handleActionNotificationFCM(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onNewIntent does not replace getIntent(), so the new intent is handled directly.
        handleActionNotificationFCM(intent);
    }

    private final void handleActionNotificationFCM(Intent intent) {
        // Without this extra the activity stays open with its layout shown, since nothing here
        // finishes it.
        if (intent != null && intent.hasExtra("DataNotification")) {
            try {
                String data = ScreenUtils.checkNull(intent.getStringExtra("DataNotification"));
                // An empty payload also falls through without finishing.
                if (data.length() > 0) {
                    // Malformed JSON throws here, and the catch below only logs it, leaving the
                    // activity open.
                    NotificationModel notificationModel = new Gson().fromJson(data, NotificationModel.class);
                    if (notificationModel.isShowDialog()) {
                        // Single-button message dialog: only confirm finishes the activity, and
                        // cancel leaves it open.
                        if (notificationModel.isDialogMessage()) {
                            ConfirmDialog.Builder showMessage = ScreenUtils.showMessage(this);
                            showMessage.setTitle(notificationModel.getTitleDialog());
                            showMessage.setMessage(notificationModel.getMessageDialog());
                            showMessage.setListener(new DialogListener() {
                                @Override
                                public void onClickCancel() {
                                }

                                @Override
                                public void onClickConfirm() {
                                    AuroraNotificationActivity.this.finish();
                                }
                            });
                            showMessage.build();
                            // Return keeps the two-button dialog below from also being shown.
                            return;
                        }
                        // Two-button confirm dialog: either choice finishes the activity.
                        MessageConfirmDialog.MessageConfirmBuilder showMessageConfirm = ScreenUtils.showMessageConfirm(this);
                        showMessageConfirm.setTitle(notificationModel.getTitleDialog());
                        showMessageConfirm.setMessage(notificationModel.getMessageDialog());
                        showMessageConfirm.setListener(new DialogListener() {
                            @Override
                            public void onClickCancel() {
                                AuroraNotificationActivity.this.finish();
                            }

                            @Override
                            public void onClickConfirm() {
                                AuroraNotificationActivity.this.finish();
                            }
                        });
                        showMessageConfirm.build();
                    } else {
                        // No dialog is requested, so the activity closes immediately.
                        finish();
                    }
                }
            } catch (Exception e) {
                // Any failure is logged under this tag, and the activity is not finished.
                Log.d("LogCheckNoti", ScreenUtils.checkNull(e.getMessage()));
            }
        }
    }
}
