package net.oneformapp;

import android.content.Context;

import com.quatalor.FillrApplication;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.core.utilities.SchemaTranslation;

import net.oneformapp.preferences.AuthenticationStore_;
import net.oneformapp.schema.Element;
import net.oneformapp.schema.Schema;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The profile: values by path key (array values under their index, ContactDetails.Emails.Email[0];
 * a single selection under its own key, holding the chosen option's name). They are kept in a
 * private file as JSON encrypted by the process's PopEncryptorV2, which the PIN opens.
 */
public class ProfileStore {

    private static final String PROFILE_FILE_NAME = "fillr_profile.dat";

    protected final Context mContext;
    private final Map<String, String> mData = new TreeMap<String, String>();

    protected ProfileStore(Context context) {
        mContext = context;
    }

    /**
     * A null or empty value removes the path key.
     */
    public synchronized void setData(String pathKey, String value) {
        if (value == null || value.length() == 0) {
            mData.remove(pathKey);
        } else {
            mData.put(pathKey, value);
        }
    }

    public synchronized String getData(String pathKey) {
        return mData.get(pathKey);
    }

    /**
     * A copy of every value, by path key in key order.
     */
    public synchronized Map<String, String> getAllData() {
        return Collections.unmodifiableMap(new TreeMap<String, String>(mData));
    }

    /**
     * The encrypted profile as it is on disk (what sync uploads).
     */
    public File getProfileFile() {
        return new File(mContext.getFilesDir(), PROFILE_FILE_NAME);
    }

    /**
     * Writes the values, encrypted, to the profile file. False when the encryptor is not open.
     */
    public synchronized boolean store() {
        try {
            byte[] encrypted = PopEncryptorV2_.getInstance_(mContext)
                    .encrypt(new JSONObject(mData).toString().getBytes(StandardCharsets.UTF_8));
            OutputStream out = new FileOutputStream(getProfileFile());
            try {
                out.write(encrypted);
            } finally {
                out.close();
            }
            return true;
        } catch (GeneralSecurityException | IOException e) {
            ErrorReportHandler.reportException(e);
            return false;
        }
    }

    /**
     * Replaces the values with those of the profile file; no file is an empty profile. False,
     * leaving no values, when the file cannot be decrypted (a wrong PIN, or the encryptor is not
     * open).
     */
    public synchronized boolean load() {
        mData.clear();
        File file = getProfileFile();
        if (!file.exists()) {
            return true;
        }
        try {
            mData.putAll(readProfile(PopEncryptorV2_.getInstance_(mContext), Files.readAllBytes(file.toPath())));
            return true;
        } catch (GeneralSecurityException | IOException | JSONException e) {
            ErrorReportHandler.reportException(e);
            return false;
        }
    }

    /**
     * Opens the profile with pin: the process's encryptor takes it and the file is loaded. On a
     * wrong PIN the encryptor is cleared again, so nothing is stored under that PIN.
     */
    public boolean openProfile(char[] pin) {
        FillrApplication application = FillrApplication.getInstance();
        application.clearEncryptor();
        application.getPopEncryptor(mContext, pin);
        if (load()) {
            return true;
        }
        application.clearEncryptor();
        return false;
    }

    /**
     * Opens the profile with the PIN the SDK keeps itself (a generated PIN). False when it keeps
     * none or the profile does not open with it.
     */
    public boolean loadStoredPin() {
        char[] pin = AuthenticationStore_.getInstance_(mContext).getGeneratedPin();
        return pin != null && openProfile(pin);
    }

    /**
     * Stores the open profile under a PIN the user chose. From then on the SDK keeps no PIN: it
     * is asked for.
     */
    public boolean changePin(char[] pin) {
        FillrApplication application = FillrApplication.getInstance();
        application.clearEncryptor();
        application.getPopEncryptor(mContext, pin);
        if (!store()) {
            return false;
        }
        AuthenticationStore_.getInstance_(mContext).clearGeneratedPin();
        AppPreferenceStore preferences = new AppPreferenceStore(mContext);
        preferences.storePasscodePrefs(true);
        preferences.setUseGeneratedPin(false);
        preferences.setSDKCreatedDefaultPIN(false);
        return true;
    }

    /**
     * Replaces the values with those of a profile file encrypted under key (a synced profile) and
     * stores them under the open profile's PIN. False when key does not open it (nothing changes)
     * or they cannot be stored.
     */
    public synchronized boolean importProfile(byte[] encryptedProfile, char[] key) {
        PopEncryptorV2 importer = new PopEncryptorV2();
        importer.init(key);
        try {
            Map<String, String> imported = readProfile(importer, encryptedProfile);
            mData.clear();
            mData.putAll(imported);
        } catch (GeneralSecurityException | JSONException e) {
            ErrorReportHandler.reportException(e);
            return false;
        }
        return store();
    }

    private static Map<String, String> readProfile(PopEncryptorV2 encryptor, byte[] encrypted)
            throws GeneralSecurityException, JSONException {
        JSONObject json = new JSONObject(new String(encryptor.decrypt(encrypted), StandardCharsets.UTF_8));
        Map<String, String> data = new TreeMap<String, String>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, json.getString(key));
        }
        return data;
    }

    /**
     * How many of the schema's fields hold a value; an array field counts once however many
     * values it holds.
     */
    public synchronized int getProfileDataCount(Schema schema) {
        Set<String> filled = new HashSet<String>();
        for (String pathKey : mData.keySet()) {
            filled.add(SchemaTranslation.stripArraySuffix(pathKey));
        }
        int count = 0;
        for (Element field : schema.getFields()) {
            if (filled.contains(field.getPathKey())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The share of the schema's fields that hold a value, 0 to 100, rounded down.
     */
    public int getProfileCompletePercentage(Schema schema) {
        int total = schema.getTotalCountFields();
        return total == 0 ? 0 : getProfileDataCount(schema) * 100 / total;
    }
}
