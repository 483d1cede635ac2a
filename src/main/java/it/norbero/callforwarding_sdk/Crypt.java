/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode with PKCS5 padding under one fixed key.
 * Each encrypt draws a fresh random 16-byte IV and puts it before the ciphertext, and decrypt
 * splits that prefix off again, so decrypt undoes encrypt. Decrypt appends its result to the
 * caller's StringBuilder instead of returning it.
 */
package it.norbero.callforwarding_sdk;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cipher of the CFWBC configuration protocol: AES/CBC with the key shared by the SDK and the devices,
 * the random IV in front of the encrypted bytes.
 */
public class Crypt {

    private static final SecretKeySpec KEY = new SecretKeySpec("UCF-CFWBC-Config".getBytes(StandardCharsets.UTF_8), "AES");
    private static final int IV_LENGTH = 16;

    /**
     * Output is the IV followed by the ciphertext. For example, a 5-byte string pads to one
     * 16-byte block, so the output is 16 + 16 = 32 bytes.
     */
    public static byte[] encrypt(String plain) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        byte[] enc = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // copyOf grows the IV array to the full length, keeping the IV in bytes 0–15, and
        // arraycopy fills the rest with the ciphertext.
        byte[] out = Arrays.copyOf(iv, IV_LENGTH + enc.length);
        System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
        return out;
    }

    /**
     * Expects encrypt's layout, with the IV in the first 16 bytes. The remainder must be whole
     * 16-byte blocks with valid padding, or doFinal throws. Text is appended, so anything already
     * in the builder stays in front.
     */
    public static void decrypt(byte[] data, StringBuilder plain) throws GeneralSecurityException {
        byte[] dec = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH)).doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        plain.append(new String(dec, StandardCharsets.UTF_8));
    }

    /**
     * Builds a new Cipher on each call, so no cipher state is shared between calls.
     */
    private static Cipher cipher(int mode, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, KEY, new IvParameterSpec(iv));
        return cipher;
    }
}
