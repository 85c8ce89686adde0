/*
 * OkHttp interceptor that, while the entitlement manager reports a login, sends the stored access
 * token as an "Authorization: Token <token>" header. If a successful response carries its own
 * Authorization header in that same form, the token from that header replaces the stored one.
 * Requests made while logged out go through unchanged.
 */
package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.text.TextUtils;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Interceptor;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthTokenInterceptor implements Interceptor {

    private static final Logger LOG = LoggerFactory.getLogger(AuthTokenInterceptor.class);

    /**
     * The whole header must match, since matches() is used, and group 1 is everything after "Token
     * ". For example, "Token abc123" stores "abc123", while "Bearer abc123" does not match and
     * leaves the stored token as it is.
     */
    private static final Pattern TOKEN_PATTERN = Pattern.compile("Token (.*)");

    private final dagger.Lazy<EntitlementManager> managerProvider;

    public AuthTokenInterceptor(dagger.Lazy<EntitlementManager> managerProvider) {
        this.managerProvider = managerProvider;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        LOG.debug("intercept[chain={}]", chain);
        // The manager is resolved on each interception rather than in the constructor, so nothing
        // is looked up until the first request.
        EntitlementManager entitlementManager = managerProvider.get();
        if (entitlementManager.isLoggedIn()) {
            LOG.debug("intercept -> isLoggedIn");
            Response response = chain.proceed(chain.request()
                .newBuilder()
                .header("Authorization", String.format("Token %s", entitlementManager.getAccessToken()))
                .build());
            // Failed responses are never used to refresh the token, even when they carry an
            // Authorization header.
            if (response.isSuccessful()) {
                String authorizationHeader = response.headers().get("Authorization");
                // A missing or empty header leaves the current token in place.
                if (!TextUtils.isEmpty(authorizationHeader)) {
                    LOG.debug("intercept -> Authorization header in response");
                    Matcher tokenPatternMatcher = TOKEN_PATTERN.matcher(authorizationHeader);
                    if (tokenPatternMatcher.matches()) {
                        String newToken = tokenPatternMatcher.group(1);
                        LOG.debug("intercept -> updated token found");
                        entitlementManager.updateAccessToken(newToken);
                    }
                }
            }
            return response;
        }
        return chain.proceed(chain.request());
    }
}
