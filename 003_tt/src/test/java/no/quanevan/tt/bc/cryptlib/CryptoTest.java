/*
 * Tests the crypto and utility helpers. The Bouncy Castle provider is registered once before any
 * test runs. Round trips check that decrypt and unwrap undo encrypt and wrap, using a 3DES key and
 * the shared leaf RSA pair for wrapping. A known digest and both directions of the OID lookup
 * check hashing. Fixed instants written in different zones check date parsing.
 */
package no.quanevan.tt.bc.cryptlib;

import static no.quanevan.tt.bc.cryptlib.TestPki.LEAF_KEYS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

import javax.crypto.SecretKey;

import no.quanevan.tt.bc.cryptlib.crypto.Crypto;
import no.quanevan.tt.bc.cryptlib.util.BCCryptoLoader;
import no.quanevan.tt.bc.cryptlib.util.CLByteArray;
import no.quanevan.tt.bc.cryptlib.util.DateUtil;
import no.quanevan.tt.bc.cryptlib.util.HashUtil;
import no.quanevan.tt.bc.cryptlib.util.OIDLookup;

import org.bouncycastle.util.encoders.Hex;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 3DES encryption, key wrapping, hashing and digest OID lookup; the byte array and date helpers.
 */
public class CryptoTest {
	private static final byte[] DATA = "secret message".getBytes(StandardCharsets.UTF_8);

	/**
	 * Runs once before every test in the class, so the provider is in place for all of them.
	 */
	@BeforeClass
	public static void registerBC() {
		BCCryptoLoader.registerBCProvider();
	}

	@Test
	public void tripleDesRoundTrip() throws Exception {
		SecretKey sk = Crypto.generateTrippelDESKey();
		assertArrayEquals(DATA, Crypto.decrypt(sk, Crypto.encrypt(sk, DATA)));

		// The same length, 16, must be passed to decryptAndRemoveRandomPadding so it strips
		// exactly what was appended.
		byte[] padded1 = Crypto.encryptAppendingSecureRandom(sk, DATA, 16);
		byte[] padded2 = Crypto.encryptAppendingSecureRandom(sk, DATA, 16);
		// Two encryptions of the same data under the same key differ, which shows that fresh
		// random bytes are added on each call.
		assertFalse(Arrays.equals(padded1, padded2));
		assertArrayEquals(DATA, Crypto.decryptAndRemoveRandomPadding(sk, padded1, 16));
	}

	@Test
	public void wrapsAndUnwrapsKey() throws Exception {
		SecretKey sk = Crypto.generateTrippelDESKey();
		// The key is wrapped under the leaf public key and unwrapped with the matching private
		// key; the raw encoded key bytes must come back unchanged.
		byte[] wrapped = Crypto.wrapKey(sk, LEAF_KEYS.getPublic());
		assertArrayEquals(sk.getEncoded(), Crypto.unWrapTrippelDESKey(wrapped, LEAF_KEYS.getPrivate()).getEncoded());
	}

	@Test
	public void hashesAndLooksUpDigestOids() throws Exception {
		// The expected value is the lowercase hex SHA-256 digest of the three ASCII bytes "abc".
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				Hex.toHexString(HashUtil.hash("abc".getBytes(StandardCharsets.US_ASCII), "SHA-256")));
		// The lower-case "sha-256" still resolves to the constant, so the lookup by name ignores
		// case.
		assertEquals(OIDLookup.OID_DIGEST_SHA256, OIDLookup.getOidByDigestName("sha-256"));
		// The reverse lookup returns the upper-case name "SHA-256" for this OID.
		assertEquals("SHA-256", OIDLookup.getDigestNameByOid("2.16.840.1.101.3.4.2.1"));
	}

	@Test
	public void equalByteArraysFindEachOtherInAHashSet() {
		// The clone is a distinct array with equal content, so the set finds it only if
		// CLByteArray's equals and hashCode compare content.
		assertTrue(new HashSet<CLByteArray>(Collections.singleton(new CLByteArray(DATA))).contains(new CLByteArray(DATA.clone())));
	}

	@Test
	public void dateTakesItsZoneFromZuluOrAnOffset() {
		long utc = 1064486981000L; // 2003-09-25T10:49:41Z
		assertEquals(new Date(utc), DateUtil.toDate("2003-09-25T10:49:41Z"));
		// 11:49:41 at +01:00 is 10:49:41 UTC, and 05:49:41 at -05:00 below is also 10:49:41 UTC,
		// so all three strings name one instant.
		assertEquals(new Date(utc), DateUtil.toDate("2003-09-25T11:49:41+01:00"));
		assertEquals(new Date(utc), DateUtil.toDate("2003-09-25T05:49:41-05:00"));
	}
}
