package com.raltalor.purple.storytellingengine.android.widget.text;

import com.raltalor.purple.storytellingengine.android.widget.OutputModel;

/** An output of a text frame: how far its text is scrolled. */
public class TextOutputModel extends OutputModel {
}
