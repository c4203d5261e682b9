/*
 * Finds the issuer of a certificate among a fixed set of CA certificates. The constructor groups
 * the CAs by subject name in a map of insertion-ordered sets. findIssuer looks up the set whose
 * subject equals the certificate's issuer name and returns the first member whose public key
 * verifies the certificate's signature, or null if none does. Equality and hashing compare only
 * that map.
 */
package trust;

import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import kotlin.jvm.internal.Intrinsics;

public final class CaCertificateIndex implements IssuerFinder {
    /**
     * Maps each subject X500Principal to the set of CA certificates with that subject; both the
     * keys and the sets keep insertion order.
     */
    public final LinkedHashMap certsByIssuer;

    public CaCertificateIndex(X509Certificate... caCerts) {
        Intrinsics.checkNotNullParameter(caCerts, "caCerts");
        LinkedHashMap map = new LinkedHashMap();
        int length = caCerts.length;
        for (int i = 0; i < length; i++) {
            X509Certificate caCert = caCerts[i];
            X500Principal subjectX500Principal = caCert.getSubjectX500Principal();
            Intrinsics.checkNotNullExpressionValue(subjectX500Principal, "caCert.subjectX500Principal");
            // Two CAs with the same subject but different keys both go into one set, while adding
            // an equal certificate twice keeps a single copy.
            Object certs = map.get(subjectX500Principal);
            if (certs == null) {
                certs = new LinkedHashSet();
                map.put(subjectX500Principal, certs);
            }
            ((Set) certs).add(caCert);
        }
        this.certsByIssuer = map;
    }

    @Override // trust.IssuerFinder
    public final X509Certificate findIssuer(X509Certificate cert) {
        Object next;
        Set set = (Set) this.certsByIssuer.get(cert.getIssuerX500Principal());
        // No CA has the certificate's issuer as its subject, so there is no candidate to try.
        if (set == null) {
            return null;
        }
        Iterator it = set.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            X509Certificate candidate = (X509Certificate) next;
            // A candidate whose key fails verification throws and is skipped; if every candidate
            // fails, next ends as null and null is returned.
            try {
                cert.verify(candidate.getPublicKey());
                break;
            } catch (Exception ignored) {
            }
        }
        return (X509Certificate) next;
    }

    @Override
    public final boolean equals(Object other) {
        return other == this || (other instanceof CaCertificateIndex) && Intrinsics.areEqual(((CaCertificateIndex) other).certsByIssuer, this.certsByIssuer);
    }

    @Override
    public final int hashCode() {
        return this.certsByIssuer.hashCode();
    }
}
