package com.raltalor.purple.android.kiosk;

import com.raltalor.purple.android.commons.BaseFragment;

/** Base of the fragments a {@link KioskActivity} hosts as its kiosk. */
public abstract class BaseKioskFragment extends BaseFragment {
}
