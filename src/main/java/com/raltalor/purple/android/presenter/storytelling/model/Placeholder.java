/*
 * Class with no fields or behaviour beyond a public no-argument constructor.
 */
package com.raltalor.purple.android.presenter.storytelling.model;

public class Placeholder {

    public Placeholder() {
    }

}
