/*
 * Runs every facade operation over HTTP against an ESignServer, building the facade the way a
 * caller does: a TEST merchant context pointed at the server, registered in a factory. startServer
 * loads the keystore, starts the server, builds the shared facade and inserts one order whose ID
 * the read-only tests share. Tests that change an order insert their own, so the shared order
 * stays Active whatever order JUnit runs them in. The last three tests cover failures: an
 * ErrorResponse, an HTTP 404 and a reply that breaks the schema. Each of them must surface as the
 * failing operation's own ESignError.
 */
package no.quanevan.trust.esignclientapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;

import no.quanevan.stub.esignserver.ESignServer;
import no.quanevan.trust.esignclientapi.exception.ESignClientException;
import no.quanevan.trust.esignclientapi.impl.ESigningFacade;
import no.quanevan.trust.esignclientapi.impl.ESigningFactory;
import no.quanevan.trust.esignclientapi.impl.MerchantContext;
import no.quanevan.trust.esignclientapi.p12.PKCS12Keystore;
import no.quanevan.trust.esignclientapi.statics.ESignError;
import no.quanevan.trust.esignclientapi.statics.Environment;
import no.quanevan.tt.trustsign.tsm.xml.messages.*;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.BankID;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.BuyPass;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.Doc;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.DocumentResult;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.IDocType;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.IPKI;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.NotificationRecord;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.PDF;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.SDOSignature;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.SODExecutionDetails;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.Signer;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.SigningProcessResult;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.XML;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Every facade operation against the stand-in signing service, the way a caller joins factory,
 * context and facade; then the error paths: an ErrorResponse, an HTTP error status and a reply
 * that breaks the schema.
 */
public class ESigningFacadeServiceTest {
	/**
	 * The assertions expect the server to return these same base64 strings as document, SDO and
	 * PAdES bytes, so results are compared to them directly.
	 */
	private static final String PDF_B64 = b64("%PDF-1.4 contract");
	private static final String XML_B64 = b64("<terms>Pay in 30 days</terms>");
	/**
	 * Kept as a Date so that getOrder can compare it for equality after its round trip through
	 * xs:dateTime text. modifyOrderDeadline also shifts from it.
	 */
	private static final Date DEADLINE = new Date(1893456000000L);
	private static PKCS12Keystore keystore;
	private static ESignServer server;
	/**
	 * Built once in startServer and used by every test except the two that build a facade for
	 * another URL.
	 */
	private static ESigningFacade facade;
	/** An order the read-only tests share; tests that change an order insert their own. */
	private static String orderID;

	@BeforeClass
	public static void startServer() throws Exception {
		// The keystore must be loaded before facade is called, because the merchant context takes
		// it.
		keystore = new PKCS12Keystore(TestKeys.pkcs12(), TestKeys.PASSWORD, true);
		server = ESignServer.start(0);
		// The URL uses whatever port the server reports, plus its PATH. The 404 test later keeps
		// the port and changes only the path.
		facade = facade("http://127.0.0.1:" + server.getPort() + ESignServer.PATH);
		// Runs last, because insertOrder uses the static facade set on the line above.
		orderID = insertOrder();
	}

	@AfterClass
	public static void stopServer() {
		// Stops the server once all tests are done, so its port is freed.
		server.stop();
	}

	private static ESigningFacade facade(String url) throws Exception {
		MerchantContext ctx = new MerchantContext(Environment.TEST, keystore);
		ctx.getDhcConfig().setUrl(url);
		ESigningFactory factory = new ESigningFactory();
		factory.registerMerchantContext(ctx);
		return factory.getESigningFacade();
	}

