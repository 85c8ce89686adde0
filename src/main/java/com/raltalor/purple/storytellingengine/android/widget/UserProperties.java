package com.raltalor.purple.storytellingengine.android.widget;

import java.util.LinkedHashMap;

/** Named values published by outputs. */
public class UserProperties extends LinkedHashMap<String, Object> {
}
