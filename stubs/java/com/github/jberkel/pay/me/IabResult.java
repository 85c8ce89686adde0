// Stand-in for the pay-me library (com.github.jberkel.pay.me): result of a billing call.
package com.github.jberkel.pay.me;

public class IabResult {

    private final Response response;
    private final String message;

    public IabResult(Response response, String message) {
        this.response = response;
        this.message = message;
    }

    public Response getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == Response.OK;
    }
}
