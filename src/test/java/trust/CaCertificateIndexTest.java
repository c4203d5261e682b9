package trust;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;

public class CaCertificateIndexTest {
    @Test
    public void theIssuerIsTheCaWhoseKeyVerifiesTheCertificate() throws Exception {
        // Two CAs named "Lumax Test CA" with different keys, a leaf signed by the second, and a
        // leaf naming that CA but signed by a third key.
        X509Certificate[] certs;
        try (InputStream pem = getClass().getResourceAsStream("certificates.pem")) {
            certs = CertificateFactory.getInstance("X.509").generateCertificates(pem).toArray(new X509Certificate[0]);
        }
        CaCertificateIndex index = new CaCertificateIndex(certs[0], certs[1]);

        assertSame(certs[1], index.findIssuer(certs[2]));
        assertNull(index.findIssuer(certs[3]));
        assertNull(new CaCertificateIndex().findIssuer(certs[2]));
    }
}
