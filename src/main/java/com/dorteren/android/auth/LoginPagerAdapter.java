/*
 * Supplies a two-page pager for the sign-in screen, with a login page at position 0 and a register
 * page otherwise. Both pages are created once in the constructor and returned on every call.
 */
package com.dorteren.android.auth;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dorteren.android.ui.login.LoginFragment;
import com.dorteren.android.account.register.RegisterFragment;

import kotlin.jvm.internal.Intrinsics;

public final class LoginPagerAdapter extends FragmentPagerAdapter {
    private final LoginFragment firstFragment;
    private final RegisterFragment secondFragment;

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int pos) {
        // Any position other than 0, including out-of-range ones, yields the register page.
        switch (pos) {
            case 0:
                return this.firstFragment;
            default:
                return this.secondFragment;
        }
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        switch (pos) {
            case 0:
                return this.firstFragment.getTitleFragment();
            default:
                return this.secondFragment.getTitleFragment();
        }
    }

    public LoginPagerAdapter(FragmentManager fragmentManager) {
        // Behavior flag 1 is FragmentPagerAdapter's resume-only-current-fragment mode; the null
        // check on fragmentManager runs only after this call.
        super(fragmentManager, 1);
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        this.firstFragment = LoginFragment.Companion.newInstance();
        this.secondFragment = RegisterFragment.Companion.newInstance();
    }
}
