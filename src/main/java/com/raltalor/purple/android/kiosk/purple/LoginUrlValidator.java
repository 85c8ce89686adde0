package com.raltalor.purple.android.kiosk.purple;

import io.reactivex.functions.Predicate;

import java.util.regex.Pattern;

/**
 * Passes a login URL that can be loaded from the web (http or https).
 */
public final class LoginUrlValidator implements Predicate<String> {

    public static final LoginUrlValidator INSTANCE = new LoginUrlValidator();

    private static final Pattern WEB_URL = Pattern.compile("https?://.+", Pattern.CASE_INSENSITIVE);

    private LoginUrlValidator() {
    }

    @Override
    public boolean test(String url) {
        return url != null && WEB_URL.matcher(url).matches();
    }
}
