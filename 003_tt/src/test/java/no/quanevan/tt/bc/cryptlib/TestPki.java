package no.quanevan.tt.bc.cryptlib;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import no.quanevan.tt.bc.cryptlib.util.KeyPairUtil;
import no.quanevan.tt.bc.cryptlib.x509.X509Builder;

import org.bouncycastle.asn1.x500.X500Name;

/**
 * Shared test keys and certificates: a self-issued CA and a leaf it issued.
 */
final class TestPki {
	static final String CA_DN = "CN=Test CA,O=CA Org,C=NO";
	static final String LEAF_DN = "CN=Test Leaf,OU=Unit,O=Leaf Org,C=DK,SERIALNUMBER=CVR:12345678-RID:98765";

	static final KeyPair CA_KEYS = newKeys();
	static final KeyPair LEAF_KEYS = newKeys();
	static final X509Certificate CA = issue(CA_DN, CA_KEYS, CA_DN, CA_KEYS, 1);
	static final X509Certificate LEAF = issue(LEAF_DN, LEAF_KEYS, CA_DN, CA_KEYS, 2);

	private TestPki() {
	}

	static KeyPair newKeys() {
		try {
			return KeyPairUtil.generateKeypair(2048, "RSA");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static X509Certificate issue(String subjectDn, KeyPair subjectKeys, String issuerDn, KeyPair issuerKeys, long serial) {
		long now = System.currentTimeMillis();
		try {
			return new X509Builder().setSubjectDN(new X500Name(subjectDn)).setIssuerDN(new X500Name(issuerDn))
					.setSubjectKeypair(subjectKeys).setIssuerKeypair(issuerKeys).setSerialNumber(BigInteger.valueOf(serial))
					.setValidityDates(new Date(now - 3600000L), new Date(now + 86400000L)).build();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
