/*
 * Shows a one-button message dialog inflated from dialog_message that cannot be cancelled by back
 * press or an outside tap. Callers fill a Builder with the activity, message, title, button text
 * and an optional listener. build() creates the ConfirmDialog, whose constructor sets up the
 * dialog and shows it at once. Pressing the button calls the listener's onClickConfirm, if one is
 * set, and then dismisses the dialog. An empty title hides the title view. An empty message or
 * empty button text leaves whatever the layout already contains.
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

import com.dorteren.android.R;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmDialog {
   private final String message;
   private final String title;
   private final String confirmText;
   private final DialogListener listener;
   /**
    * Stays null when the activity is null, which means nothing is shown; otherwise it holds the
    * dialog the button handler dismisses.
    */
   private Dialog dialog;

   public final DialogListener getListener() {
      return this.listener;
   }

   /**
    * Building is showing: there is no separate show call, so each build() call puts up another
    * dialog.
    */
   private ConfirmDialog(Activity activity, String message, String title, String confirmText, DialogListener listener) {
      this.message = message;
      this.title = title;
      this.confirmText = confirmText;
      this.listener = listener;
      if (activity != null) {
         View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_message, null);
         this.dialog = new Dialog(activity);
         if (this.dialog != null) {
            this.dialog.setContentView(contentView);
            this.dialog.setCancelable(false);
            ColorDrawable backColor = new ColorDrawable(Color.TRANSPARENT);
            // A transparent background, inset on every side by the value ScreenUtils.dpFromPx
            // returns for 16, together with the MATCH_PARENT width below, keeps the visible dialog
            // away from the screen edges.
            InsetDrawable backgroundDrawable = new InsetDrawable(backColor, (int)ScreenUtils.dpFromPx(activity, 16.0F));
            Window window = this.dialog.getWindow();
            // getWindow can return null; this check throws NullPointerException at that point
            // instead of failing on the next call.
            Intrinsics.checkNotNull(window);
            window.setBackgroundDrawable(backgroundDrawable);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Empty text keeps the button label defined in the layout.
            boolean hasConfirmText = confirmText.length() > 0;
            if (hasConfirmText) {
               ((TextView)contentView.findViewById(R.id.btnConfirm)).setText(confirmText);
            }

            // The title is the only field whose emptiness changes visibility; GONE removes the
            // view from the layout, so no blank gap is left above the message.
            boolean hasTitle = title.length() > 0;
            if (hasTitle) {
               ((TextView)contentView.findViewById(R.id.tvTitle)).setText(title);
               contentView.findViewById(R.id.tvTitle).setVisibility(View.VISIBLE);
            } else {
               contentView.findViewById(R.id.tvTitle).setVisibility(View.GONE);
            }

            boolean hasMessage = message.length() > 0;
            if (hasMessage) {
               ((TextView)contentView.findViewById(R.id.tvMessage)).setText(message);
            }

            // The lambda hands over this.dialog, assigned above, so the handler dismisses exactly
            // the dialog this instance created.
            contentView.findViewById(R.id.btnConfirm).setOnClickListener(view -> handleConfirmClick(this, this.dialog, view));
            this.dialog.show();
         }
      }

   }

   /**
    * The listener runs before dismiss, so the dialog is still on screen while onClickConfirm
    * executes.
    */
   private static final void handleConfirmClick(ConfirmDialog confirmDialog, Dialog dialog, View view) {
      Intrinsics.checkNotNullParameter(confirmDialog, "this$0");
      Intrinsics.checkNotNullParameter(dialog, "$mDialog");
      DialogListener listener = confirmDialog.getListener();
      if (listener != null) {
         listener.onClickConfirm();
      }
      // The dialog is not cancelable, so it has to close here even without a listener.
      dialog.dismiss();

   }

   /**
    * Title, message and button text must be non-null, while the listener may be null. Only
    * message, title and listener have setters, so the button text is fixed when the Builder is
    * constructed.
    */
   public static final class Builder {
      private final Activity activity;
      private String message;
      private String title;
      private String textConfirm;
      private DialogListener listener;

      public Builder(Activity activity, String message, String title, String textConfirm, DialogListener listener) {
         Intrinsics.checkNotNullParameter(activity, "activity");
         Intrinsics.checkNotNullParameter(message, "message");
         Intrinsics.checkNotNullParameter(title, "title");
         Intrinsics.checkNotNullParameter(textConfirm, "textConfirm");
         this.activity = activity;
         this.message = message;
         this.title = title;
         this.textConfirm = textConfirm;
         this.listener = listener;
      }

      /**
       * Each public setter returns this for chaining; the Internal variants assign the same field
       * and return nothing.
       */
      public final Builder setMessage(String message) {
         Intrinsics.checkNotNullParameter(message, "message");
         this.setMessageInternal(message);
         return this;
      }

      public final void setMessageInternal(String message) {
         Intrinsics.checkNotNullParameter(message, "<set-?>");
         this.message = message;
      }

      public final Builder setTitle(String title) {
         Intrinsics.checkNotNullParameter(title, "title");
         this.setTitleInternal(title);
         return this;
      }

      public final void setTitleInternal(String title) {
         Intrinsics.checkNotNullParameter(title, "<set-?>");
         this.title = title;
      }

      public final Builder setListener(DialogListener listener) {
         this.setListenerInternal(listener);
         return this;
      }

      public final void setListenerInternal(DialogListener listener) {
         this.listener = listener;
      }

      public final ConfirmDialog build() {
         return new ConfirmDialog(this.activity, this.message, this.title, this.textConfirm, this.listener);
      }

      /**
       * Builders are equal when all five fields are equal, with the listener compared by its own
       * equals and two null listeners counting as equal.
       */
      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         }
         if (!(other instanceof Builder)) {
            return false;
         }
         Builder builder = (Builder) other;
         if (!Intrinsics.areEqual(this.activity, builder.activity)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.message, builder.message)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.title, builder.title)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.textConfirm, builder.textConfirm)) {
            return false;
         }
         if (!Intrinsics.areEqual(this.listener, builder.listener)) {
            return false;
         }
         return true;
      }

      @Override
      public int hashCode() {
         // Folds fields a to e as ((((a*31+b)*31+c)*31+d)*31)+e, where a null listener adds 0; int
         // overflow simply wraps. With field hashes 1, 2, 3, 4 and a null listener, the result is
         // ((1*31+2)*31+3)*31+4)*31 = 985,924.
         int result = (((this.activity.hashCode() * 31 + this.message.hashCode()) * 31 + this.title.hashCode()) * 31 + this.textConfirm.hashCode()) * 31;
         DialogListener listener = this.listener;
         return result + (listener == null ? 0 : listener.hashCode());
      }

      @Override
      public String toString() {
         return "Builder(activity=" + this.activity + ", message=" + this.message + ", title=" + this.title + ", textConfirm=" + this.textConfirm + ", listener=" + this.listener + ")";
      }
   }
}
