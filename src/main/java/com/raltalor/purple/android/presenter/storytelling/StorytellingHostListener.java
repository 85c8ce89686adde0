/*
 * Implemented by a parent fragment that BaseStorytellingFragment2 calls from onEngineAttached once
 * its engine is attached.
 */
package com.raltalor.purple.android.presenter.storytelling;

public interface StorytellingHostListener {

    void onStorytellingAttached(BaseStorytellingFragment2 f);

}
