/*
 * Stand-in for the signing service that ESigningFacade posts to, which can't be had here: a plain
 * HTTP server on 127.0.0.1 that takes the signed TrustSignMessage requests at /tsos/XmlGw, keeps
 * orders in memory and answers every operation from what earlier requests stored.
 */
package no.quanevan.stub.esignserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.DefaultHandler;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The stand-in signing service. Requests must carry an enveloping XML signature that verifies
 * against the certificate in its KeyInfo (HTTP 403 otherwise); each operation is dispatched by the
 * name of its message element and answered in the request's namespace.
 */
public class ESignServer {
	public static final String PATH = "/tsos/XmlGw";

	private final HttpServer http;
	private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	private final byte[] jwtKey = new byte[32];

	/** A (signer, document) pair: one signing process. */
	private record Pair(String signer, String document) {
	}

	/** A signature added by AddEndUserSignature. */
	private record Sig(String b64, Date time) {
	}

	/** One stored order: the request's own elements, kept as they came. */
	private static class Order {
		final Date created = new Date();
		String status = "Active";
		String description;
		Element execution;
		final Map<String, Element> documents = new LinkedHashMap<String, Element>();
		final Map<String, Element> signers = new LinkedHashMap<String, Element>();
		final Map<Pair, Sig> signatures = new HashMap<Pair, Sig>();
		final Map<Pair, String> modified = new HashMap<Pair, String>();
		final Map<String, Date> notifications = new LinkedHashMap<String, Date>();
	}

