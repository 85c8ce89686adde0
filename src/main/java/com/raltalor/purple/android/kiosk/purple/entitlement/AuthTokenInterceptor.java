package com.raltalor.purple.android.kiosk.purple.entitlement;

import android.text.TextUtils;

import com.raltalor.purple.android.kiosk.entitlement.EntitlementManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.u;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthTokenInterceptor implements u {

    private static final Logger LOG = LoggerFactory.getLogger(AuthTokenInterceptor.class);

    private static final Pattern TOKEN_PATTERN = Pattern.compile("Token (.*)");

    private final dagger.a_2<EntitlementManager> managerProvider;

    public AuthTokenInterceptor(dagger.a_2<EntitlementManager> managerProvider) {
        this.managerProvider = managerProvider;
    }

    @Override
    public okhttp3.ab a(u.a_2 chain) throws IOException {
        LOG.debug("intercept[chain={}]", chain);
        EntitlementManager entitlementManager = managerProvider.b();
        if (entitlementManager.isLoggedIn()) {
            LOG.debug("intercept -> isLoggedIn");
            okhttp3.ab response = chain.a(chain.a()
                .e()
                .a("Authorization", String.format("Token %s", entitlementManager.getAuthToken()))
                .c());
            if (response.d()) {
                String authorizationHeader = response.g().a("Authorization");
                if (!TextUtils.isEmpty(authorizationHeader)) {
                    LOG.debug("intercept -> Authorization header in response");
                    Matcher tokenPatternMatcher = TOKEN_PATTERN.matcher(authorizationHeader);
                    if (tokenPatternMatcher.matches()) {
                        String newToken = tokenPatternMatcher.group(1);
                        LOG.debug("intercept -> updated token found");
                        entitlementManager.updateAuthToken(newToken);
                    }
                }
            }
            return response;
        }
        return chain.a(chain.a());
    }
}
