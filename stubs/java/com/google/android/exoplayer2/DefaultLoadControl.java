// Stand-in for ExoPlayer 2.8 (not served here): the default buffering policy; carries nothing here.
package com.google.android.exoplayer2;

public class DefaultLoadControl {
}
