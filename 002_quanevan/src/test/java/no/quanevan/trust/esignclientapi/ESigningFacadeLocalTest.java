/*
 * Tests the facade's steps up to the network, where no service ever answers: building it from a
 * factory and a TEST merchant context, the null check, the namespace and schema check, signing,
 * loading the keystore, parsing PKI text and formatting the error message. Every insertOrder case
 * goes through insertOrderFails, which requires the INSERTORDER_FAILED error. Each refusal tested
 * therefore surfaces as that one error, told apart only by the reason inside its message.
 */
package no.quanevan.trust.esignclientapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.ServerSocket;
import java.util.ArrayList;

import javax.xml.crypto.dsig.XMLSignature;

import no.quanevan.trust.esignclientapi.ds.XMLSigner;
import no.quanevan.trust.esignclientapi.exception.ESignClientException;
import no.quanevan.trust.esignclientapi.impl.ESigningFacade;
import no.quanevan.trust.esignclientapi.impl.ESigningFactory;
import no.quanevan.trust.esignclientapi.impl.MerchantContext;
import no.quanevan.trust.esignclientapi.p12.KSException;
import no.quanevan.trust.esignclientapi.p12.PKCS12Keystore;
import no.quanevan.trust.esignclientapi.statics.ESignError;
import no.quanevan.trust.esignclientapi.statics.Environment;
import no.quanevan.trust.esignclientapi.util.String2Document;
import no.quanevan.tt.trustsign.tsm.xml.messages.InsertOrderRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.BankID;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.BankIDNOApp;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The facade's own steps before the network: factory, keystore, null check, namespace and schema
 * check, signing.
 */
public class ESigningFacadeLocalTest {
	/**
	 * Loaded once for the class and shared by every facade and signer that the tests build.
	 */
	private static PKCS12Keystore keystore;

	@BeforeClass
	public static void loadKeystore() throws Exception {
		keystore = new PKCS12Keystore(TestKeys.pkcs12(), TestKeys.PASSWORD, true);
	}

	/**
	 * A null url keeps whatever URL the TEST environment's configuration already holds.
	 */
	private static ESigningFacade facade(String url) throws Exception {
		MerchantContext ctx = new MerchantContext(Environment.TEST, keystore);
		if (null != url)
			ctx.getDhcConfig().setUrl(url);
		ESigningFactory factory = new ESigningFactory();
		factory.registerMerchantContext(ctx);
		return factory.getESigningFacade();
	}

	/**
	 * Returns the exception so callers can check its message. The fail call runs only if
	 * insertOrder returns normally, and because fail throws, the final return null is never
	 * reached.
	 */
	private static ESignClientException insertOrderFails(ESigningFacade facade, InsertOrderRequest request) {
		try {
			facade.insertOrder(request);
		} catch (ESignClientException e) {
			assertEquals(ESignError.ESIGNFACADE_INSERTORDER_FAILED, e.getESignError());
			return e;
		}
		fail("insertOrder should have failed");
		return null;
	}

	@Test
	public void insertOrderIsVerifiedAndSignedThenFailsOnAClosedPort() throws Exception {
		int port;
		// Binding to port 0 gets a free port from the system. Closing the socket at once leaves a
		// port with nothing listening, so the connection is refused.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		ESignClientException e = insertOrderFails(facade("http://127.0.0.1:" + port + "/"), new InsertOrderRequest());
		// Failing only at the communication step shows that the empty request already passed
		// verification and signing.
		assertTrue(e.getMessage(), e.getMessage().startsWith(
				"ESigningFacade.insertOrder failed. Reason: (An unexpected error occured communicating with the ESign infrastructure: "));
	}

	@Test
	public void requestThatFailsTheXmlCheckIsRefusedBeforeSigning() throws Exception {
		InsertOrderRequest unknownNs = new InsertOrderRequest();
		// An unknown namespace is refused during the XML check, with a reason saying it is not
		// supported.
		unknownNs.setNamespace("http://www.example.org/unknown/tsm#");
		String msg = insertOrderFails(facade(null), unknownNs).getMessage();
		assertTrue(msg, msg.contains("Failed to verify InsertOrderRequest xml representation") && msg.contains("is not supported"));

		// The subclass appends a second InsertOrder under the document's first child. The
		// namespace still passes, but schema validation rejects the extra element with a
		// cvc-complex-type error.
		InsertOrderRequest twoChildren = new InsertOrderRequest() {
			private static final long serialVersionUID = 1L;

			@Override
			public Document toXML() {
				Document doc = super.toXML();
				doc.getFirstChild().appendChild(doc.createElement("InsertOrder"));
				return doc;
			}
		};
		msg = insertOrderFails(facade(null), twoChildren).getMessage();
		assertTrue(msg, msg.contains("Failed to verify InsertOrderRequest xml representation") && msg.contains("cvc-complex-type"));
	}

