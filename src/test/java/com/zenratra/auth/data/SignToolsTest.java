/*
 * Checks getSHA1 on "abc" against a fixed 40-digit lowercase digest.
 */
package com.zenratra.auth.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SignToolsTest {

    @Test
    public void sha1IsFortyLowercaseHexDigits() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", SignTools.getSHA1("abc"));
    }
}
