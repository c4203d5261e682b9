/*
 * Lists two AES cipher modes, each pairing an AlgorithmId with an int code: 1 for CBC with PKCS7
 * padding and 23 for GCM without padding.
 */
package crypto;

import ciphers.AlgorithmId;

public enum AesMode {
    AES_CBC_PKCS7Padding(new AlgorithmId(16), 1),
    AES_GCM_NoPadding(new AlgorithmId(17), 23);

    public final int code;
    public final AlgorithmId type;

    AesMode(AlgorithmId type, int code) {
        this.type = type;
        this.code = code;
    }
}
