/*
 * Decrypts with MCrypt and reads the bytes as UTF-8, so bad hex, a wrong length or bad padding all
 * reach the caller as one IOException that keeps the original cause.
 */
package dalnerix.dalnerix;

import java.io.IOException;

/**
 * Turns the server's hex-encoded AES values back into plain text.
 */
public class Decrypt_file {

    /** An answer that does not decrypt is a server error, like a failed request. */
    public String getDecrypted(String code) throws IOException {
        try {
            return new String(new MCrypt().decrypt(code), "UTF-8");
        } catch (Exception e) {
            throw new IOException("cannot decrypt the server's answer", e);
        }
    }
}
