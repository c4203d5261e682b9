/*
 * Lists two RSA padding schemes, each pairing an AlgorithmId with an int code: 1 for PKCS1 and 23
 * for OAEP with SHA-256 and MGF1.
 */
package crypto;

import ciphers.AlgorithmId;

public enum RsaPadding {
    RSA_ECB_PKCS1Padding(new AlgorithmId(14), 1),
    RSA_ECB_OAEPwithSHA_256andMGF1Padding(new AlgorithmId(15), 23);

    public final int code;
    public final AlgorithmId type;

    RsaPadding(AlgorithmId type, int code) {
        this.type = type;
        this.code = code;
    }
}