	/** Answered as an ErrorResponse. */
	private static class Fault extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Fault(String code, String text) {
			super(text);
			this.code = code;
		}
	}

	private ESignServer(int port) throws IOException {
		new SecureRandom().nextBytes(jwtKey);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		http.createContext(PATH, this::handle);
		http.start();
	}

	/** Starts a server on 127.0.0.1 at the given port (0: any free port). */
	public static ESignServer start(int port) throws IOException {
		return new ESignServer(port);
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ESignServer server = start(Integer.parseInt(args[0]));
		System.out.println("Signing service stand-in at http://127.0.0.1:" + server.getPort() + PATH);
	}

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			if (!"POST".equals(ex.getRequestMethod()) || !PATH.equals(ex.getRequestURI().getPath())) {
				send(ex, "POST".equals(ex.getRequestMethod()) ? 404 : 405, "text/plain; charset=UTF-8", "Only POST " + PATH);
				return;
			}
			Element message;
			try {
				message = verify(ex.getRequestBody().readAllBytes());
			} catch (Exception e) {
				send(ex, 403, "text/plain; charset=UTF-8", "Request signature not accepted: " + e.getMessage());
				return;
			}
			String answer;
			synchronized (this) {
				answer = answer(message);
			}
			send(ex, 200, "text/xml; charset=UTF-8", answer);
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	/**
	 * Checks the enveloping signature against the certificate in its KeyInfo and returns the
	 * element the signed Object holds.
	 */
	private static Element verify(byte[] body) throws Exception {
		DocumentBuilder builder = newBuilder().newDocumentBuilder();
		builder.setErrorHandler(new DefaultHandler());
		Element sig = builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
		if (!XMLSignature.XMLNS.equals(sig.getNamespaceURI()) || !"Signature".equals(sig.getLocalName())) {
			throw new Exception("no enveloping XML signature");
		}
		DOMValidateContext ctx = new DOMValidateContext(new KeySelector() {
			@Override
			public KeySelectorResult select(KeyInfo ki, Purpose p, AlgorithmMethod m, XMLCryptoContext c) throws KeySelectorException {
				for (Object o : null == ki ? List.of() : ki.getContent()) {
					for (Object d : o instanceof X509Data x ? x.getContent() : List.of()) {
						if (d instanceof X509Certificate cert) {
							return () -> cert.getPublicKey();
						}
					}
				}
				throw new KeySelectorException("no X509Certificate in KeyInfo");
			}
		}, sig);
		ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
		if (!signature.validate(ctx)) {
			throw new Exception("the XML signature does not verify");
		}
		List<String> signed = new ArrayList<String>();
		for (Object r : signature.getSignedInfo().getReferences()) {
			signed.add(((Reference) r).getURI());
		}
		for (Object o : signature.getObjects()) {
			XMLObject obj = (XMLObject) o;
			for (Object c : signed.contains("#" + obj.getId()) ? obj.getContent() : List.of()) {
				if (c instanceof DOMStructure d && d.getNode() instanceof Element e) {
					return e;
				}
			}
		}
		throw new Exception("the signature covers no message");
	}

	/** Answers one verified TrustSignMessage. */
	private String answer(Element root) {
		String ns = root.getNamespaceURI();
		Element msg = firstElement(root);
		String op = null == msg ? null : msg.getLocalName();
		String orderId = null == msg ? null : text(msg, "OrderID");
		try {
			if (!"TrustSignMessage".equals(root.getLocalName()) || null == msg) {
				throw new Fault("MalformedRequest", "Expected <TrustSignMessage> holding one message element");
			}
			Order o = null;
			if ("InsertOrder".equals(op)) {
				orderId = insertOrder(msg);
			} else if (null != orderId && null == (o = orders.get(orderId))) {
				throw new Fault("UnknownOrder", "No order with OrderID " + orderId);
			}
			Element r = header(ns, op + "Response", msg, orderId);
			body(op, msg, o, r);
			return serialize(r.getOwnerDocument());
		} catch (Fault f) {
			return error(ns, msg, orderId, f.code, f.getMessage());
		} catch (RuntimeException e) {
			return error(ns, msg, orderId, "MalformedRequest", String.valueOf(e));
		}
	}

	private String error(String ns, Element msg, String orderId, String code, String text) {
		Element r = header(ns, "ErrorResponse", msg, orderId);
		add(r, "ErrorCode", code);
		add(r, "ErrorText", text);
		return serialize(r.getOwnerDocument());
	}

	/** Creates the response document and its message element with the echoed header. */
	private static Element header(String ns, String name, Element msg, String orderId) {
		Document out;
		try {
			out = newBuilder().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Element root = out.createElementNS(ns, "TrustSignMessage");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", null == ns ? "" : ns);
		out.appendChild(root);
		Element r = (Element) root.appendChild(out.createElementNS(ns, name));
		add(r, "MessageID", null == msg ? null : text(msg, "MessageID"));
		add(r, "MerchantID", null == msg ? null : text(msg, "MerchantID"));
		add(r, "OrderID", orderId);
		add(r, "Time", xml(new Date()));
		add(r, "TransRef", null == msg ? null : text(msg, "TransRef"));
		return r;
	}

	private String insertOrder(Element msg) {
		Order o = new Order();
		o.description = text(msg, "OrderDescription");
		o.execution = first(msg, "ExecutionDetails");
		for (Element d : all(msg, "Document")) {
			o.documents.put(required(d, "LocalDocumentReference"), d);
		}
		for (Element s : all(msg, "Signer")) {
			String ref = required(s, "LocalSignerReference");
			o.signers.put(ref, s);
			o.notifications.put(ref, new Date());
		}
		String id = UUID.randomUUID().toString();
		orders.put(id, o);
		return id;
	}

	/** Fills the response body of the operation. */
	private void body(String op, Element msg, Order o, Element r) {
		String docRef = text(msg, "LocalDocumentReference");
		switch (op) {
		case "InsertOrder":
			break;
		case "CancelOrder":
			need(o).status = "Cancelled";
			break;
		case "FinalizeOrder":
			need(o).status = "Finalized";
			break;
		case "GetOrder": {
			add(r, "OrderDescription", need(o).description);
			Element docs = el(r, "Documents");
			o.documents.values().forEach(d -> copy(docs, d));
			Element signers = el(r, "Signers");
			o.signers.values().forEach(s -> copy(signers, s));
			copy(r, o.execution);
			break;
		}
		case "GetOrderDetails": {
			add(r, "OrderDescription", need(o).description);
			add(r, "CreationTime", xml(o.created));
			add(r, "OrderStatus", o.status);
			Element docs = el(r, "Documents");
			o.documents.values().forEach(d -> copy(el(docs, "DocumentDetails"), d));
			copy(r, o.execution);
			break;
		}
		case "GetOrderStatus": {
			add(r, "OrderStatus", need(o).status);
			Element docs = el(r, "DocumentStatuses");
			for (String d : o.documents.keySet()) {
				Element s = el(docs, "DocumentStatus");
				add(s, "LocalDocumentReference", d);
				add(s, "Status", signed(o, d) ? "Signed" : o.status);
			}
			Element signers = el(r, "SignerStatuses");
			for (String x : o.signers.keySet()) {
				Element s = el(signers, "SignerStatus");
				add(s, "LocalSignerReference", x);
				add(s, "Status", o.documents.keySet().stream().allMatch(d -> o.signatures.containsKey(new Pair(x, d))) ? "Signed" : o.status);
			}
			break;
		}
		case "GetDocuments": {
			Element results = el(r, "DocumentResults");
			for (String d : null == docRef ? need(o).documents.keySet() : List.of(document(o, docRef))) {
				Element res = el(results, "DocumentResult");
				add(res, "LocalDocumentReference", d);
				String bytes = bytes(o.documents.get(d));
				if (flag(msg, "ReturnDocument")) {
					add(res, "B64DocumentBytes", bytes);
				}
				if (flag(msg, "ReturnSDO") && null != bytes) {
					add(el(res, "SDO"), "B64SDOBytes", bytes);
				}
				add(res, "IsPartial", String.valueOf(!signed(o, d)));
			}
			break;
		}
		case "GetSDO": {
			String d = document(o, docRef);
			add(el(r, "SDO"), "B64SDOBytes", storedBytes(o.documents.get(d)));
			add(r, "SDOSealed", String.valueOf(signed(o, d)));
			break;
		}
		case "GetSDODetails": {
			String d = null == docRef ? null : document(o, docRef);
			Element sigs = el(r, "SDOSignatures");
			for (Map.Entry<Pair, Sig> e : need(o).signatures.entrySet()) {
				if (null == d || d.equals(e.getKey().document())) {
					Element s = el(sigs, "SDOSignature");
					add(s, "CN", e.getKey().signer());
					Element pkis = first(o.signers.get(e.getKey().signer()), "AcceptedPKIs");
					add(s, "PKIVendor", null == pkis || null == firstElement(pkis) ? null : firstElement(pkis).getLocalName());
					add(s, "SigningTime", xml(e.getValue().time()));
				}
			}
			break;
		}
		case "GetSigningProcesses": {
			String filter = text(msg, "SigningProcessStatusFilter");
			Element results = el(r, "SigningProcessResults");
			for (String s : need(o).signers.keySet()) {
				for (String d : o.documents.keySet()) {
					Pair p = new Pair(s, d);
					String status = status(o, p);
					if (null == filter || filter.equalsIgnoreCase(status)) {
						Element res = el(results, "SigningProcessResult");
						add(res, "LocalSignerReference", s);
						add(res, "LocalDocumentReference", d);
						add(res, "SigningProcessStatus", status);
						add(res, "SigningTime", o.signatures.containsKey(p) ? xml(o.signatures.get(p).time()) : null);
						add(res, "SignURL", "http://127.0.0.1:" + getPort() + "/tsos/sign?OrderID=" + url(text(msg, "OrderID"))
								+ "&LocalSignerReference=" + url(s) + "&LocalDocumentReference=" + url(d));
					}
				}
			}
			break;
		}
		case "GetSignature": {
			Pair p = new Pair(signer(o, text(msg, "LocalSignerReference")), document(o, docRef));
			if (!o.signatures.containsKey(p)) {
				throw new Fault("NoSignature", "No signature of signer " + p.signer() + " on document " + p.document());
			}
			add(r, "B64Signature", o.signatures.get(p).b64());
			break;
		}
		case "ModifyOrderDeadline": {
			int days = Integer.parseInt(required(msg, "ShiftValue"));
			if (null == need(o).execution) {
				o.execution = msg.getOwnerDocument().createElementNS(msg.getNamespaceURI(), "ExecutionDetails");
			}
			Element deadline = first(o.execution, "OrderDeadline");
			if (null == deadline) {
				deadline = (Element) o.execution.insertBefore(
						msg.getOwnerDocument().createElementNS(msg.getNamespaceURI(), "OrderDeadline"), o.execution.getFirstChild());
			}
			GregorianCalendar cal = new GregorianCalendar();
			String old = text(o.execution, "OrderDeadline");
			cal.setTime(null == old ? new Date() : date(old));
			cal.add(GregorianCalendar.DAY_OF_MONTH, days);
			deadline.setTextContent(xml(cal.getTime()));
			add(r, "OrderDeadline", deadline.getTextContent());
			break;
		}
		case "ModifySigningProcess": {
			Pair p = new Pair(signer(o, text(msg, "LocalSignerReference")), document(o, docRef));
			String mod = required(msg, "RequestedModification");
			boolean signed = o.signatures.containsKey(p);
			if (!signed) {
				o.modified.put(p, mod);
			}
			add(r, "ModifyStatus", signed ? "Failed" : "OK");
			add(r, "NewStatus", status(o, p));
			add(r, "StatusText", signed ? "The signing process is signed already"
					: "Signing process of signer " + p.signer() + " on document " + p.document() + " set to " + mod);
			break;
		}
		case "ModifySigner": {
			Element s = first(msg, "Signer");
			String ref = signer(o, null == s ? null : text(s, "LocalSignerReference"));
			o.signers.put(ref, s);
			add(r, "ModifyResult", "OK");
			break;
		}
		case "DeleteDocumentData":
			for (String d : null == docRef ? need(o).documents.keySet() : List.of(document(o, docRef))) {
				Element docType = first(o.documents.get(d), "DocType");
				if (null != docType) {
					docType.getParentNode().removeChild(docType);
				}
			}
			break;
		case "GetNotificationLog": {
			add(r, "SearchHits", String.valueOf(need(o).notifications.size()));
			Element records = el(r, "NotificationRecords");
			for (Map.Entry<String, Date> e : o.notifications.entrySet()) {
				Element n = el(records, "NotificationRecord");
				add(n, "Recipient", e.getKey());
				add(n, "ChannelType", "XMLService");
				add(n, "EndPoint", e.getKey());
				add(n, "NotificationSentTime", xml(e.getValue()));
				add(n, "NotificationStatus", "Sent");
			}
			break;
		}
		case "GetOrders": {
			String status = text(msg, "OrderStatusFilter");
			String signer = text(msg, "SignerFilter");
			String start = text(msg, "StartTime");
			String end = text(msg, "EndTime");
			Element results = el(r, "OrderResults");
			for (Map.Entry<String, Order> e : orders.entrySet()) {
				Order x = e.getValue();
				if ((null == status || status.equalsIgnoreCase(x.status)) && (null == signer || x.signers.containsKey(signer))
						&& (null == start || !x.created.before(date(start))) && (null == end || !x.created.after(date(end)))) {
					add(el(results, "OrderResult"), "ResultOrderID", e.getKey());
				}
			}
			break;
		}
		case "ValidateSDO": {
			Element d = find(o, required(msg, "B64SDOBytes"));
			add(r, "SDOStatus", null == d ? "INVALID" : "VALID");
			add(r, "ValidationErrorMessage", null == d ? "The SDO is none of the stored documents" : null);
			break;
		}
		case "MergeSDOs": {
			ByteArrayOutputStream merged = new ByteArrayOutputStream();
			List<Element> sdos = all(msg, "B64SDOBytes");
			for (Element sdo : sdos) {
				merged.writeBytes(Base64.getMimeDecoder().decode(sdo.getTextContent().trim()));
			}
			add(r, "B64MergedSDOBytes", Base64.getEncoder().encodeToString(merged.toByteArray()));
			add(r, "StatusNote", "Merged " + sdos.size() + " SDOs");
			break;
		}
		case "GetPAdES":
			add(r, "PAdESSignedDocumentBytes", pdf(o.documents.get(document(o, docRef))));
			break;
		case "GeneratePAdES": {
			String sdo = text(msg, "Base64SDOBytes");
			Element d = null == sdo ? null : find(o, sdo);
			add(r, "PAdESSignedDocumentBytes", pdf(null != d ? d : o.documents.get(document(o, text(msg, "PAdESDocumentReference")))));
			break;
		}
		case "MerchantSignDocument":
			add(r, "SignedJWT", jwt(required(msg, "Description")));
			break;
		case "AddEndUserSignature": {
			Pair p = new Pair(signer(o, text(msg, "LocalSignerReference")), document(o, docRef));
			o.signatures.put(p, new Sig(required(msg, "B64Signature"), new Date()));
			long remaining = o.signers.size() * (long) o.documents.size() - o.signatures.size();
			if (0 == remaining) {
				o.status = "Completed";
			}
			add(r, "RemainingSignProcesses", String.valueOf(remaining));
			break;
		}
		default:
			throw new Fault("UnknownOperation", "Unknown operation " + op);
		}
	}

	private static Order need(Order o) {
		if (null == o) {
			throw new Fault("MissingOrderID", "The request names no OrderID");
		}
		return o;
	}

	/** The stored document's reference; the only document when none is named. */
	private static String document(Order o, String ref) {
		if (null == ref && 1 == need(o).documents.size()) {
			return o.documents.keySet().iterator().next();
		}
		if (!need(o).documents.containsKey(ref)) {
			throw new Fault("UnknownDocument", "No document " + ref + " in the order");
		}
		return ref;
	}

	private static String signer(Order o, String ref) {
		if (!need(o).signers.containsKey(ref)) {
			throw new Fault("UnknownSigner", "No signer " + ref + " in the order");
		}
		return ref;
	}

	private static boolean signed(Order o, String d) {
		return o.signers.keySet().stream().allMatch(s -> o.signatures.containsKey(new Pair(s, d)));
	}

	private static String status(Order o, Pair p) {
		return o.signatures.containsKey(p) ? "Signed" : o.modified.getOrDefault(p, "Active");
	}

	/** The document's Base64 bytes as InsertOrder gave them (PDF/TEXT or XML), null once deleted. */
	private static String bytes(Element document) {
		Element docType = first(document, "DocType");
		if (null == docType) {
			return null;
		}
		String b64 = text(docType, "B64DocumentBytes");
		return null != b64 ? b64 : text(docType, "B64XMLBytes");
	}

	private static String storedBytes(Element document) {
		String b64 = bytes(document);
		if (null == b64) {
			throw new Fault("NoDocumentData", "Document " + text(document, "LocalDocumentReference") + " holds no bytes");
		}
		return b64;
	}

	private static String pdf(Element document) {
		Element docType = first(document, "DocType");
		if (null == docType || null == first(docType, "PDF")) {
			throw new Fault("NoPDF", "Document " + text(document, "LocalDocumentReference") + " holds no PDF bytes");
		}
		return storedBytes(document);
	}

	/** The stored document (of the order, or of any order when none is named) whose bytes are the given ones. */
	private Element find(Order o, String b64) {
		byte[] given = Base64.getMimeDecoder().decode(b64);
		for (Order x : null == o ? orders.values() : List.of(o)) {
			for (Element d : x.documents.values()) {
				String stored = bytes(d);
				if (null != stored && Arrays.equals(given, Base64.getMimeDecoder().decode(stored))) {
					return d;
				}
			}
		}
		return null;
	}

	private String jwt(String description) {
		StringBuilder json = new StringBuilder("{\"description\":\"");
		for (char c : description.toCharArray()) {
			json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
		String signingInput = enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
				+ enc.encodeToString(json.append("\"}").toString().getBytes(StandardCharsets.UTF_8));
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(jwtKey, "HmacSHA256"));
			return signingInput + "." + enc.encodeToString(mac.doFinal(signingInput.getBytes(StandardCharsets.US_ASCII)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// small DOM helpers

	private static DocumentBuilderFactory newBuilder() {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		try {
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return f;
	}

	/** Appends a child of that name in the parent's namespace holding the text; nothing when the text is null. */
	private static Element add(Element parent, String name, String text) {
		if (null == text) {
			return null;
		}
		Element e = el(parent, name);
		e.setTextContent(text);
		return e;
	}

	/** Appends an empty child of that name in the parent's namespace. */
	private static Element el(Element parent, String name) {
		return (Element) parent.appendChild(parent.getOwnerDocument().createElementNS(parent.getNamespaceURI(), name));
	}

	/** Appends a copy of a stored element. */
	private static void copy(Element parent, Element stored) {
		if (null != stored) {
			parent.appendChild(parent.getOwnerDocument().importNode(stored, true));
		}
	}

	private static List<Element> all(Element scope, String name) {
		List<Element> list = new ArrayList<Element>();
		NodeList nl = scope.getElementsByTagNameNS("*", name);
		for (int i = 0; i < nl.getLength(); i++) {
			list.add((Element) nl.item(i));
		}
		return list;
	}

	private static Element first(Element scope, String name) {
		NodeList nl = scope.getElementsByTagNameNS("*", name);
		return nl.getLength() > 0 ? (Element) nl.item(0) : null;
	}

	private static Element firstElement(Element parent) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				return (Element) n;
			}
		}
		return null;
	}

	/** The trimmed text of the first descendant of that name; null when missing or empty. */
	private static String text(Element scope, String name) {
		Element e = first(scope, name);
		String t = null == e ? null : e.getTextContent().trim();
		return null == t || t.isEmpty() ? null : t;
	}

	private static String required(Element scope, String name) {
		String t = text(scope, name);
		if (null == t) {
			throw new Fault("MalformedRequest", "Missing " + name);
		}
		return t;
	}

	private static boolean flag(Element scope, String name) {
		return "true".equalsIgnoreCase(text(scope, name));
	}

	private static String url(String s) {
		return URLEncoder.encode(s, StandardCharsets.UTF_8);
	}

	private static String xml(Date date) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(date);
		return datatypes().newXMLGregorianCalendar(cal).toXMLFormat();
	}

	private static Date date(String xml) {
		return datatypes().newXMLGregorianCalendar(xml).toGregorianCalendar().getTime();
	}

	private static DatatypeFactory datatypes() {
		try {
			return DatatypeFactory.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String serialize(Document doc) {
		try {
			StringWriter w = new StringWriter();
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(w));
			return w.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
