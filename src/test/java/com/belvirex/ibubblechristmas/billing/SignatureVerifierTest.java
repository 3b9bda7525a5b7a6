/*
 * Checks SignatureVerifier.verifyPurchase with fresh RSA keys and signatures made by
 * BillingTest.sign. It must return true only for data signed by the matching key. It must return
 * false for altered data, a different key, a signature that is not base64, an empty key, empty
 * data or a null signature. A key string that does not make a valid key must throw IOException
 * instead.
 */
package com.belvirex.ibubblechristmas.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    private static final String DATA = "{\"orderId\":\"GPA.1\",\"productId\":\"coins\"}";

    /**
     * Each call makes a new 1024-bit pair, so a second call gives a key that did not make the
     * signature.
     */
    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    private static String publicKey(KeyPair keys) {
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    @Test
    public void verifiesOnlyWhatTheKeySigned() throws Exception {
        KeyPair keys = keys();
        String signature = BillingTest.sign(keys, DATA);
        assertTrue(SignatureVerifier.verifyPurchase(publicKey(keys), DATA, signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey(keys), DATA.replace("coins", "gems"), signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey(keys()), DATA, signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey(keys), DATA, "not base64!"));
    }

    @Test
    public void emptyInputIsRefused() throws Exception {
        KeyPair keys = keys();
        String signature = BillingTest.sign(keys, DATA);
        assertFalse(SignatureVerifier.verifyPurchase("", DATA, signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey(keys), "", signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey(keys), DATA, null));
    }

    /**
     * Unlike the empty-key case above, which returns false, this malformed key must throw.
     */
    @Test(expected = IOException.class)
    public void keyThatDoesNotDecodeThrows() throws Exception {
        SignatureVerifier.verifyPurchase("AAAA", DATA, "AAAA");
    }
}
