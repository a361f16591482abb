/*
 * Shows the order of calls the client API needs. It loads a PKCS12 keystore and builds a
 * MerchantContext for the TEST environment, then points that context's DHC config at the given
 * URL. It registers the context with a factory and then asks the factory for a facade. The facade
 * sends InsertOrder, and then GetOrderStatus with the order id that InsertOrder returned.
 */
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import no.quanevan.trust.esignclientapi.impl.ESigningFacade;
import no.quanevan.trust.esignclientapi.impl.ESigningFactory;
import no.quanevan.trust.esignclientapi.impl.MerchantContext;
import no.quanevan.trust.esignclientapi.p12.PKCS12Keystore;
import no.quanevan.trust.esignclientapi.statics.Environment;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetOrderStatusRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.InsertOrderRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.BankID;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.Doc;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.PDF;
import no.quanevan.tt.trustsign.tsm.xml.messages.containers.Signer;

/**
 * Inserts an order with one PDF document and one BankID signer through ESigningFacade, then
 * prints the new order id and its status.
 *
 * Usage: ESignExample <pkcs12 file> <pkcs12 password> <signing service URL>
 */
public class ESignExample {

	public static void main(String[] args) throws Exception {
		if (args.length < 3) {
			System.out.println("Usage: ESignExample <pkcs12 file> <pkcs12 password> <signing service URL>");
			System.exit(1);
		}
		PKCS12Keystore keystore;
		// try-with-resources closes the file as soon as the keystore has been read.
		try (FileInputStream in = new FileInputStream(args[0])) {
			keystore = new PKCS12Keystore(in, args[1], false);
		}
		MerchantContext context = new MerchantContext(Environment.TEST, keystore);
		// Replaces the URL that the MerchantContext constructor took from the environment.
		context.getDhcConfig().setUrl(args[2]);
		ESigningFactory factory = new ESigningFactory();
		// Must come before getESigningFacade, which throws while no context is registered.
		// Registration itself throws if the environment or the keystore is null.
		factory.registerMerchantContext(context);
		ESigningFacade facade = factory.getESigningFacade();

		PDF pdf = new PDF();
		// The document is a few bytes of text, base64-encoded because the field holds B64 text.
		pdf.setB64DocumentBytes(Base64.getEncoder().encodeToString("%PDF-1.4 example".getBytes(StandardCharsets.UTF_8)));
		Doc doc = new Doc();
		doc.setLocalDocRef("doc-1");
		doc.setTitle("Example contract");
		doc.setDocType(pdf);
		Signer signer = new Signer();
		signer.setLocalSignerReference("signer-1");
		signer.addAcceptedPKI(new BankID());

		InsertOrderRequest insert = new InsertOrderRequest();
		insert.setOrderDescription("Example order");
		insert.addDocument(doc);
		insert.addSigner(signer);
		String orderID = facade.insertOrder(insert).getOrderID();
		System.out.println("OrderID: " + orderID);

		GetOrderStatusRequest status = new GetOrderStatusRequest();
		status.setOrderID(orderID);
		System.out.println("OrderStatus: " + facade.getOrderStatus(status).getOrderStatus());
	}
}
