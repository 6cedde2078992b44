package com.dorteren.android.callback;

import com.dorteren.android.base.BasePresenter;

/**
 * Declares no members of its own; all behaviour comes from BasePresenter.
 */
public final class AccountEventHandler extends BasePresenter {
}