	private static String b64(String s) {
		// Encodes with UTF-8 explicitly, so the bytes, and therefore the expected strings, do not
		// depend on the platform charset.
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Inserts an order with a PDF document "doc-1", an XML document "doc-2" and one BankID signer
	 * "signer-1". With two documents the stand-in needs every document reference a request names.
	 */
	private static String insertOrder() throws Exception {
		PDF pdf = new PDF();
		pdf.setB64DocumentBytes(PDF_B64);
		XML xml = new XML();
		xml.setB64XMLBytes(XML_B64);
		InsertOrderRequest request = new InsertOrderRequest();
		request.setOrderDescription("Test order");
		request.addDocument(doc("doc-1", pdf));
		request.addDocument(doc("doc-2", xml));
		// The signer accepts one PKI. The modifySigner test later replaces it and checks the
		// stored type.
		request.addSigner(signer("signer-1", new BankID()));
		// The deadline is what getOrder reads back and what modifyOrderDeadline shifts.
		SODExecutionDetails execution = new SODExecutionDetails();
		execution.setOrderDeadline(DEADLINE);
		request.setExecutionDetails(execution);
		// The null check here means every caller, startServer included, gets a usable ID or a
		// failed test.
		String id = facade.insertOrder(request).getOrderID();
		assertNotNull(id);
		return id;
	}

	private static Doc doc(String ref, IDocType docType) {
		Doc doc = new Doc();
		doc.setLocalDocRef(ref);
		// getOrderDetails relies on this title pattern, "Title of doc-2", for the second document.
		doc.setTitle("Title of " + ref);
		doc.setDocType(docType);
		return doc;
	}

	private static Signer signer(String ref, IPKI pki) {
		Signer signer = new Signer();
		signer.setLocalSignerReference(ref);
		signer.addAcceptedPKI(pki);
		return signer;
	}

	/**
	 * Generic so that the concrete request type comes back and callers can go on using its own
	 * setters.
	 */
	private static <T extends TrustSignMessage> T forOrder(T request, String id) {
		request.setOrderID(id);
		return request;
	}

	/**
	 * Always signs as signer-1 and returns how many signing processes remain. On a fresh order,
	 * signing doc-1 gives 1 and then doc-2 gives 0.
	 */
	private static int sign(String id, String docRef, String signature) throws Exception {
		AddEndUserSignatureRequest request = forOrder(new AddEndUserSignatureRequest(), id);
		request.setLocalSignerReference("signer-1");
		request.setLocalDocumentReference(docRef);
		request.setB64Signature(signature);
		return facade.addEndUserSignature(request).getRemainingSignProcesses();
	}

	private static String orderStatus(String id) throws Exception {
		return facade.getOrderStatus(forOrder(new GetOrderStatusRequest(), id)).getOrderStatus();
	}

	@Test
	public void insertOrderGivesEachOrderANewID() throws Exception {
		String id = insertOrder();
		// Every insert must return a new ID that differs from the shared order's, and the new
		// order starts Active.
		assertFalse(id.equals(orderID));
		assertEquals("Active", orderStatus(id));
	}

	@Test
	public void cancelOrder() throws Exception {
		String id = insertOrder();
		// The cancel reply echoes the ID, and the status afterwards is Cancelled. A fresh order is
		// used so the shared one stays Active.
		assertEquals(id, facade.cancelOrder(forOrder(new CancelOrderRequest(), id)).getOrderID());
		assertEquals("Cancelled", orderStatus(id));
	}

	@Test
	public void finalizeOrder() throws Exception {
		String id = insertOrder();
		// Finalizing also uses a fresh order, and the status afterwards is Finalized.
		assertEquals(id, facade.finalizeOrder(forOrder(new FinalizeOrderRequest(), id)).getOrderID());
		assertEquals("Finalized", orderStatus(id));
	}

	@Test
	public void getDocuments() throws Exception {
		GetDocumentsRequest request = forOrder(new GetDocumentsRequest(), orderID);
		// Only doc-2 is asked for, so exactly one result comes back. Both its document and SDO
		// bytes equal the XML bytes, and isPartial is expected true for the unsigned shared order.
		request.setLocalDocumentReference("doc-2");
		request.setReturnDocument(true);
		request.setReturnSDO(true);
		ArrayList<DocumentResult> results = facade.getDocuments(request).getDocumentResults();
		assertEquals(1, results.size());
		assertEquals("doc-2", results.get(0).getLocalDocumentReference());
		assertEquals(XML_B64, results.get(0).getB64DocumentBytes());
		assertEquals(XML_B64, results.get(0).getB64SDOBytes());
		assertTrue(results.get(0).isPartial());
	}

	@Test
	public void getNotificationLog() throws Exception {
		GetNotificationLogResponse response = facade.getNotificationLog(forOrder(new GetNotificationLogRequest(), orderID));
		// Inserting the order produces one notification, sent to signer-1.
		assertEquals(1, response.getSearchHits());
		NotificationRecord record = response.getNotificationRecords().get(0);
		assertEquals("signer-1", record.getRecipient());
		assertEquals("XMLService", record.getChannelType());
		assertEquals("Sent", record.getNotificationStatus());
		assertNotNull(record.getNotificationSentTime());
	}

	@Test
	public void getOrder() throws Exception {
		GetOrderResponse response = facade.getOrder(forOrder(new GetOrderRequest(), orderID));
		assertEquals("Test order", response.getOrderDescription());
		assertEquals("doc-1", response.getDocuments().get(0).getLocalDocRef());
		// The casts rely on documents coming back in insertion order: index 0 is the PDF and index
		// 1 is the XML.
		assertEquals(PDF_B64, ((PDF) response.getDocuments().get(0).getDocType()).getB64DocumentBytes());
		assertEquals(XML_B64, ((XML) response.getDocuments().get(1).getDocType()).getB64XMLBytes());
		assertEquals("signer-1", response.getSigners().get(0).getLocalSignerReference());
		assertTrue(response.getSigners().get(0).getAcceptedPKIs().get(0) instanceof BankID);
		// Equality here means the deadline survived the xs:dateTime round trip down to the
		// millisecond.
		assertEquals(DEADLINE, response.getExecutionDetails().getOrderDeadline());
	}

	@Test
	public void getOrderDetails() throws Exception {
		GetOrderDetailsResponse response = facade.getOrderDetails(forOrder(new GetOrderDetailsRequest(), orderID));
		assertEquals("Test order", response.getOrderDescription());
		assertEquals("Active", response.getOrderStatus());
		assertNotNull(response.getCreationTime());
		// Index 1 holds doc-2's details, so it carries the title built by the doc helper.
		assertEquals("Title of doc-2", response.getDocumentDetails().get(1).getDocument().getTitle());
	}

	@Test
	public void getOrders() throws Exception {
		GetOrdersRequest request = new GetOrdersRequest();
		request.setOrderStatusFilter("Active");
		assertTrue(facade.getOrders(request).getOrderResults().contains(orderID));
		// The Cancelled filter may return a null list when nothing matches. The check accepts null
		// as well as a list without the shared order.
		request.setOrderStatusFilter("Cancelled");
		ArrayList<String> cancelled = facade.getOrders(request).getOrderResults();
		assertTrue(null == cancelled || !cancelled.contains(orderID));
	}

	@Test
	public void getOrderStatus() throws Exception {
		GetOrderStatusResponse response = facade.getOrderStatus(forOrder(new GetOrderStatusRequest(), orderID));
		assertEquals("Active", response.getOrderStatus());
		// Document statuses keep insertion order, so index 1 is doc-2, and it is still Active.
		assertEquals("doc-2", response.getDocumentStatuses().get(1).getLocalDocumentReference());
		assertEquals("Active", response.getDocumentStatuses().get(1).getStatus());
		assertEquals("signer-1", response.getSignerStatuses().get(0).getLocalSignerReference());
	}

	@Test
	public void getSDO() throws Exception {
		GetSDORequest request = forOrder(new GetSDORequest(), orderID);
		request.setLocalDocumentReference("doc-2");
		GetSDOResponse response = facade.getSDO(request);
		// For the unsigned doc-2, the SDO bytes are its XML bytes and the SDO is not sealed.
		assertEquals(XML_B64, response.getB64SDOBytes());
		assertFalse(response.isSDOSealed());
	}

	@Test
	public void getSDODetails() throws Exception {
		String id = insertOrder();
		// Both documents are signed on a fresh order, so SDO details exist. doc-2 then has one
		// signature, with CN signer-1 and the vendor name of its one PKI.
		sign(id, "doc-1", b64("sig-1"));
		sign(id, "doc-2", b64("sig-2"));
		GetSDODetailsRequest request = forOrder(new GetSDODetailsRequest(), id);
		request.setLocalDocumentReference("doc-2");
		ArrayList<SDOSignature> signatures = facade.getSDODetails(request).getSDOSignatures();
		assertEquals(1, signatures.size());
		assertEquals("signer-1", signatures.get(0).getCN());
		assertEquals("BankID", signatures.get(0).getPKIVendor());
		assertNotNull(signatures.get(0).getSigningTime());
	}

	@Test
	public void getSigningProcesses() throws Exception {
		ArrayList<SigningProcessResult> results = facade.getSigningProcesses(forOrder(new GetSigningProcessesRequest(), orderID))
				.getSigningProcessResults();
		// One signer with two documents gives two processes, one per document, where index 1 is
		// doc-2. The sign URL carries the order ID.
		assertEquals(2, results.size());
		assertEquals("signer-1", results.get(1).getLocalSignerReference());
		assertEquals("doc-2", results.get(1).getLocalDocumentReference());
		assertEquals("Active", results.get(0).getSigningProcessStatus());
		assertTrue(results.get(0).getSignURL(), results.get(0).getSignURL().contains("OrderID=" + orderID));
	}

	@Test
	public void mergeSDOs() throws Exception {
		MergeSDOsRequest request = new MergeSDOsRequest();
		// The merged bytes must equal the base64 of the joined texts, in the order added: "first+"
		// then "second" gives "first+second".
		request.addSDO(b64("first+"));
		request.addSDO(b64("second"));
		MergeSDOsResponse response = facade.mergeSDOs(request);
		assertEquals(b64("first+second"), response.getB64MergedSDOBytes());
		assertEquals("Merged 2 SDOs", response.getStatusNote());
	}

	@Test
	public void modifyOrderDeadline() throws Exception {
		ModifyOrderDeadlineRequest request = forOrder(new ModifyOrderDeadlineRequest(), insertOrder());
		// The shift counts days: the expected deadline is DEADLINE plus 3 calendar days in the
		// default time zone.
		request.setShiftValue(3);
		GregorianCalendar expected = new GregorianCalendar();
		expected.setTime(DEADLINE);
		expected.add(GregorianCalendar.DAY_OF_MONTH, 3);
		assertEquals(expected.getTime(), facade.modifyOrderDeadline(request).getOrderDeadline());
	}

	@Test
	public void modifySigningProcess() throws Exception {
		ModifySigningProcessRequest request = forOrder(new ModifySigningProcessRequest(), insertOrder());
		request.setLocalSignerReference("signer-1");
		request.setLocalDocumentReference("doc-2");
		// Rejecting doc-2's process must return OK, the new status Rejected and a status text
		// naming doc-2.
		request.setRequestedModification("Rejected");
		ModifySigningProcessResponse response = facade.modifySigningProcess(request);
		assertEquals("OK", response.getModifyStatus());
		assertEquals("Rejected", response.getNewStatus());
		assertTrue(response.getStatusText(), response.getStatusText().contains("doc-2"));
	}

	@Test
	public void getPAdES() throws Exception {
		GetPAdESRequest request = forOrder(new GetPAdESRequest(), orderID);
		request.setLocalDocumentReference("doc-1");
		// For the unsigned PDF, the PAdES bytes expected are the PDF bytes themselves.
		assertEquals(PDF_B64, facade.getPAdES(request).getPAdESSignedDocumentBytes());
	}

	@Test
	public void generatePAdES() throws Exception {
		GeneratePAdESRequest request = forOrder(new GeneratePAdESRequest(), orderID);
		// This request names its document through setpAdESDocumentReference, and the result must
		// again equal the PDF bytes.
		request.setpAdESDocumentReference("doc-1");
		assertEquals(PDF_B64, facade.generatePAdES(request).getPAdESSignedDocumentBytes());
	}

	@Test
	public void validateSDO() throws Exception {
		ValidateSDORequest request = forOrder(new ValidateSDORequest(), orderID);
		// PDF_B64 is accepted as a valid SDO. Other bytes are reported INVALID, together with a
		// message.
		request.setB64SDOBytes(PDF_B64);
		assertEquals("VALID", facade.validateSDO(request).getSDOStatus());
		request.setB64SDOBytes(b64("forged"));
		ValidateSDOResponse response = facade.validateSDO(request);
		assertEquals("INVALID", response.getSDOStatus());
		assertNotNull(response.getValidationErrorMessage());
	}

	@Test
	public void deleteDocumentdata() throws Exception {
		String id = insertOrder();
		DeleteDocumentDataRequest request = forOrder(new DeleteDocumentDataRequest(), id);
		request.setLocalDocumentReference("doc-1");
		assertEquals(id, facade.deleteDocumentdata(request).getOrderID());
		// With no document reference set, both documents come back. Only doc-1's bytes are gone,
		// while doc-2 keeps its XML bytes.
		GetDocumentsRequest documents = forOrder(new GetDocumentsRequest(), id);
		documents.setReturnDocument(true);
		ArrayList<DocumentResult> results = facade.getDocuments(documents).getDocumentResults();
		assertNull(results.get(0).getB64DocumentBytes());
		assertEquals(XML_B64, results.get(1).getB64DocumentBytes());
	}

	@Test
	public void modifySigner() throws Exception {
		String id = insertOrder();
		ModifySignerRequest request = forOrder(new ModifySignerRequest(), id);
		// The signer is replaced under the same reference with another PKI type, and a later
		// getOrder must return that type.
		request.setSigner(signer("signer-1", new BuyPass()));
		assertEquals("OK", facade.modifySigner(request).getModifyResult());
		Signer stored = facade.getOrder(forOrder(new GetOrderRequest(), id)).getSigners().get(0);
		assertTrue(stored.getAcceptedPKIs().get(0) instanceof BuyPass);
	}

	@Test
	public void getSignature() throws Exception {
		String id = insertOrder();
		// Both documents are signed, and getSignature must return exactly the base64 submitted for
		// doc-2.
		sign(id, "doc-1", b64("sig-1"));
		sign(id, "doc-2", b64("sig-2"));
		GetSignatureRequest request = forOrder(new GetSignatureRequest(), id);
		request.setLocalSignerReference("signer-1");
		request.setLocalDocumentReference("doc-2");
		assertEquals(b64("sig-2"), facade.getSignature(request).getB64Signature());
	}

	@Test
	public void merchantSignDocument() throws Exception {
		PDF pdf = new PDF();
		pdf.setB64DocumentBytes(PDF_B64);
		MerchantSignDocumentRequest request = new MerchantSignDocumentRequest();
		request.setDescription("Merchant copy");
		request.setDocType(pdf);
		request.setMerchantSigningPKIType("BankID");
		// The regex "\\." splits on literal dots, giving the three JWT parts. The middle part,
		// base64url-decoded, must hold only the description.
		String[] jwt = facade.merchantSignDocument(request).getSignedJWT().split("\\.");
		assertEquals(3, jwt.length);
		assertEquals("{\"description\":\"Merchant copy\"}", new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8));
	}

