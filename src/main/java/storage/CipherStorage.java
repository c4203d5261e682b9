/*
 * Keeps one AES key per subclass. The key is read from the options' preferences as Base64 under
 * getKeyMaterial(), or generated and saved there on first use. Subclasses pick the cipher, the IV
 * length and the parameter spec. encrypt puts a fresh random IV in front of the ciphertext and
 * decrypt reads that prefix back, so both depend on the same getIvLength().
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import config.StorageOptions;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with an AES key kept in the options' preferences under getKeyMaterial() as its name; the
 * key is made on first use. Each ciphertext starts with its own IV of getIvLength() bytes.
 */
public abstract class CipherStorage {
    private final SecretKey key;
    private final SecureRandom random = new SecureRandom();

    public CipherStorage(Context context, StorageOptions options) throws Exception {
        SharedPreferences preferences = context.getSharedPreferences(options.preferencesName, Context.MODE_PRIVATE);
        // getKeyMaterial() runs inside this constructor, before subclass fields are set, so it
        // must not depend on them.
        String stored = preferences.getString(getKeyMaterial(), null);
        if (stored != null) {
            key = new SecretKeySpec(Base64.decode(stored, Base64.DEFAULT), "AES");
        } else {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256);
            key = generator.generateKey();
            // commit writes synchronously, so the key is stored before anything is encrypted with
            // it.
            preferences.edit().putString(getKeyMaterial(), Base64.encodeToString(key.getEncoded(), Base64.DEFAULT)).commit();
        }
    }

    public abstract String getKeyMaterial();

    public abstract Cipher createCipher() throws GeneralSecurityException;

    public abstract int getIvLength();

    public abstract AlgorithmParameterSpec createParameterSpec(byte[] iv);

    public byte[] encrypt(byte[] input) throws GeneralSecurityException {
        byte[] iv = new byte[getIvLength()];
        random.nextBytes(iv);
        Cipher cipher = createCipher();
        cipher.init(Cipher.ENCRYPT_MODE, key, createParameterSpec(iv));
        byte[] body = cipher.doFinal(input);
        // copyOf pads the IV out to the full length and the body fills the tail. A 12-byte IV and
        // a 20-byte body give 32 bytes, IV first.
        byte[] output = Arrays.copyOf(iv, iv.length + body.length);
        System.arraycopy(body, 0, output, iv.length, body.length);
        return output;
    }

    public byte[] decrypt(byte[] input) throws GeneralSecurityException {
        int ivLength = getIvLength();
        Cipher cipher = createCipher();
        cipher.init(Cipher.DECRYPT_MODE, key, createParameterSpec(Arrays.copyOf(input, ivLength)));
        // The ciphertext starts right after the IV and runs to the end of the input.
        return cipher.doFinal(input, ivLength, input.length - ivLength);
    }
}
