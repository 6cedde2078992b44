package com.dorteren.android.callback;

import com.dorteren.android.base.AuroraPresenter;

/**
 * Declares no members of its own; all behaviour comes from AuroraPresenter.
 */
public final class AccountEventHandler extends AuroraPresenter {
}
