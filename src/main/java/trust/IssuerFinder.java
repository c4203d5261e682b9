/*
 * A single-method contract, implemented by CaCertificateIndex, that returns the issuing
 * certificate of a given certificate, or null.
 */
package trust;

import java.security.cert.X509Certificate;

public interface IssuerFinder {
    X509Certificate findIssuer(X509Certificate cert);
}
