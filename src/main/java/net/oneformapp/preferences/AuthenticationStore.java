package net.oneformapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.quatalor.core.ErrorReportHandler;

import net.oneformapp.PopEncryptorV2;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

/**
 * Keeps the PIN while the SDK holds it itself (a generated PIN, so the user is never asked). It is
 * kept encrypted, under a random secret of this install, in a private preferences file. A PIN the
 * user chose is not kept: it opens the profile or it does not.
 */
public class AuthenticationStore {

    private static final String PREFERENCES_NAME = "com.quatalor.authentication";
    private static final String KEY_ENCRYPTED_PIN = "encrypted_pin";
    private static final String KEY_INSTALL_SECRET = "install_secret";

    private final SharedPreferences mPreferences;

    protected AuthenticationStore(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The kept PIN in its encrypted form; null when the SDK keeps no PIN.
     */
    public String getEncrptedPin() {
        return mPreferences.getString(KEY_ENCRYPTED_PIN, null);
    }

    public void storeGeneratedPin(String pin) {
        try {
            mPreferences.edit().putString(KEY_ENCRYPTED_PIN, secretEncryptor().encryptString(pin)).commit();
        } catch (GeneralSecurityException e) {
            ErrorReportHandler.reportException(e);
        }
    }

    /**
     * The kept PIN; null when there is none (or it cannot be read).
     */
    public char[] getGeneratedPin() {
        String encryptedPin = getEncrptedPin();
        if (encryptedPin == null) {
            return null;
        }
        try {
            return secretEncryptor().decryptString(encryptedPin).toCharArray();
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            ErrorReportHandler.reportException(e);
            return null;
        }
    }

    /**
     * Forgets the kept PIN, once the user has chosen a PIN of their own.
     */
    public void clearGeneratedPin() {
        mPreferences.edit().remove(KEY_ENCRYPTED_PIN).commit();
    }

    private PopEncryptorV2 secretEncryptor() {
        String secret = mPreferences.getString(KEY_INSTALL_SECRET, null);
        if (secret == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            secret = Base64.encodeToString(bytes, Base64.NO_WRAP);
            mPreferences.edit().putString(KEY_INSTALL_SECRET, secret).commit();
        }
        PopEncryptorV2 encryptor = new PopEncryptorV2();
        encryptor.init(secret.toCharArray());
        return encryptor;
    }
}
