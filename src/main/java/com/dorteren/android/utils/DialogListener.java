package com.dorteren.android.utils;

import kotlin.jvm.internal.Intrinsics;

public interface DialogListener {
   void onClickCancel();

   void onClickConfirm();

   /**
    * Empty default bodies; an implementation can delegate here to make either callback a no-op.
    */
   public static final class DefaultImpls {
      public static void onClickConfirm(DialogListener listener) {
         Intrinsics.checkNotNullParameter(listener, "this");
      }

      public static void onClickCancel(DialogListener listener) {
         Intrinsics.checkNotNullParameter(listener, "this");
      }
   }
}
