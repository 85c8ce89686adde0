/*
 * Gives Gson the Set<String> type, which a plain class literal cannot carry because generics are
 * erased.
 */
package com.raltalor.purple.android.kiosk.purple;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

/**
 * Gson types of stored collections.
 */
public class TypeTokenProvider {

    public Type getStringSetType() {
        return new TypeToken<Set<String>>() {
        }.getType();
    }
}
