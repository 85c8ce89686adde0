package com.raltalor.purple.android.kiosk;

import android.content.Intent;
import android.os.Bundle;

import com.raltalor.purple.android.commons.BaseFragment;

/** Base of the fragments a {@link KioskActivity} hosts as its kiosk. */
public abstract class BaseKioskFragment extends BaseFragment {

    @Override
    protected void saveState(Bundle savedInstanceState) {
    }

    /** The host activity hands its new intents to the kiosk fragment. */
    public void onNewIntent(Intent intent) {
    }
}