	@Test
	public void addEndUserSignatureCountsDownToACompletedOrder() throws Exception {
		String id = insertOrder();
		// Each signature lowers the remaining count by one. At 0, the order's status becomes
		// Completed.
		assertEquals(1, sign(id, "doc-1", b64("sig-1")));
		assertEquals(0, sign(id, "doc-2", b64("sig-2")));
		assertEquals("Completed", orderStatus(id));
	}

	@Test
	public void errorResponseBecomesAnExceptionWithTheServiceCodeAndText() throws Exception {
		try {
			facade.getOrderStatus(forOrder(new GetOrderStatusRequest(), "no-such-order"));
			fail("an unknown order should fail");
		} catch (ESignClientException e) {
			assertEquals(ESignError.ESIGNFACADE_GETORDERSTATUS_FAILED, e.getESignError());
			// The service's ErrorCode and ErrorText must appear in the message, together with the
			// order ID.
			assertTrue(e.getMessage(), e.getMessage().contains("OrderId [no-such-order]")
					&& e.getMessage().contains("ErrorCode [UnknownOrder] ErrorText [No order with OrderID no-such-order]"));
		}
	}

	@Test
	public void httpErrorStatusIsACommunicationFailure() throws Exception {
		// Same server and port, wrong path. The 404 must be reported as a communication failure
		// that names the URL and the status. Two operations are checked so that each one maps the
		// failure to its own error.
		ESigningFacade wrongPath = facade("http://127.0.0.1:" + server.getPort() + "/tsos/Other");
		try {
			wrongPath.insertOrder(new InsertOrderRequest());
			fail("a 404 should fail");
		} catch (ESignClientException e) {
			assertEquals(ESignError.ESIGNFACADE_INSERTORDER_FAILED, e.getESignError());
			assertTrue(e.getMessage(), e.getMessage().startsWith("ESigningFacade.insertOrder failed. Reason: (Failed to communicate to [")
					&& e.getMessage().contains(" - 404 - "));
		}
		try {
			wrongPath.addEndUserSignature(forOrder(new AddEndUserSignatureRequest(), orderID));
			fail("a 404 should fail");
		} catch (ESignClientException e) {
			assertEquals(ESignError.ESIGNFACADE_ADDENDUSERSIGNATURE_FAILED, e.getESignError());
			assertTrue(e.getMessage(), e.getMessage().startsWith("ESigningFacade.addEndUserSignature failed. Reason: (Failed to communicate to [")
					&& e.getMessage().contains(" - 404 - "));
		}
	}

	@Test
	public void replyThatBreaksTheSchemaIsRefused() throws Exception {
		// Answers every request with status 200 and an empty TrustSignMessage in the expected
		// namespace. Transport therefore succeeds, and only the response schema check can refuse
		// the reply.
		HttpServer bad = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bad.createContext("/", ex -> {
			byte[] body = "<TrustSignMessage xmlns=\"http://www.quanevan.no/tt/trustsign/2018/09/tsm#\"/>".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		bad.start();
		try {
			facade("http://127.0.0.1:" + bad.getAddress().getPort() + "/").insertOrder(new InsertOrderRequest());
			fail("an empty TrustSignMessage should fail the schema check");
		} catch (ESignClientException e) {
			assertEquals(ESignError.ESIGNFACADE_INSERTORDER_FAILED, e.getESignError());
			assertTrue(e.getMessage(), e.getMessage().contains("Failed to verify response xml"));
		} finally {
			// Runs in finally, so the port is freed even when an assertion fails.
			bad.stop(0);
		}
	}
}
