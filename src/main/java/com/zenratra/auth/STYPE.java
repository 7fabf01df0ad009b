/*
 * Kinds of linked account; each constant carries the lowercase string that is sent to the server
 * as the stype field.
 */
package com.zenratra.auth;

public enum STYPE {

    FACEBOOK("facebook"),
    GOOGLE("google"),
    TWITER("twiter"),
    EMAIL("email"),
    PHONE("phone"),
    ADJUST("adjust"),
    OTHERS("others");

    private final String name;

    STYPE(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
