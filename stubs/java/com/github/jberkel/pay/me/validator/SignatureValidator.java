// Stand-in for the pay-me library (com.github.jberkel.pay.me).
package com.github.jberkel.pay.me.validator;

public interface SignatureValidator {
    boolean validate(String signedData, String signature);
}
