/*
 * Button callbacks for dialogs; ConfirmDialog calls only onClickConfirm.
 */
package com.dorteren.android.utils;

public interface DialogListener {
   void onClickCancel();

   void onClickConfirm();
}
