/*
 * Encrypts and decrypts with one fixed key and IV built into the class, so the same text always
 * gives the same bytes. encrypt returns raw bytes, bytesToHex turns them into the hex text that
 * decrypt reads back, and tests use that round trip.
 */
package dalnerix.dalnerix;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) with the app's key and IV, shared with the app's server.
 */
public class MCrypt {

    private static final String iv = "d4lN3r1xT3nn1s1v";
    private static final String SecretKey = "d4qT4d3dE8lw3fP6";

    /**
     * Each call gets a new Cipher, because a Cipher object holds per-operation state.
     */
    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Both strings are read as UTF-8 bytes: AES needs a key of 16, 24 or 32 bytes, and the CBC
        // IV must be exactly 16 bytes.
        cipher.init(mode, new SecretKeySpec(SecretKey.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }

    public byte[] encrypt(String text) throws Exception {
        return cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
    }

    /** Decrypts a hex-encoded value as bytesToHex gives it. */
    public byte[] decrypt(String code) throws Exception {
        // Two hex characters make one byte, so "0aff" becomes {0x0a, (byte) 0xff}; a lone trailing
        // character is left out.
        byte[] data = new byte[code.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Radix 16 accepts either letter case; a non-hex pair throws NumberFormatException.
            data[i] = (byte) Integer.parseInt(code.substring(2 * i, 2 * i + 2), 16);
        }
        // Data that was not made with this key and IV usually fails the padding check here and
        // throws.
        return cipher(Cipher.DECRYPT_MODE).doFinal(data);
    }

    public static String bytesToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            // Masking with 0xff stops sign extension, so byte -1 prints as "ff", and %02x pads 10
            // to "0a".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
