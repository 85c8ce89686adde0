/*
 * Gives access to one StorytellingPresenterComponent, the root of the nested storytelling
 * components.
 */
package com.raltalor.purple.android.presenter.storytelling;

interface StorytellingComponentProvider {
    StorytellingPresenterComponent getComponent();
}
