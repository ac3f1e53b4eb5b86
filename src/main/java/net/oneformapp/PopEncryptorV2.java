package net.oneformapp;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with AES-GCM under a key derived from a password (the PIN) by PBKDF2 with a random
 * salt. The output is salt | IV | ciphertext, so it can be decrypted anywhere with the same
 * password. A wrong password fails the GCM tag check with a GeneralSecurityException.
 */
public class PopEncryptorV2 {

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;
    private static final int ITERATIONS = 10000;
    private static final int KEY_BITS = 256;

    private final SecureRandom mRandom = new SecureRandom();
    private boolean mInit = false;
    private char[] mPassword;
    private byte[] mSalt;
    private SecretKey mKey;

    /**
     * Derives the key from password with a new salt. The password is copied.
     */
    public void init(char[] password) {
        mPassword = password.clone();
        mSalt = new byte[SALT_LENGTH];
        mRandom.nextBytes(mSalt);
        try {
            mKey = deriveKey(mPassword, mSalt);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        mInit = true;
    }

    public boolean isInit() {
        return mInit;
    }

    /**
     * Only sets the flag: while it is false, encrypt and decrypt refuse to work.
     */
    public void setInit(boolean init) {
        mInit = init;
    }

    public byte[] encrypt(byte[] plain) throws GeneralSecurityException {
        checkInit();
        byte[] iv = new byte[IV_LENGTH];
        mRandom.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, mKey, new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(plain);
        byte[] out = new byte[SALT_LENGTH + IV_LENGTH + encrypted.length];
        System.arraycopy(mSalt, 0, out, 0, SALT_LENGTH);
        System.arraycopy(iv, 0, out, SALT_LENGTH, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, SALT_LENGTH + IV_LENGTH, encrypted.length);
        return out;
    }

    public byte[] decrypt(byte[] data) throws GeneralSecurityException {
        checkInit();
        if (data == null || data.length < SALT_LENGTH + IV_LENGTH) {
            throw new GeneralSecurityException("Not data of PopEncryptorV2");
        }
        byte[] salt = Arrays.copyOfRange(data, 0, SALT_LENGTH);
        // Data written with another salt (before a restart, or on another device) needs its own key.
        SecretKey key = Arrays.equals(salt, mSalt) ? mKey : deriveKey(mPassword, salt);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, data, SALT_LENGTH, IV_LENGTH));
        return cipher.doFinal(data, SALT_LENGTH + IV_LENGTH, data.length - SALT_LENGTH - IV_LENGTH);
    }

    /**
     * The encrypted UTF-8 bytes of text, as Base64.
     */
    public String encryptString(String text) throws GeneralSecurityException {
        return Base64.encodeToString(encrypt(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decryptString(String base64) throws GeneralSecurityException {
        return new String(decrypt(Base64.decode(base64, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    private void checkInit() throws GeneralSecurityException {
        if (!mInit) {
            throw new GeneralSecurityException("PopEncryptorV2 is not initialised");
        }
    }

    private static SecretKey deriveKey(char[] password, byte[] salt) throws GeneralSecurityException {
        PBEKeySpec spec = new PBEKeySpec(password, salt, ITERATIONS, KEY_BITS);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
        spec.clearPassword();
        return new SecretKeySpec(key, "AES");
    }
}
