/*
 * Builds a confirm/cancel dialog from an activity, texts and an optional DialogListener.
 * MessageConfirmBuilder holds these values and has setters for message, title and listener that
 * return the builder for chaining. build passes the values to the private constructor, which
 * inflates the layout, fills in the non-empty texts, wires both buttons and shows the dialog. Each
 * button click first reports to the listener, if any, and then dismisses.
 */
package com.dorteren.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorteren.android.R;

import kotlin.jvm.internal.Intrinsics;

/**
 * Shows a confirm/cancel dialog from the constructor itself, so creating an instance also displays
 * it. Instances come only from the builder.
 */
public final class MessageConfirmDialog {
    /**
     * Set only inside the constructor's activity check, so it stays null when no activity is
     * given.
     */
    private Dialog dialog;
    private final String message;
    private final String title;
    private final String confirmText;
    private final String cancelText;
    /**
     * May be null; both click handlers check it before calling.
     */
    private final DialogListener listener;

    private MessageConfirmDialog(Activity activity,
                                 String message,
                                 String title,
                                 String confirmText,
                                 String cancelText,
                                 DialogListener dialogListener) {
        this.message = message;
        this.title = title;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.listener = dialogListener;

        if (activity != null) {
            // Inflated without a parent; the view is attached only when it becomes the dialog's
            // content.
            View mView = activity.getLayoutInflater().inflate(R.layout.dialog_message_confirm, null);
            this.dialog = new Dialog(activity);
            this.dialog.setContentView(mView);
            // Back presses and taps outside cannot close it.
            this.dialog.setCancelable(false);
            Dialog mDialog = this.dialog;

            ColorDrawable backgroundColor = new ColorDrawable(Color.TRANSPARENT);
            // The transparent inset leaves a margin of 16 scaled by density on every side: at 320
            // dpi that is 16 times 2, so 32 pixels, with the int cast dropping any fraction.
            InsetDrawable backgroundInsetDrawable = new InsetDrawable(backgroundColor, (int) ScreenUtils.dpFromPx(activity, 16));
            Window window = mDialog.getWindow();
            // Fails with an exception here, rather than later, if the dialog has no window.
            Intrinsics.checkNotNull(window);
            window.setBackgroundDrawable(backgroundInsetDrawable);
            // The dialog spans the full width inside the inset, and its height fits the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // An empty confirm text leaves the button with whatever label the layout gives it; the
            // cancel button below follows the same rule.
            boolean hasConfirmText = confirmText.length() > 0;
            if (hasConfirmText) {
                ((TextView)mView.findViewById(R.id.btnConfirm)).setText(confirmText);
            }

            boolean hasCancelText = cancelText.length() > 0;
            if (hasCancelText) {
                ((TextView)mView.findViewById(R.id.btnCancel)).setText(cancelText);
            }

            // Visibility is set in both branches, so an empty title hides the view regardless of
            // the layout's default.
            if (title.length()>0){
                TextView tvTitle = mView.findViewById(R.id.tvTitle);
                tvTitle.setText(title);
                tvTitle.setVisibility(View.VISIBLE);
            }else {
                mView.findViewById(R.id.tvTitle).setVisibility(View.GONE);
            }

            // Unlike the title, an empty message leaves the message view as inflated rather than
            // hiding it.
            if (message.length()>0){
                TextView tvMessage = mView.findViewById(R.id.tvMessage);
                tvMessage.setText(message);
            }

            // The lambdas capture this wrapper and the Dialog, so the static handlers can reach
            // the listener and dismiss the right window.
            mView.findViewById(R.id.btnConfirm).setOnClickListener((v) -> onConfirmClick(this, mDialog, v));
            mView.findViewById(R.id.btnCancel).setOnClickListener((v) -> onCancelClick(this, mDialog, v));
            // Shown last, after all texts and click listeners are in place.
            mDialog.show();
        }
    }

    /**
     * Read by both click handlers at click time; may return null.
     */
    public final DialogListener getListener() {
        return this.listener;
    }

