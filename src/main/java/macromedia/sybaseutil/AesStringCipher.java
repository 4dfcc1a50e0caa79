/*
 * The key and IV are generated once per instance and kept only inside it, so text encrypted by one
 * instance can be decrypted only by that same instance.
 */
package macromedia.sybaseutil;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

// Keeps a string encrypted in memory: 128-bit AES in CBC mode with padding, under a random key
// of its own, the cipher text packed two bytes per char.
public class AesStringCipher implements UtilCipher
{
    private static String footprint = "$Revision$";

    private SecretKey secretKey;
    private IvParameterSpec ivSpec;

    public AesStringCipher() {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(128);
            secretKey = generator.generateKey();
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            ivSpec = new IvParameterSpec(iv);
        }
        catch (GeneralSecurityException e) {
            // A failure here is only logged; the key and IV stay null and the constructor still
            // returns.
            DebugLog.log(e.toString(), true);
        }
    }

    public char[] encryptToChars(String value) {
        if (value == null) {
            return null;
        }
        char[] chars = value.toCharArray();
        // Example: a 5-char string packs into 10 bytes, pads to 16 cipher bytes and comes back as
        // 8 chars.
        byte[] result = run(Cipher.ENCRYPT_MODE, ByteUtil.charsToBytes(chars, 0, chars.length));
        return toChars(result);
    }

    public String decryptChars(char[] value) {
        if (value == null) {
            return null;
        }
        char[] result = toChars(run(Cipher.DECRYPT_MODE, ByteUtil.charsToBytes(value, 0, value.length)));
        return result == null ? null : new String(result);
    }

    private byte[] run(int mode, byte[] input) {
        try {
            // A fresh Cipher is created on each call and initialized with the same key and IV
            // every time; any security failure is logged and reported as null.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, secretKey, ivSpec);
            return cipher.doFinal(input);
        }
        catch (GeneralSecurityException e) {
            DebugLog.log(e.toString(), true);
            return null;
        }
    }

    private static char[] toChars(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // There are half as many chars as bytes; the byte counts here are even, since AES output
        // is a multiple of 16 and decrypted text comes from two bytes per char.
        char[] chars = new char[bytes.length / 2];
        ByteUtil.copyBytesToChars(bytes, 0, chars, 0, bytes.length);
        return chars;
    }
}
