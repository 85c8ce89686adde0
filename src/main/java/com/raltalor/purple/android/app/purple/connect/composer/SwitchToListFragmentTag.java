package com.raltalor.purple.android.app.purple.connect.composer;

import kotlin.Metadata;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

@Metadata(d1 = "\0\b\n\0\n\u0002\u0010\u000e\n\0\u0010\0\u001a\u00020\u0001H\n\u00a2\u0006\u0002\b\u0002", d2 = {"<anonymous>", "", "invoke"})
final class SwitchToListFragmentTag extends Lambda<String> implements Function0<String> {

    public static final SwitchToListFragmentTag INSTANCE = new SwitchToListFragmentTag();

    SwitchToListFragmentTag() {
        super(0);
    }

    @Override
    public String invoke() {
        return getTag();
    }

    public final String getTag() {
        return "switchToComposerListFragment";
    }
}