    /**
     * The listener runs before dismissal. The dialog is not cancelable, so it closes here even
     * without a listener.
     */
    private static final void onConfirmClick(MessageConfirmDialog confirmDialog, Dialog dialog, View view) {
        // The names passed here appear only in the exception message if a null argument arrives.
        Intrinsics.checkNotNullParameter(confirmDialog, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$mDialog");
        DialogListener listener = confirmDialog.getListener();
        if (listener != null) {
            listener.onClickConfirm();
        }
        dialog.dismiss();

    }

    /**
     * Same order as confirm: the listener, when set, is called first, then the dialog is
     * dismissed.
     */
    private static final void onCancelClick(MessageConfirmDialog confirmDialog, Dialog dialog, View view) {
        Intrinsics.checkNotNullParameter(confirmDialog, "this$0");
        Intrinsics.checkNotNullParameter(dialog, "$mDialog");
        DialogListener listener = confirmDialog.getListener();
        if (listener != null) {
            listener.onClickCancel();
        }
        dialog.dismiss();
    }

    /**
     * The activity and the two button texts have no setters and are fixed at construction;
     * message, title and listener can be changed before build.
     */
    public static final class MessageConfirmBuilder {
        @NonNull
        private final Activity activity;
        @NonNull
        private String message;
        @NonNull
        private String title;
        @NonNull
        private String textConfirm;
        @NonNull
        private String textCancel;
        @Nullable
        private DialogListener listener;

        /**
         * The activity and each text must be non-null, or the checks throw; only the listener may
         * be null.
         */
        public MessageConfirmBuilder(@NonNull Activity activity,
                       @NonNull String message,
                       @NonNull String title,
                       @NonNull String confirm,
                       @NonNull String cancel,
                       @Nullable DialogListener listener) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Intrinsics.checkNotNullParameter(message, "message");
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(confirm, "textConfirm");
            Intrinsics.checkNotNullParameter(cancel, "textCancel");
            this.activity = activity;
            this.message = message;
            this.title = title;
            this.textConfirm = confirm;
            this.textCancel = cancel;
            this.listener = listener;
        }

        @NonNull
        public final MessageConfirmBuilder setListener(@Nullable DialogListener listener) {
            this.storeListener(listener);
            return this;
        }

        /**
         * Plain setter without chaining; setListener wraps it and returns the builder.
         */
        public  void storeListener(@Nullable DialogListener listener) {
            this.listener = listener;
        }

        @NonNull
        public final MessageConfirmBuilder setMessage(@NonNull String message) {
            Intrinsics.checkNotNullParameter(message, "message");
            this.storeMessage(message);
            return this;
        }

        /**
         * Non-chaining setter behind setMessage; the check repeats the null rule for callers that
         * use it directly.
         */
        public  void storeMessage(@NonNull String message) {
            Intrinsics.checkNotNullParameter(message, "<set-?>");
            this.message = message;
        }

        @NonNull
        public final MessageConfirmBuilder setTitle(@NonNull String title) {
            Intrinsics.checkNotNullParameter(title, "title");
            this.storeTitle(title);
            return this;
        }

        /**
         * Same as storeMessage, for the title.
         */
        public   void storeTitle(@NonNull String title) {
            Intrinsics.checkNotNullParameter(title, "<set-?>");
            this.title = title;
        }

        /**
         * Each call constructs a new MessageConfirmDialog, and the constructor shows it, so
         * calling build twice puts up two dialogs.
         */
        public final MessageConfirmDialog build() {
            return new MessageConfirmDialog(this.activity, this.message, this.title, this.textConfirm, this.textCancel, this.listener);
        }

        /**
         * Two builders are equal when all six fields match: the activity and texts by equals, and
         * the listener also when both are null.
         */
        public boolean equals(@Nullable Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof MessageConfirmBuilder)) {
                return false;
            } else {
                MessageConfirmBuilder builder = (MessageConfirmBuilder)other;
                if (!Intrinsics.areEqual(this.activity, builder.activity)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.message, builder.message)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.title, builder.title)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.textConfirm, builder.textConfirm)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.textCancel, builder.textCancel)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.listener, builder.listener);
                }
            }
        }

        /**
         * Folds the same six fields with multiplier 31, counting a null listener as 0, so equal
         * builders hash alike.
         */
        public int hashCode() {
            int result = this.activity.hashCode();
            result = (result * 31 + this.message.hashCode()) * 31 + this.title.hashCode();
            result = (result * 31 + this.textConfirm.hashCode()) * 31 + this.textCancel.hashCode();
            return result * 31 + (this.listener == null ? 0 : this.listener.hashCode());
        }

        @NonNull
        public String toString() {
            // Lists every field, including the listener, in constructor order.
            return "Builder(activity=" + this.activity + ", message=" + this.message + ", title=" + this.title + ", textConfirm=" + this.textConfirm + ", textCancel=" + this.textCancel + ", listener=" + this.listener + ')';
        }
    }
}
