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

    STYPE(String s) {
        name = s;
    }

    public String getName() {
        return name;
    }
}
