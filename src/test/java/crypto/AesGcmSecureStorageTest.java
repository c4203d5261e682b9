/*
 * Checks that AesGcmSecureStorage output opens with a second instance on the same context and
 * options. It also checks that each sealed blob is a 12-byte IV, the ciphertext and a 16-byte tag,
 * that IVs differ per call, and that a changed byte fails authentication.
 */
package crypto;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import config.StorageOptions;

import java.util.Arrays;

import javax.crypto.AEADBadTagException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AesGcmSecureStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Same name as the preferences file the first test inspects.
     */
    private final StorageOptions options = new StorageOptions("secure_storage");

    @Test
    public void aSecondInstanceDecryptsWhatTheFirstEncrypted() throws Exception {
        byte[] secret = "session-token".getBytes(UTF_8);
        AesGcmSecureStorage first = new AesGcmSecureStorage(context, options);
        byte[] sealed = first.encrypt(secret);

        assertTrue(context.getSharedPreferences("secure_storage", Context.MODE_PRIVATE).contains(first.getKeyMaterial()));
        // With the 13-byte secret, 12 + 13 + 16 gives 41 bytes.
        assertEquals(12 + secret.length + 16, sealed.length);
        assertArrayEquals(secret, new AesGcmSecureStorage(context, options).decrypt(sealed));
    }

    @Test
    public void eachEncryptionHasItsOwnIvAndTamperedDataFails() throws Exception {
        AesGcmSecureStorage storage = new AesGcmSecureStorage(context, options);
        byte[] secret = "session-token".getBytes(UTF_8);
        byte[] first = storage.encrypt(secret);
        byte[] second = storage.encrypt(secret);
        // The first 12 bytes are the IV; two encryptions of the same secret must not share it.
        assertFalse(Arrays.equals(Arrays.copyOf(first, 12), Arrays.copyOf(second, 12)));

        // Flipping one bit of the last byte, which falls in the tag, must make decryption throw
        // rather than return altered data.
        first[first.length - 1] ^= 1;
        assertThrows(AEADBadTagException.class, () -> storage.decrypt(first));
    }
}
