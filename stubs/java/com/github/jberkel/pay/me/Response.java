// Stand-in for the pay-me library (com.github.jberkel.pay.me): billing response codes.
package com.github.jberkel.pay.me;

public enum Response {
    OK, USER_CANCELED, BILLING_UNAVAILABLE, ITEM_UNAVAILABLE, DEVELOPER_ERROR, ERROR, ITEM_ALREADY_OWNED, ITEM_NOT_OWNED
}
