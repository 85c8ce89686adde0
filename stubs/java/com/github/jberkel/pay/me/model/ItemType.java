// Stand-in for the pay-me library (com.github.jberkel.pay.me).
package com.github.jberkel.pay.me.model;

public enum ItemType {
    INAPP, SUBS, UNKNOWN
}