	@Test
	public void signerWrapsTheRootElementInAnRsaSha256Signature() throws Exception {
		// The leading comment is the document's first node, so the Object holding TrustSignMessage
		// shows that the signer wraps the root element rather than the first node.
		String signed = new XMLSigner(keystore).signXML("<!-- request --><TrustSignMessage><InsertOrder/></TrustSignMessage>");
		Document doc = new String2Document().createDocumentFromString(signed);
		Element method = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureMethod").item(0);
		// The signature method must be RSA with SHA-256.
		assertEquals("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", method.getAttribute("Algorithm"));
		Element object = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Object").item(0);
		assertEquals("TrustSignMessage", object.getFirstChild().getNodeName());
	}

	@Test
	public void emptyCertificatePolicyIsReadAsEmptyText() throws Exception {
		// The same element is given to two PKI classes. An empty CertificatePolicy must produce an
		// empty string rather than be skipped, so that index 0 exists.
		Element pki = new String2Document().createDocumentFromString("<BankID><CertificatePolicy/></BankID>").getDocumentElement();
		assertEquals("", new BankID(pki).getCertificatePolicies().get(0));
		assertEquals("", new BankIDNOApp(pki).getCertificatePolicies().get(0));
	}

	@Test
	public void errorMessageCarriesItsReasonInPlaceOfTheMarker() throws Exception {
		// A null request is refused with code 2000 and a fixed reason text.
		ESignClientException e = insertOrderFails(facade(null), null);
		assertEquals(2000, e.getErrorCode());
		assertEquals("ESigningFacade.insertOrder failed. Reason: (Input InsertOrderRequest cannot be null)", e.getMessage());

		ArrayList<String> reason = new ArrayList<String>();
		// The reason contains $1, %1 and a trailing backslash, which are special in regex
		// replacement and in format strings. The assertion requires them to be copied literally
		// where the marker stood.
		reason.add("cost $1 at 100%1 \\");
		assertEquals("ESigningFacade.cancelOrder failed. Reason: (cost $1 at 100%1 \\)",
				new ESignClientException(ESignError.ESIGNFACADE_CANCELORDER_FAILED, reason).getMessage());
	}

	@Test
	public void keystoreLoadsKeyAndChainAndRefusesAWrongPassword() throws Exception {
		// The chain holds two certificates, the merchant's leaf and the CA root, which the two
		// getters below return.
		assertEquals(2, keystore.getCertificateChain().length);
		assertTrue(keystore.getLeafCertificate().getSubjectX500Principal().getName().contains("CN=Test Merchant"));
		assertTrue(keystore.getRootCertificate().getSubjectX500Principal().getName().contains("CN=Test CA"));
		// A wrong password must make the constructor throw KSException.
		try {
			new PKCS12Keystore(TestKeys.pkcs12(), "wrong", true);
			fail("a wrong password should be refused");
		} catch (KSException expected) {
		}
	}

	@Test
	public void factoryRefusesAnIncompleteContextAndAFacadeBeforeRegistration() throws Exception {
		// A factory with no context registered refuses to build a facade, with code 1001.
		ESigningFactory factory = new ESigningFactory();
		try {
			factory.getESigningFacade();
			fail("no context is registered");
		} catch (ESignClientException e) {
			assertEquals(1001, e.getErrorCode());
		}
		// A null context, one with no environment and one with no keystore are each refused at
		// registration with code 1000. Because nothing gets registered, one factory serves all
		// three cases.
		MerchantContext[] incomplete = { null, new MerchantContext(null, keystore), new MerchantContext(Environment.TEST, null) };
		for (MerchantContext ctx : incomplete) {
			try {
				factory.registerMerchantContext(ctx);
				fail("an incomplete context was registered");
			} catch (ESignClientException e) {
				assertEquals(1000, e.getErrorCode());
			}
		}
	}
}
