package ir.normebex.mpl.pecpayment.network.util;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.AbstractMap;
import java.util.HashMap;

import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding under a .NET-style public key, Base64 in and out.
 */
public final class RsaEncryptor {

    /**
     * Reads the Base64 Modulus and Exponent of an RSAKeyValue document.
     */
    public static AbstractMap<String, String> getKeyParams(String keyXml) {
        HashMap<String, String> params = new HashMap<>();
        for (String name : new String[] { "Modulus", "Exponent" }) {
            int start = keyXml.indexOf("<" + name + ">") + name.length() + 2;
            params.put(name, keyXml.substring(start, keyXml.indexOf("</" + name + ">")).trim());
        }
        return params;
    }

    public String encrypt(String data, String modulus, String exponent) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                    new BigInteger(1, Base64.decode(modulus, Base64.DEFAULT)),
                    new BigInteger(1, Base64.decode(exponent, Base64.DEFAULT))));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Encrypts what follows the key in a payload that starts with its RSAKeyValue document.
     */
    public static String encrypt(String payload) {
        int end = payload.indexOf("</RSAKeyValue>") + "</RSAKeyValue>".length();
        AbstractMap<String, String> params = getKeyParams(payload.substring(0, end));
        return new RsaEncryptor().encrypt(payload.substring(end), params.get("Modulus"), params.get("Exponent"));
    }
}
