/*
 * Checks that RsaEncryptor's output decrypts under the private key of a fresh 1024-bit RSA pair
 * whose public key is given in the XML form with base64 Modulus and Exponent. The XML is parsed by
 * getKeyParams and used by both encrypt forms; the single-string form gets the XML with the text
 * appended and must encrypt only that text.
 */
package ir.normebex.mpl.pecpayment;

import static org.junit.Assert.*;

import ir.normebex.mpl.pecpayment.network.util.RsaEncryptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class RsaEncryptorTest {

    private static String unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        // toByteArray adds a leading zero byte when the top bit is set: a 1024-bit modulus gives
        // 129 bytes, trimmed to 128, while exponent 65537 stays 01 00 01.
        return Base64.getEncoder().encodeToString(bytes[0] == 0 ? Arrays.copyOfRange(bytes, 1, bytes.length) : bytes);
    }

    private static String decrypt(KeyPair keys, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
    }

    @Test
    public void encryptsUnderADotNetPublicKeyForItsPrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        RSAPublicKey key = (RSAPublicKey) keys.getPublic();
        String xml = "<RSAKeyValue><Modulus>" + unsigned(key.getModulus()) + "</Modulus><Exponent>"
                + unsigned(key.getPublicExponent()) + "</Exponent></RSAKeyValue>";
        AbstractMap<String, String> params = RsaEncryptor.getKeyParams(xml);
        // Non-ASCII characters check that the text survives a UTF-8 round trip.
        String data = "{\"PAN\":\"6037991111111111\",\"PIN2\":\"1234\",\"N\":\"نونس\"}";
        assertEquals(data, decrypt(keys, new RsaEncryptor().encrypt(data, params.get("Modulus"), params.get("Exponent"))));
        assertEquals("a1b2c3", decrypt(keys, RsaEncryptor.encrypt(xml + "a1b2c3")));
    }
}
