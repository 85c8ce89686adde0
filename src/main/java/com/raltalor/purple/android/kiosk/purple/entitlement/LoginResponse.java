package com.raltalor.purple.android.kiosk.purple.entitlement;

import com.google.gson.annotations.SerializedName;
import com.raltalor.purple.android.kiosk.entitlement.LoginResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Entity representing the response of the entitlement server for a login request.
 * This class contains the access token and a list of roles connected to the user of the session.
 */

public class LoginResponse implements LoginResult {

    @SerializedName("accessToken")
    private final String accessToken;

    @SerializedName("roles")
    private final List<String> roles;

    /**
     * Roles are copied into a new list, and null becomes an empty list. verifyLogin builds one
     * with (null, null).
     */
    public LoginResponse(String accessToken, List<String> roles) {
        this.accessToken = accessToken;
        this.roles = (roles != null) ? new ArrayList<>(roles) : new ArrayList<>();
    }

    /**
     * Returns the access token
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Returns the roles as an unmodifiable list.
     */
    public List<String> getRoles() {
        // Read-only view over the internal list. Callers cannot modify it.
        return Collections.unmodifiableList(roles);
    }

}
