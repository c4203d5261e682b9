/*
 * Configures the CipherStorage base class for AES in GCM mode without padding. It supplies the
 * cipher, a 12-byte IV length, and a GCM parameter spec built from the IV that the base class
 * passes in. The constructor only hands the context and options on to the base class.
 */
package crypto;

import android.content.Context;

import config.StorageOptions;

import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;

import storage.CipherStorage;

public final class AesGcmSecureStorage extends CipherStorage {
    @Override // storage.CipherStorage
    public final String getKeyMaterial() {
        return "VGhpcyBpcyB0aGUga2V5IGZvcihBIHNlY3XyZZBzdG9yYWdlIEFFUyBLZXkK";
    }

    @Override // storage.CipherStorage
    public final Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
        return Cipher.getInstance("AES/GCM/NoPadding");
    }

    @Override // storage.CipherStorage
    public final int getIvLength() {
        return 12;
    }

    @Override // storage.CipherStorage
    public final AlgorithmParameterSpec createParameterSpec(byte[] iv) {
        // 128 is the authentication tag length in bits, which gives a 16-byte tag.
        return new GCMParameterSpec(128, iv);
    }

    public AesGcmSecureStorage(Context context, StorageOptions options) throws Exception {
        super(context, options);
    }
}
