/*
 * Robolectric tests of the encrypted profile store, the PopEncryptorV2 held by FillrApplication
 * and schema-based completeness. Each test starts from FillrApplication.init, which on a fresh
 * install generates a PIN, stores it in encrypted form, creates the profile file and initialises
 * the encryptor. ProfileStore_ and FillrApplication hold shared state, so clearEncryptor followed
 * by init stands in for a later start of the app. The PIN tests check that data is stored, loaded
 * and imported only under the PIN the profile was opened with.
 */
package net.oneformapp;

import android.content.Context;

import com.quatalor.FillrApplication;
import com.quatalor.browsersdk.FillrAuthenticationStore;
import com.quatalor.core.utilities.AppPreferenceStore;

import net.oneformapp.preferences.AuthenticationStore_;
import net.oneformapp.schema.Schema_;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ProfileStoreTest {

    private Context context;
    private ProfileStore profile;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // init must run before the profile is fetched, so the PIN and encryptor exist when the
        // tests use it.
        FillrApplication.getInstance().init(context);
        profile = ProfileStore_.getInstance_(context);
    }

    @Test
    public void initOnFreshInstallKeepsGeneratedPinAndOpensEncryptedProfile() throws Exception {
        AppPreferenceStore preferences = new AppPreferenceStore(context);
        // A fresh install has a PIN that is both generated and the default.
        assertTrue(preferences.hasPinSetup() && preferences.isGeneratedPin() && preferences.isDefaultPin());
        String kept = AuthenticationStore_.getInstance_(context).getEncrptedPin();
        char[] pin = AuthenticationStore_.getInstance_(context).getGeneratedPin();
        assertTrue(new String(pin).matches("\\d{4}"));
        // The stored form of the PIN does not contain its four digits as plain text.
        assertFalse(kept.contains(new String(pin)));
        assertFalse(FillrAuthenticationStore.isPinModalShown(context));
        assertTrue(profile.getProfileFile().exists());
        assertTrue(PopEncryptorV2_.getInstance_(context).isInit());

        // A later start keeps that PIN and opens the profile with it.
        profile.setData("PersonalDetails.FirstName", "Zebedee");
        profile.store();
        // Clearing the encryptor and calling init again acts like a restart; init must reopen the
        // profile with the kept PIN for the data to read back.
        FillrApplication.getInstance().clearEncryptor();
        FillrApplication.getInstance().init(context);
        assertEquals(kept, AuthenticationStore_.getInstance_(context).getEncrptedPin());
        assertEquals("Zebedee", profile.getData("PersonalDetails.FirstName"));
    }

    @Test
    public void storedDataIsReadBackEncryptedOnDisk() throws Exception {
        profile.setData("PersonalDetails.FirstName", "Zebedee");
        profile.setData("ContactDetails.Emails.Email[1]", "zeb@example.com");
        assertTrue(profile.store());
        // ISO-8859-1 maps every byte to one char, so any plain text in the file would show up in
        // the string.
        String onDisk = new String(Files.readAllBytes(profile.getProfileFile().toPath()), StandardCharsets.ISO_8859_1);
        assertFalse(onDisk.contains("Zebedee") || onDisk.contains("zeb@example") || onDisk.contains("FirstName"));

        // Only the in-memory value changes; load() replaces it with what was stored.
        profile.setData("PersonalDetails.FirstName", "Other");
        assertTrue(profile.load());
        assertEquals("Zebedee", profile.getData("PersonalDetails.FirstName"));
        assertEquals("zeb@example.com", profile.getData("ContactDetails.Emails.Email[1]"));
    }

    @Test
    public void wrongPinCannotReadProfile() throws Exception {
        profile.setData("PersonalDetails.LastName", "Smith");
        // Setting a chosen PIN drops the stored generated one and marks the PIN modal as shown.
        assertTrue(profile.changePin("1234".toCharArray()));
        assertNull(AuthenticationStore_.getInstance_(context).getEncrptedPin());
        assertTrue(FillrAuthenticationStore.isPinModalShown(context));

        // A wrong PIN fails and leaves no data readable; store(), loadStoredPin() and
        // importProfile() also refuse under it.
        assertFalse(profile.openProfile("9999".toCharArray()));
        assertNull(profile.getData("PersonalDetails.LastName"));
        assertFalse("nothing is stored under a wrong PIN", profile.store());
        assertFalse(profile.loadStoredPin());
        byte[] file = Files.readAllBytes(profile.getProfileFile().toPath());
        assertFalse(profile.importProfile(file, "9999".toCharArray()));

        assertTrue(profile.openProfile("1234".toCharArray()));
        assertEquals("Smith", profile.getData("PersonalDetails.LastName"));
        profile.setData("PersonalDetails.LastName", "Jones");
        // Importing with the right PIN replaces the in-memory "Jones" with the file's "Smith".
        assertTrue(profile.importProfile(file, "1234".toCharArray()));
        assertEquals("Smith", profile.getData("PersonalDetails.LastName"));
    }

    @Test
    public void completenessFollowsTheData() {
        Schema_ schema = Schema_.getInstance_(context);
        int total = schema.getTotalCountFields();
        // A single selection is one field; its options are not fields.
        assertEquals(schema.getFields().size(), total);
        assertTrue(schema.getFields().contains(schema.getElement("PersonalDetails.Honorific")));
        assertFalse(schema.getFields().contains(schema.getElement("PersonalDetails.Honorific.Mr")));
        // An empty profile counts 0.
        assertEquals(0, profile.getProfileDataCount(schema));
        profile.setData("PersonalDetails.Honorific", "Mr");
        profile.setData("ContactDetails.Emails.Email[0]", "a@example.com");
        profile.setData("ContactDetails.Emails.Email[1]", "b@example.com");
        profile.setData("AddressDetails.PostalAddress[0].Suburb", "Ultimo");
        profile.setData("Unknown.Path", "x");
        // Honorific, both emails and the suburb count as 3, so the two Email values count as one
        // field, and the unknown path counts as none.
        assertEquals(3, profile.getProfileDataCount(schema));
        // Integer division: with, say, 150 schema fields, 300 / 150 gives 2 percent.
        assertEquals(300 / total, profile.getProfileCompletePercentage(schema));
        // An empty value counts as missing, so the count drops to 2.
        profile.setData("AddressDetails.PostalAddress[0].Suburb", "");
        assertEquals(2, profile.getProfileDataCount(schema));
        assertEquals(200 / total, profile.getProfileCompletePercentage(schema));
    }

    @Test
    public void popEncryptorKeepsFirstPasswordUntilCleared() throws Exception {
        FillrApplication application = FillrApplication.getInstance();
        application.clearEncryptor();
        PopEncryptorV2 first = application.getPopEncryptor(context, "1111".toCharArray());
        // Once an encryptor exists, a different password is ignored and the same instance is
        // returned.
        assertSame(first, application.getPopEncryptor(context, "2222".toCharArray()));
        byte[] data = first.encrypt("secret".getBytes(StandardCharsets.UTF_8));
        assertEquals("secret", new String(withPassword("1111").decrypt(data), StandardCharsets.UTF_8));
        try {
            // The wrong password makes decryption throw GeneralSecurityException rather than
            // return garbage.
            withPassword("2222").decrypt(data);
            fail("decrypted with the wrong password");
        } catch (GeneralSecurityException expected) {
        }

        application.clearEncryptor();
        try {
            // After clearEncryptor the old instance cannot encrypt anymore.
            first.encrypt(new byte[1]);
            fail("encrypted while cleared");
        } catch (GeneralSecurityException expected) {
        }
        // Only after clearing does a new password take effect.
        String text = application.getPopEncryptor(context, "2222".toCharArray()).encryptString("again");
        assertEquals("again", withPassword("2222").decryptString(text));
    }

    /**
     * Builds a standalone encryptor outside FillrApplication, so it can check data independently
     * of the held instance.
     */
    private static PopEncryptorV2 withPassword(String password) {
        PopEncryptorV2 encryptor = new PopEncryptorV2();
        encryptor.init(password.toCharArray());
        return encryptor;
    }
}
