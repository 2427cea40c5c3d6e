package com.elmetia.pp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.elmetia.pp.AppConfig;

import org.junit.Test;

/** The parameter and result codec that every request and answer goes through. */
public class TextCodecTest {

    @Test
    public void encryptsWithTheRequestKeyAndDecryptsBack() {
        // "a" = 0x61: ~0x61 ^ 'p' (key char at index 1) = 0xEE, sent as Base64
        assertEquals("7g==", XorCipher.encrypt("a"));
        String text = "粤B12345 停车场";
        String sent = XorCipher.encrypt(text);
        assertNotEquals(text, sent);
        assertEquals(text, XorCipher.decrypt(sent, AppConfig.signatureA));
        assertEquals("12", XorCipher.decrypt(XorCipher.encrypt(12), AppConfig.signatureA));
    }

    @Test
    public void nullAndUnreadableTextBecomeEmpty() {
        assertEquals("", XorCipher.encrypt(null));
        assertEquals("", XorCipher.decrypt("not base64 !", AppConfig.signatureB));
        assertEquals("", XorCipher.decrypt("", AppConfig.signatureB));
    }
}
