/*
 * Sets Calligraphy's process-wide default font to the bundled Roboto Regular asset, read through
 * the fontPath attribute, then completes synchronously.
 */
package com.raltalor.purple.android.app.purple;

import com.raltalor.purple.android.app.purple.initialization.Initializer;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class CalligraphyInitializer extends Initializer {

    @Override
    protected void initialize(Initializer.Callback callback) {
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("app_fonts/Roboto-Regular.ttf").setFontAttrId(R.attr.fontPath).build());
        callback.onComplete();
    }

}
