/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, passing the ciphertext
 * around as unwrapped Base64 text. Both directions derive the same key and IV, so text from
 * encrypt decrypts back to the same string when both ends use the same default charset.
 */
package app.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtils {
    public static byte[] key = {'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'};
    /**
     * Failures inside decryptRaw are caught there and come back as null. The empty string is
     * returned only if decryptRaw itself throws.
     */
    public static String decrypt(String value) {
        try {
            return decryptRaw(value);
        } catch ( Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * 解密
     *
     * @param content 解密内容
     * @return 解密内容
     * @throws Exception
     */
    private static String decryptRaw(String content) throws Exception {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The MD5 digest of the key bytes is always 16 bytes, which makes the SecretKeySpec an
            // AES-128 key whatever the length of key.
            byte[] thedigest = md.digest(key);
            SecretKeySpec skeySpec = new SecretKeySpec(thedigest, "AES");

            // These 16 IV bytes must match the ones in encryptRaw byte for byte, or the first
            // decrypted block comes out garbled.
            byte[] ivp = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
            IvParameterSpec iv = new IvParameterSpec(ivp);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

            byte[] encrypted = Base64.decode(content, Base64.NO_WRAP);
            try {
                // A wrong key or corrupted text usually shows up here as a padding error, which is
                // caught and turned into null.
                byte[] original = cipher.doFinal(encrypted, 0, encrypted.length);
                return new String(original);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String value) {
        try {
            return encryptRaw(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }
    /**
     * 加密
     *
     * @param content 需要加密的内容
     */
    private static String encryptRaw(String content) throws Exception {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] thedigest = md.digest(key);
            SecretKeySpec skeySpec = new SecretKeySpec(thedigest, "AES");
            byte[] ivp = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15};
            IvParameterSpec iv = new IvParameterSpec(ivp);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            // Bytes come from the platform default charset, matching new String(...) in
            // decryptRaw.
            byte[] encrypted = cipher.doFinal(content.getBytes(), 0, content.getBytes().length);
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
