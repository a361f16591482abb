/*
 * Sends TrustSign request messages to an e-signing service over HTTP and turns the XML replies
 * into typed response objects. Every public operation runs the same fixed pipeline: reject a null
 * request, fill in a default namespace, serialize the request to an XML string, parse and
 * schema-check it with verifyXML, sign it with the merchant keystore, and post the signed UTF-8
 * bytes through DHCHTTPClient. The reply then goes through verifyXML, then
 * validateIfErrorResponse, and is finally wrapped in the matching response class. The only shared
 * state is the MerchantContext given at construction, which supplies the keystore, the HTTP
 * configuration and the environment URL quoted in error text. Each failure surfaces as an
 * ESignClientException that carries an operation-specific ESignError and a one-element list
 * holding the human-readable cause.
 */
package no.quanevan.trust.esignclientapi.impl;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import no.quanevan.trust.esignclientapi.comm.DHCHTTPClient;
import no.quanevan.trust.esignclientapi.comm.DHCHTTPResponse;
import no.quanevan.trust.esignclientapi.ds.XMLSigner;
import no.quanevan.trust.esignclientapi.errorhandler.ESignXmlErrorHandler;
import no.quanevan.trust.esignclientapi.exception.ESignClientException;
import no.quanevan.trust.esignclientapi.statics.ESignError;
import no.quanevan.trust.esignclientapi.statics.ESignNamespace;
import no.quanevan.tt.bc.cryptlib.util.FileUtil;
import no.quanevan.trust.esignclientapi.util.String2Document;
import no.quanevan.trust.esignclientapi.util.XML2String;
import no.quanevan.tt.trustsign.tsm.xml.messages.AddEndUserSignatureRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.AddEndUserSignatureResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.CancelOrderRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.CancelOrderResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.DeleteDocumentDataRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.DeleteDocumentDataResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.ErrorResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.FinalizeOrderRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.FinalizeOrderResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GeneratePAdESRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GeneratePAdESResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetDocumentsRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetDocumentsResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetNotificationLogRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetNotificationLogResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetOrderDetailsRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetOrderDetailsResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetOrderRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetOrderResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetOrderStatusRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetOrderStatusResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetOrdersRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetOrdersResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetPAdESRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetPAdESResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetSDODetailsRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetSDODetailsResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetSDORequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetSDOResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetSignatureRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetSignatureResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetSigningProcessesRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.GetSigningProcessesResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.InsertOrderRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.InsertOrderResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.MerchantSignDocumentRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.MerchantSignDocumentResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.MergeSDOsRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.MergeSDOsResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.ModifyOrderDeadlineRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.ModifyOrderDeadlineResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.ModifySignerRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.ModifySignerResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.ModifySigningProcessRequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.ModifySigningProcessResponse;
import no.quanevan.tt.trustsign.tsm.xml.messages.TrustSignMessage;
import no.quanevan.tt.trustsign.tsm.xml.messages.ValidateSDORequest;
import no.quanevan.tt.trustsign.tsm.xml.messages.ValidateSDOResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Apart from the context, the class keeps no fields. Each call creates its own signer, HTTP client
 * and local strings, so one operation never sees another's intermediate request or reply. The
 * protected constructor means instances come only from code in this package or from subclasses.
 */
public class ESigningFacade {

    /**
     * This context is read by every operation at three points: the PKCS#12 keystore for signing,
     * the DHC configuration for posting, and the environment URL for the HTTP-status error
     * message. Nothing in the shown code reassigns it after construction.
     */
    private MerchantContext context = null;

    /**
     * The context is stored without a null check. A null context is only noticed at the first
     * operation, where context.getSigningPKCS12Keystore() throws inside the signing try block and
     * is reported as a signing failure, not as a construction error.
     */
    protected ESigningFacade(MerchantContext ctx) {
        this.context = ctx;
    }

    /**
     * Every operation calls this before serializing the request, so the namespace is part of the
     * XML that gets validated and signed. A namespace the caller already set is never touched. The
     * method is public, so callers can also apply it themselves before calling toXML on a request.
     */
    public void setNamespace(TrustSignMessage request) {
    	if (null == request.getNamespace()) {
    		request.setNamespace("http://www.vendor.example/tt/trustsign/2018/09/tsm#");	
    		// This second setNamespace call replaces the value set just above, so a request that
    		// had no namespace ends up with the namespace of ESignNamespace.ESIGN_MOST_RECENT.
    		// verifyXML later picks the XSD from the root xmlns attribute through
    		// ESignNamespace.getByNS, so this value must be one that enum recognises.
    		request.setNamespace(ESignNamespace.ESIGN_MOST_RECENT.getNamespace());
    	}
    }
    
    /**
     * Runs the full pipeline for an InsertOrderRequest and returns an InsertOrderResponse built
     * from the reply Document. Every failing stage, from the null check through the error-reply
     * check, throws ESignClientException with ESIGNFACADE_INSERTORDER_FAILED. Only the message
     * text says which stage failed, for example "Failed to sign InsertOrderRequst XML. " followed
     * by the cause.
     */
    public InsertOrderResponse insertOrder(InsertOrderRequest request) throws ESignClientException {
        // The null check must come first, because setNamespace and toXML both dereference the
        // request. A null input therefore never reaches signing or the network.
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input InsertOrderRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_INSERTORDER_FAILED, errparams);
        }
 
        // The namespace has to be set before toXML, otherwise the serialized string lacks it and
        // verifyXML cannot pick a schema. This mutates the caller's object, so the namespace stays
        // set on the request after the call returns.
        setNamespace(request);
       
        // convert request to xml
        String xmlrequest = null;
        try {
            // toXML builds a DOM Document and document2String flattens it into the exact text that
            // is later validated and signed. Any Throwable, including runtime errors raised while
            // building the XML, is caught and reported with the original message appended. A cause
            // without a message appends the text "null".
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input InsertOrderRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_INSERTORDER_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The Document returned here is discarded; only an exception matters. Validating
            // before signing means a request that breaks the schema is never signed or sent. Its
            // error message starts with "Failed to verify InsertOrderRequest xml representation.".
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify InsertOrderRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_INSERTORDER_FAILED, errparams);
        }

        // sign XML
        try {
            // A new XMLSigner is built for each call from whatever keystore the context returns at
            // that moment. A missing or unreadable keystore therefore fails here on every call,
            // not once at startup.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            // signXML takes the already validated string and returns a new string with the
            // signature added. From here on only signedXml is used; the unsigned xmlrequest is not
            // sent.
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign InsertOrderRequst XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_INSERTORDER_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The signed text is encoded as UTF-8 bytes for the POST body, and the third argument
            // is passed as null. The endpoint and connection settings come from
            // context.getDhcConfig(), not from the URL shown in the error message.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // Only statuses of 200 or below pass. For example 201, 302, 404 and 500 are all
            // rejected, and the message includes the environment URL, the response body, the
            // numeric status and the status text.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_INSERTORDER_FAILED, errparams);
            }
            // The body is taken as a string without a null or empty check. An empty or missing
            // body fails in the next stage, when verifyXML tries to parse it.
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            // The status-check exception raised inside this try block is rethrown unchanged.
            // Without this clause, the Throwable clause below would rewrap it and replace the
            // status details with the generic "unexpected error" text.
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            // This branch catches every other failure from posting: connection or I/O errors, a
            // null DHC configuration, or an encoding failure from getBytes. All of them share the
            // same generic prefix plus the cause's message.
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_INSERTORDER_FAILED, errparams);
        }

        // verify response
        try {
            // The reply goes through the same verifyXML as the request, so it must carry a
            // supported xmlns and satisfy that namespace's XSD. Here the returned Document is
            // kept, because it feeds both the error check and the response wrapper.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_INSERTORDER_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // The error-reply check runs only after schema validation has passed. A service error
            // reply must therefore itself be schema-valid, or it is reported as "Failed to verify
            // response xml" instead of as a service error.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            // The caught message is passed on as it is, with no stage prefix. For service errors
            // it already contains the order ID, transaction reference, error code and error text
            // built by validateIfErrorResponse.
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_INSERTORDER_FAILED, errparams);
        }
        
        // encapsulate result
        InsertOrderResponse insertOrderResponse = new InsertOrderResponse(responseDoc);
        // The response object is built from the validated Document. How it reads its fields is up
        // to InsertOrderResponse.
        return insertOrderResponse;
    }

    /**
     * Same pipeline as insertOrder, for a CancelOrderRequest, with ESIGNFACADE_CANCELORDER_FAILED
     * as the error for every stage. A successful return only means the service answered with a
     * schema-valid reply that has no root child element whose name starts with "Error".
     */
    public CancelOrderResponse cancelOrder(CancelOrderRequest request) throws ESignClientException {
        // A null input is rejected with the parameter "Input CancelOrderRequest cannot be null",
        // before any XML is built or any network traffic happens.
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input CancelOrderRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_CANCELORDER_FAILED, errparams);
        }
        
        // Because the request object is modified in place, sending the same CancelOrderRequest
        // again reuses the namespace set on the first call.
        setNamespace(request);
        
        // convert request to xml
        String xmlrequest = null;
        try {
            // Serialization can fail on fields the request cannot render. The message then reads
            // "Failed to get XML from input CancelOrderRequest. " plus the cause, and no signing
            // is attempted.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input CancelOrderRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_CANCELORDER_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // verifyXML parses the request twice, once plainly and once with schema validation. It
            // also opens the XSD resource each time, so this step costs more than a single parse.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify CancelOrderRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_CANCELORDER_FAILED, errparams);
        }

        // sign XML
        try {
            // If the context itself is null, the NullPointerException from this line is caught
            // below and reported as "Failed to sign CancelOrderRequest XML. null".
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign CancelOrderRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_CANCELORDER_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // getBytes with a charset name can throw UnsupportedEncodingException. That would be
            // caught by the Throwable branch below and reported as a communication error, not a
            // signing error.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // Redirects are not accepted here: a 3xx status is above 200 and ends the call with an
            // exception whose text includes the redirect body.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_CANCELORDER_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_CANCELORDER_FAILED, errparams);
        }

        // verify response
        try {
            // The reply's root xmlns decides which XSD checks it. A reply in a namespace other
            // than the one the request used still passes if ESignNamespace knows it.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_CANCELORDER_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // A reply whose root has a direct child named like "Error..." becomes an exception
            // here, even though the HTTP status was 200 or below.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_CANCELORDER_FAILED, errparams);
        }
        
        // encapsulate result
        CancelOrderResponse cancelOrderResponse = new CancelOrderResponse(responseDoc);
        // The CancelOrderResponse wraps the Document parsed from the reply string.
        return cancelOrderResponse;
    }
    
    /**
     * Sends a GetDocumentsRequest through the shared pipeline and wraps the reply in a
     * GetDocumentsResponse. All stages report ESIGNFACADE_GETDOCUMENTS_FAILED.
     */
    public GetDocumentsResponse getDocuments(GetDocumentsRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input GetDocumentsRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_GETDOCUMENTS_FAILED, errparams);
        }
 
        // setNamespace leaves the request alone if the caller already set any namespace. A
        // caller-chosen namespace must still be one ESignNamespace.getByNS recognises, or
        // verification fails.
        setNamespace(request);
        
        // convert request to xml
        String xmlrequest = null;
        try {
            // The request text built here is what is both validated and signed, so the signature
            // covers exactly the serialized request.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input GetDocumentsRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETDOCUMENTS_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // A schema failure stops the call before signing, so no signing key is used for
            // invalid input.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify GetDocumentsRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETDOCUMENTS_FAILED, errparams);
        }

        // sign XML
        try {
            // The keystore is passed straight to XMLSigner. How the key and certificate are chosen
            // inside it is up to that class.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign GetDocumentsRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETDOCUMENTS_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // Each call opens its own DHCHTTPClient, so no connection object is kept on this
            // facade between calls.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // A status of exactly 200 passes. A non-positive status from the client, such as 0 or
            // -1, also passes this check, and the call then goes on to parse the body.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_GETDOCUMENTS_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            // Only exceptions already thrown as ESignClientException inside this block are passed
            // through unchanged.
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETDOCUMENTS_FAILED, errparams);
        }

        // verify response
        try {
            // If the body is an HTML error page returned with status 200, it fails here with
            // "Failed to verify response xml." and the parser's message.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETDOCUMENTS_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // Service-side failures are recognised by the reply's content, not by the HTTP status,
            // which is why this separate check is needed after a 200.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETDOCUMENTS_FAILED, errparams);
        }
        
        // encapsulate result
        GetDocumentsResponse getDocumentsResponse = new GetDocumentsResponse(responseDoc);
        // The wrapped Document is the one from the non-validating parse inside verifyXML.
        return getDocumentsResponse;
    }

    /**
     * Sends a GetNotificationLogRequest and returns a GetNotificationLogResponse. Every failure
     * carries ESIGNFACADE_GETNOTIFICATIONLOG_FAILED together with a stage-specific message.
     */
    public GetNotificationLogResponse getNotificationLog(GetNotificationLogRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input GetNotificationLogRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_GETNOTIFICATIONLOG_FAILED, errparams);
        }
        
        // Done on the caller's object before toXML, so the XML root is created with the chosen
        // namespace.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // XML2String.document2String turns the DOM into a string. Whatever declaration or
            // whitespace it writes becomes part of the signed and sent text.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input GetNotificationLogRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETNOTIFICATIONLOG_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // Validation uses the XSD for the request's own namespace, which by default is the
            // ESIGN_MOST_RECENT namespace set just above.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify GetNotificationLogRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETNOTIFICATIONLOG_FAILED, errparams);
        }

        // sign XML
        try {
            // An XMLSigner constructor failure, such as an unreadable keystore, lands in the same
            // catch as a signXML failure and gets the same "Failed to sign" prefix.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign GetNotificationLogRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETNOTIFICATIONLOG_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The HTTP client receives the configuration object and the raw bytes. It is not given
            // the request type, so the endpoint must handle every message type at the same
            // address.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // The error text includes the response body, which may be long and is copied whole
            // into the exception parameter.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_GETNOTIFICATIONLOG_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            // The rethrown exception keeps ESIGNFACADE_GETNOTIFICATIONLOG_FAILED and its
            // status-based message.
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETNOTIFICATIONLOG_FAILED, errparams);
        }

        // verify response
        try {
            // Only a reply that both parses and validates gets past this point; otherwise the call
            // fails with the verifier's message appended.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETNOTIFICATIONLOG_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // The error check looks at the reply's root element's direct children only, not at
            // deeper levels.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETNOTIFICATIONLOG_FAILED, errparams);
        }
        
        // encapsulate result
        GetNotificationLogResponse getNotificationLogResponse = new GetNotificationLogResponse(responseDoc);
        // Returned only after all six stages have succeeded.
        return getNotificationLogResponse;
    }

    /**
     * Sends a GetOrderRequest and returns a GetOrderResponse. Stages and messages match the other
     * operations, and the error code is ESIGNFACADE_GETORDER_FAILED.
     */
    public GetOrderResponse getOrder(GetOrderRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input GetOrderRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDER_FAILED, errparams);
        }
        
        // Without this call, a request with a null namespace would serialize without a usable
        // xmlns, and verifyXML would reject it for an unsupported or missing namespace.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // Checked exceptions and errors from toXML are both caught, because the catch is on
            // Throwable.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input GetOrderRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDER_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The request is not sent when the schema rejects it. The caller sees "Failed to
            // verify GetOrderRequest xml representation." with the validator's message.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify GetOrderRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDER_FAILED, errparams);
        }

        // sign XML
        try {
            // Signing happens only after validation, so the signed bytes are the validated text
            // plus whatever signXML adds.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign GetOrderRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDER_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // Posting is synchronous: the method blocks until DHCHTTPClient.post returns a
            // response or throws.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // The environment URL in the message comes from context.getEnv(), which may differ
            // from where getDhcConfig() actually points the request.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_GETORDER_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            // The status exception passes through this clause unchanged instead of being caught by
            // the Throwable clause.
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDER_FAILED, errparams);
        }

        // verify response
        try {
            // The validating parse in verifyXML rejects any DOCTYPE in the reply, so a reply
            // carrying a DTD fails here.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDER_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // A service error becomes an exception whose text quotes order and transaction
            // identifiers, not a GetOrderResponse.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDER_FAILED, errparams);
        }
        
        // encapsulate result
        GetOrderResponse getOrderResponse = new GetOrderResponse(responseDoc);
        // The caller receives the response wrapper only when no "Error..." child element was found
        // under the reply root.
        return getOrderResponse;
    }

    /**
     * Sends a GetOrderDetailsRequest and returns a GetOrderDetailsResponse. Every stage uses
     * ESIGNFACADE_GETORDERDETAILS_FAILED.
     */
    public GetOrderDetailsResponse getOrderDetails(GetOrderDetailsRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input GetOrderDetailsRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERDETAILS_FAILED, errparams);
        }
        
        // The default is applied only if getNamespace() returns null.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // The serialized string is kept in xmlrequest for both validation and signing, so the
            // request object is serialized only once per call.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input GetOrderDetailsRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERDETAILS_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // This schema check of the request runs locally, before any network call, so invalid
            // requests fail without a round trip.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify GetOrderDetailsRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERDETAILS_FAILED, errparams);
        }

        // sign XML
        try {
            // The keystore getter runs on every call, so repeated calls repeat whatever work the
            // context does to produce the keystore.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign GetOrderDetailsRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERDETAILS_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The POST body is the signed XML. Nothing in the shown code adds headers here; the
            // null third argument is left to DHCHTTPClient to interpret.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // For example, a 400 reply with body "bad request" gives a message ending in "bad
            // request - 400 - " followed by the status text.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERDETAILS_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERDETAILS_FAILED, errparams);
        }

        // verify response
        try {
            // The same verifier used on the request now checks the reply against its own
            // namespace's schema.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERDETAILS_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // The check builds an ErrorResponse only when it finds a child element whose name
            // starts with "Error", so normal replies are not parsed as errors.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERDETAILS_FAILED, errparams);
        }
        
        // encapsulate result
        GetOrderDetailsResponse getOrderDetailsResponse = new GetOrderDetailsResponse(responseDoc);
        // The response is wrapped, not copied. The wrapper receives the same Document instance
        // that verifyXML returned.
        return getOrderDetailsResponse;
    }

    /**
     * Sends a GetOrdersRequest and returns a GetOrdersResponse. Any stage failure is tagged
     * ESIGNFACADE_GETORDERS_FAILED.
     */
    public GetOrdersResponse getOrders(GetOrdersRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input GetOrdersRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERS_FAILED, errparams);
        }
        
        // Namespace defaulting mutates the request. Callers who share one request object across
        // threads see that change.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // A failure here means the request could not be rendered; the remaining stages are
            // skipped.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input GetOrdersRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERS_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // verifyXML throws a plain Exception when the namespace is unsupported or the XSD is
            // missing from the classpath. Both cases show up here as request verification
            // failures.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify GetOrdersRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERS_FAILED, errparams);
        }

        // sign XML
        try {
            // Each signing uses a freshly constructed signer, so signer state does not carry over
            // between calls.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign GetOrdersRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERS_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The signed text is converted to UTF-8 just before sending, so characters outside
            // ASCII are sent as multi-byte sequences.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // The status check runs before the body is read into responseXml, so a rejected call
            // never assigns responseXml.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERS_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            // Rethrowing here keeps the status message instead of wrapping it in the generic
            // communication message.
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERS_FAILED, errparams);
        }

        // verify response
        try {
            // If the reply lacks an xmlns attribute, or uses a namespace unknown to
            // ESignNamespace, it fails here, with verifyXML's reason in the message.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERS_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // A reply whose first child element is named, for instance, "ErrorResponse" triggers
            // the error path; "OrderList" does not.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERS_FAILED, errparams);
        }
        
        // encapsulate result
        GetOrdersResponse getOrdersResponse = new GetOrdersResponse(responseDoc);
        // Reached only when the reply parsed, validated and carried no error element.
        return getOrdersResponse;
    }

    /**
     * Sends a GetOrderStatusRequest and returns a GetOrderStatusResponse. All stages report
     * ESIGNFACADE_GETORDERSTATUS_FAILED.
     */
    public GetOrderStatusResponse getOrderStatus(GetOrderStatusRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input GetOrderStatusRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERSTATUS_FAILED, errparams);
        }
        
        // The namespace set here decides, through verifyXML, which XSD the outgoing request is
        // checked against.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // Serialization happens after namespace defaulting, so the string includes the
            // namespace.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input GetOrderStatusRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERSTATUS_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // Any request field the XSD forbids or requires is checked here, before the request is
            // sent.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify GetOrderStatusRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERSTATUS_FAILED, errparams);
        }

        // sign XML
        try {
            // The signer gets the keystore object directly; a null keystore from the context fails
            // here and is reported as a signing failure.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign GetOrderStatusRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERSTATUS_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The whole signed message is sent in one POST; there is no retry in this method.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // A successful call must have a status no greater than 200; the service's 2xx codes
            // other than 200 are treated as errors.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERSTATUS_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERSTATUS_FAILED, errparams);
        }

        // verify response
        try {
            // The reply Document returned here is the one later passed to the error check and the
            // response constructor.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERSTATUS_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // Runs even for HTTP 200 replies, because the service can report failures inside a
            // normal reply body.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETORDERSTATUS_FAILED, errparams);
        }
        
        // encapsulate result
        GetOrderStatusResponse getOrderStatusResponse = new GetOrderStatusResponse(responseDoc);
        // The status wrapper is built only after every check has passed.
        return getOrderStatusResponse;
    }

    /**
     * Sends a GetSDORequest and returns a GetSDOResponse, using ESIGNFACADE_GETSDO_FAILED for
     * every stage.
     */
    public GetSDOResponse getSDO(GetSDORequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input GetSDORequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDO_FAILED, errparams);
        }
        
        // A request that already has a namespace keeps it, even if that namespace is not
        // ESIGN_MOST_RECENT.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // The string from document2String is the single source for both the schema check and
            // the signature.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input GetSDORequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDO_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The request is parsed twice inside verifyXML; a large request is therefore read
            // twice before it is signed.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify GetSDORequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDO_FAILED, errparams);
        }

        // sign XML
        try {
            // Signing keys come from the merchant context, so every operation on this facade signs
            // with the same keystore.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign GetSDORequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDO_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The reply body may be large; it is held in memory as one string, and then as a DOM
            // tree, before wrapping.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // Larger bodies still pass through this status check. Only the status decides whether
            // the body is accepted at this point.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_GETSDO_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDO_FAILED, errparams);
        }

        // verify response
        try {
            // The parsed reply is validated against the schema named by its own xmlns.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDO_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // An error reply is turned into an exception whose text includes the service error
            // code and text.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDO_FAILED, errparams);
        }
        
        // encapsulate result
        GetSDOResponse getSDOResponse = new GetSDOResponse(responseDoc);
        // The Document passed in is the reply tree itself, not a copy.
        return getSDOResponse;
    }

    /**
     * Sends a GetSDODetailsRequest and returns a GetSDODetailsResponse. Failures carry
     * ESIGNFACADE_GETSDODETAILS_FAILED.
     */
    public GetSDODetailsResponse getSDODetails(GetSDODetailsRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input GetSDODetailsRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDODETAILS_FAILED, errparams);
        }
        
        // The namespace is settled before serialization, as in the other operations.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // If toXML returns null, document2String receives null, and the resulting exception is
            // caught here as a serialization failure.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input GetSDODetailsRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDODETAILS_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The returned Document is ignored; only the exception matters for requests.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify GetSDODetailsRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDODETAILS_FAILED, errparams);
        }

        // sign XML
        try {
            // The signer is created inside the try block, so constructor exceptions get the same
            // handling as signing exceptions.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign GetSDODetailsRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDODETAILS_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The request goes to the endpoint in the DHC configuration; the operation is
            // identified only by the XML content.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // Any status up to and including 200 lets the body through to verification.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_GETSDODETAILS_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDODETAILS_FAILED, errparams);
        }

        // verify response
        try {
            // The reply is parsed twice, once plainly and once against the XSD, before it is
            // returned.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDODETAILS_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // The ErrorResponse constructor is reached only when an "Error..." child exists, so a
            // reply without one skips it.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSDODETAILS_FAILED, errparams);
        }
        
        // encapsulate result
        GetSDODetailsResponse getSDODetailsResponse = new GetSDODetailsResponse(responseDoc);
        // Returned only after a reply without an error element.
        return getSDODetailsResponse;
    }

    /**
     * Sends a GetSigningProcessesRequest and returns a GetSigningProcessesResponse. Every stage
     * uses ESIGNFACADE_GETSIGNINGPROCESSES_FAILED.
     */
    public GetSigningProcessesResponse getSigningProcesses(GetSigningProcessesRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input GetSigningProcessesRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSIGNINGPROCESSES_FAILED, errparams);
        }
        
        // The namespace is defaulted in place on the caller's request.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // The request is serialized once and reused for validation and signing.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input GetSigningProcessesRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSIGNINGPROCESSES_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The request's schema is picked from its root xmlns attribute, which follows from the
            // namespace set above.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify GetSigningProcessesRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSIGNINGPROCESSES_FAILED, errparams);
        }

        // sign XML
        try {
            // This stage fails if the context's keystore cannot be used for signing, and the
            // message says "Failed to sign GetSigningProcessesRequest XML.".
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign GetSigningProcessesRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSIGNINGPROCESSES_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The body bytes are the signed string encoded as UTF-8.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // Error text includes the environment URL in square brackets, followed by the body and
            // the status details.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_GETSIGNINGPROCESSES_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSIGNINGPROCESSES_FAILED, errparams);
        }

        // verify response
        try {
            // The reply must be well-formed XML with a supported namespace and must match that
            // namespace's XSD.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSIGNINGPROCESSES_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // A service error reply is reported with the identifiers and error details read from
            // it.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETSIGNINGPROCESSES_FAILED, errparams);
        }
        
        // encapsulate result
        GetSigningProcessesResponse getSigningProcessesResponse = new GetSigningProcessesResponse(responseDoc);
        // The wrapper is built from the validated reply tree.
        return getSigningProcessesResponse;
    }

    /**
     * Sends a MergeSDOsRequest and returns a MergeSDOsResponse. All stages report
     * ESIGNFACADE_MERGESDOS_FAILED.
     */
    public MergeSDOsResponse mergeSDOs(MergeSDOsRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input MergeSDOsRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_MERGESDOS_FAILED, errparams);
        }
        
        // Must run before toXML so the serialized root carries the namespace.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // Serialization errors are reported with the stage prefix and the cause's message.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input MergeSDOsRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MERGESDOS_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // A merge request that breaks the request schema is stopped here and never signed.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify MergeSDOsRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MERGESDOS_FAILED, errparams);
        }

        // sign XML
        try {
            // Signing uses the merchant's PKCS#12 keystore fetched from the context for this call.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign MergeSDOsRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MERGESDOS_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // Posted synchronously; this thread waits for the reply.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // A rejected status ends the call here, and the body text is included in the
            // exception.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_MERGESDOS_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MERGESDOS_FAILED, errparams);
        }

        // verify response
        try {
            // The reply is checked with the same two-parse verifier used for requests.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MERGESDOS_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // Error replies become exceptions with the text built by validateIfErrorResponse.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MERGESDOS_FAILED, errparams);
        }
        
        // encapsulate result
        MergeSDOsResponse mergeSDOsResponse = new MergeSDOsResponse(responseDoc);
        // The merge result is wrapped from the reply Document.
        return mergeSDOsResponse;
    }

    /**
     * Sends a ModifyOrderDeadlineRequest and returns a ModifyOrderDeadlineResponse. Every failure
     * uses ESIGNFACADE_MODIFYORDERDEADLINE_FAILED.
     */
    public ModifyOrderDeadlineResponse modifyOrderDeadline(ModifyOrderDeadlineRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input ModifyOrderDeadlineRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYORDERDEADLINE_FAILED, errparams);
        }
        
        // A request with a null namespace gets the ESIGN_MOST_RECENT namespace.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // Any field that toXML cannot render causes a failure at this stage.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input ModifyOrderDeadlineRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYORDERDEADLINE_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // Deadline values that break the XSD are rejected here, before sending.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify ModifyOrderDeadlineRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYORDERDEADLINE_FAILED, errparams);
        }

        // sign XML
        try {
            // A signer is created for this call from the context's keystore.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign ModifyOrderDeadlineRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYORDERDEADLINE_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The signed request goes out as UTF-8 bytes using the context's HTTP configuration.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // Statuses above 200 end the call, with URL, body, status and status text in the
            // message.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYORDERDEADLINE_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYORDERDEADLINE_FAILED, errparams);
        }

        // verify response
        try {
            // The reply must validate against its namespace's schema before any error check.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYORDERDEADLINE_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // Service error replies are rejected here with their error details.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYORDERDEADLINE_FAILED, errparams);
        }
        
        // encapsulate result
        ModifyOrderDeadlineResponse modifyOrderDeadlineResponse = new ModifyOrderDeadlineResponse(responseDoc);
        // The deadline-change result is wrapped from the reply.
        return modifyOrderDeadlineResponse;
    }

    /**
     * Sends a ModifySigningProcessRequest and returns a ModifySigningProcessResponse. All stages
     * report ESIGNFACADE_MODIFYSIGNINGPROCESS_FAILED.
     */
    public ModifySigningProcessResponse modifySigningProcess(ModifySigningProcessRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input ModifySigningProcessRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYSIGNINGPROCESS_FAILED, errparams);
        }
        
        // The namespace is applied before serializing.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // The request is rendered to a string that both validation and signing use.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input ModifySigningProcessRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYSIGNINGPROCESS_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The schema check on the request runs before signing.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify ModifySigningProcessRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYSIGNINGPROCESS_FAILED, errparams);
        }

        // sign XML
        try {
            // Signing happens only after the request has passed validation.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign ModifySigningProcessRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYSIGNINGPROCESS_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // This sends the signed bytes to the configured endpoint.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // A status above 200 is treated as a communication failure.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYSIGNINGPROCESS_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYSIGNINGPROCESS_FAILED, errparams);
        }

        // verify response
        try {
            // The reply is validated before it is inspected.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYSIGNINGPROCESS_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // An error reply is converted into an exception here.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_MODIFYSIGNINGPROCESS_FAILED, errparams);
        }
        
        // encapsulate result
        ModifySigningProcessResponse modifySigningProcessResponse = new ModifySigningProcessResponse(responseDoc);
        // The result is wrapped from the reply Document.
        return modifySigningProcessResponse;
    }

    /**
     * Sends a GetPAdESRequest and returns a GetPAdESResponse, using ESIGNFACADE_GETPADES_FAILED.
     * Unlike the other operations, a reply that fails schema validation is not rejected outright:
     * it is reparsed without a schema and, if that succeeds, goes on to the error check and is
     * returned.
     */
    public GetPAdESResponse getPAdES(GetPAdESRequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input GetPAdESRequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_GETPADES_FAILED, errparams);
        }
        
        // The namespace is defaulted before serialization, as elsewhere.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // The request is serialized once for validation and signing.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input GetPAdESRequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETPADES_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The outgoing request is still validated strictly; the relaxed handling applies only
            // to the reply.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify GetPAdESRequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETPADES_FAILED, errparams);
        }

        // sign XML
        try {
            // The signer is built from the context's keystore for this call.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign GetPAdESRequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETPADES_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The signed request is posted as UTF-8 bytes.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // Status handling is the same as the other operations: anything above 200 fails.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_GETPADES_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
        	// Before rethrowing, the stack trace of the status exception is printed to standard
        	// error. The exception itself is rethrown unchanged.
        	t.printStackTrace();
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETPADES_FAILED, errparams);
        }

        // Flushes standard output; this has no effect on the request or the reply.
        System.out.flush();
        
        // verify response
        try {
            // The first attempt is full verification, which returns the parsed reply only if it
            // also matches the XSD.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            // This message is prepared before the fallback. If the fallback also fails, this text,
            // which holds the schema error, is what the caller sees, not the fallback's own error.
            errparams.add("Failed to verify response xml. " + t.getMessage());
            // fall back to parsing the response without schema validation
            try {
                // A fresh String2Document parses the reply with no schema check, so a well-formed
                // reply that fails the XSD is still accepted.
                String2Document s2d = new String2Document();
                // After a successful fallback, responseDoc holds the unvalidated tree and the
                // schema error is dropped without being reported.
                responseDoc = s2d.createDocumentFromString(responseXml);
            } catch (Throwable t2) {
                // Reached only when the reply is not even parseable, for example an empty body. It
                // throws with the earlier verification message.
                throw new ESignClientException(ESignError.ESIGNFACADE_GETPADES_FAILED, errparams);
            }
        }

        // check if payload contains an error response from the ESign server
        try {
            // The error check still runs on the fallback Document, so a non-validating error reply
            // is still reported as a service error.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_GETPADES_FAILED, errparams);
        }
        
        // encapsulate result        
        return new GetPAdESResponse(responseDoc);
    }

    /**
     * Sends a GeneratePAdESRequest and returns a GeneratePAdESResponse. The request name and error
     * code are held in locals so every stage's message and code come from one place. Reply
     * validation here is strict, with no fallback parse.
     */
    public GeneratePAdESResponse generatePAdES(GeneratePAdESRequest request) throws ESignClientException {
    	// Used in every message, e.g. "Failed to sign GeneratePAdESRequest XML. " plus the cause.
    	String requestName = "GeneratePAdESRequest";
    	// Every stage throws with this single error value, so changing it here changes the code
    	// reported for all stages.
    	ESignError esignfacadeRequestFailed = ESignError.ESIGNFACADE_GENERATEPADES_FAILED;
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input " + requestName + " cannot be null");
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // The namespace is set on the request before toXML runs.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // Any failure building the request XML is reported with the request name from the
            // local variable.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input " +requestName + ". " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // An invalid request fails here, before signing.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify " + requestName + " xml representation. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // sign XML
        try {
            // The keystore comes from the context on each call.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign " + requestName + " XML. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The signed XML is posted as UTF-8 bytes.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // A status above 200 fails the call.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(esignfacadeRequestFailed, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
        	// The stack trace is printed to standard error, and then the same exception is
        	// rethrown.
        	t.printStackTrace();
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // verify response
        try {
            // The reply must pass full validation; unlike getPAdES, there is no non-validating
            // fallback here.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // Service errors carried in the reply are converted to exceptions.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // encapsulate result        
        return new GeneratePAdESResponse(responseDoc);
    }

    /**
     * Sends a ValidateSDORequest and returns a ValidateSDOResponse, reporting
     * ESIGNFACADE_VALIDATESDO_FAILED from every stage. A successful return only means the service
     * answered without an error element; any validation verdict is inside the returned response.
     */
    public ValidateSDOResponse validateSDO(ValidateSDORequest request) throws ESignClientException {
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input ValidateSDORequest cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_VALIDATESDO_FAILED, errparams);
        }
        
        // The request's namespace is defaulted in place.
        setNamespace(request);
        
        // convert request to xml
        String xmlrequest = null;
        try {
            // The request is serialized once; that string is validated and signed.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input ValidateSDORequest. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_VALIDATESDO_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The outgoing request is schema-checked before signing.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify ValidateSDORequest xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_VALIDATESDO_FAILED, errparams);
        }

        // sign XML
        try {
            // Signing uses the context's keystore.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign ValidateSDORequest XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_VALIDATESDO_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The request is posted with the context's DHC configuration.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // Replies with a status above 200 are rejected.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_VALIDATESDO_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_VALIDATESDO_FAILED, errparams);
        }

        // verify response
        try {
            // The reply must pass both parses in verifyXML.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_VALIDATESDO_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // An error element in the reply becomes an exception.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_VALIDATESDO_FAILED, errparams);
        }
        
        // encapsulate result
        ValidateSDOResponse validateSDOResponse = new ValidateSDOResponse(responseDoc);
        // The wrapper holds the reply tree.
        return validateSDOResponse;
    }
    
    /**
     * Sends a DeleteDocumentDataRequest and returns a DeleteDocumentDataResponse. Error code and
     * request name sit in locals shared by every stage. Note the method name spells "Documentdata"
     * with a lowercase d, which callers must use.
     */
    public DeleteDocumentDataResponse deleteDocumentdata(DeleteDocumentDataRequest request) throws ESignClientException {
    	// The single error code reported for every stage of this call.
    	ESignError esignfacadeRequestFailed = ESignError.ESIGNFACADE_DELETEDOCUMENTDATA_FAILED;
    	// The text inserted into every stage message for this operation.
    	String requestName = "DeleteDocumentDataRequest";
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input " + requestName + " cannot be null");
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // The namespace is defaulted before serialization.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // The request becomes the string that is validated and signed.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input " +requestName + ". " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // Requests that break the schema are not sent.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify " + requestName + " xml representation. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // sign XML
        try {
            // A signer is built from the context keystore.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign " + requestName + " XML. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The signed request is sent as UTF-8.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // Statuses above 200 fail the call.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(esignfacadeRequestFailed, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
        	// The stack trace is printed, and then the exception is rethrown as is.
        	t.printStackTrace();
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // verify response
        try {
            // The reply is verified strictly.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // Error replies become exceptions.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // encapsulate result        
        return new DeleteDocumentDataResponse(responseDoc);
    }

    /**
     * Sends a FinalizeOrderRequest and returns a FinalizeOrderResponse, reporting
     * ESIGNFACADE_FINALIZEORDER_FAILED through a local that every stage shares.
     */
    public FinalizeOrderResponse finalizeOrder(FinalizeOrderRequest request) throws ESignClientException {
    	ESignError esignfacadeRequestFailed = ESignError.ESIGNFACADE_FINALIZEORDER_FAILED;
    	String requestName = "FinalizeOrderRequest";
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input " + requestName + " cannot be null");
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // The namespace is defaulted in place.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // The request is serialized once for both later stages.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input " +requestName + ". " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The outgoing XML is schema-checked before signing.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify " + requestName + " xml representation. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // sign XML
        try {
            // Signing uses the context keystore.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign " + requestName + " XML. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The signed bytes are posted to the configured endpoint.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // Any status above 200 is a failure.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(esignfacadeRequestFailed, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
        	// The stack trace is printed before rethrowing.
        	t.printStackTrace();
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // verify response
        try {
            // Strict verification of the reply.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // Error replies are converted to exceptions.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // The finalize result is wrapped from the reply Document.
        return new FinalizeOrderResponse(responseDoc);
    }
    
    /**
     * Sends a ModifySignerRequest and returns a ModifySignerResponse.
     * ESIGNFACADE_MODIFYSIGNER_FAILED and the request name are held in locals for every stage.
     */
    public ModifySignerResponse modifySigner(ModifySignerRequest request) throws ESignClientException {
    	ESignError esignfacadeRequestFailed = ESignError.ESIGNFACADE_MODIFYSIGNER_FAILED;
    	String requestName = "ModifySignerRequest";
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input " + requestName + " cannot be null");
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // The namespace is set before serialization.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // The request is rendered once.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input " +requestName + ". " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // Invalid requests stop here.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify " + requestName + " xml representation. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // sign XML
        try {
            // Signing uses the context keystore.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign " + requestName + " XML. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The signed bytes are posted as UTF-8.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // A status above 200 fails the call.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(esignfacadeRequestFailed, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
        	// The stack trace is printed before the exception is rethrown.
        	t.printStackTrace();
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // verify response
        try {
            // The reply must validate.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // An error element triggers an exception.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // The signer-change result is wrapped.
        return new ModifySignerResponse(responseDoc);
    }

    /**
     * Sends a GetSignatureRequest and returns a GetSignatureResponse, with
     * ESIGNFACADE_GETSIGNATURE_FAILED for every stage. This is the only operation shown that also
     * writes the raw reply to standard output.
     */
    public GetSignatureResponse getSignature(GetSignatureRequest request) throws ESignClientException {
    	ESignError esignfacadeRequestFailed = ESignError.ESIGNFACADE_GETSIGNATURE_FAILED;
    	String requestName = "GetSignatureRequest";
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input " + requestName + " cannot be null");
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // The namespace is defaulted in place.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // The request is serialized once.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input " +requestName + ". " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The request is schema-checked before signing.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify " + requestName + " xml representation. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // sign XML
        try {
            // Signing uses the context keystore.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign " + requestName + " XML. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The signed request is posted.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // A status above 200 fails the call, so nothing is printed in that case.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(esignfacadeRequestFailed, errparams);
            }
            responseXml = response.getContent();
            // Prints the full reply body to standard output on every successful HTTP exchange,
            // before it is verified. Whatever the reply contains ends up in the process's stdout.
            System.out.println("ResponseXML: " + responseXml);
        } catch (ESignClientException t) {
        	// The stack trace is printed before rethrowing.
        	t.printStackTrace();
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // verify response
        try {
            // Strict verification of the printed reply.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // An error reply becomes an exception.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // encapsulate result
        return new GetSignatureResponse(responseDoc);
    }

    /**
     * Sends a MerchantSignDocumentRequest and returns a MerchantSignDocumentResponse, with
     * ESIGNFACADE_MERCHANTSIGNDOC_FAILED for every stage. It checks three request fields before
     * the shared pipeline. After the network step it catches Exception rather than Throwable, so
     * Errors such as OutOfMemoryError escape unwrapped from posting, reply verification and the
     * error check.
     */
    public MerchantSignDocumentResponse merchantSignDocument(MerchantSignDocumentRequest request) throws ESignClientException {
    	ESignError esignfacadeRequestFailed = ESignError.ESIGNFACADE_MERCHANTSIGNDOC_FAILED;
    	// Unlike the other locals of this kind, this name has no "Request" suffix, so messages
    	// read e.g. "Failed to sign MerchantSignDocument XML.".
    	String requestName = "MerchantSignDocument";
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input " + requestName + " cannot be null");
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // Only null is rejected; an empty description passes this check and is left to schema
        // validation.
        if (request.getDescription() == null) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input description cannot be null");
            throw new ESignClientException(esignfacadeRequestFailed, errparams);        	
        }
        
        // A null docType is rejected before any XML is built; other values are left to the schema.
        if (request.getDocType() == null) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input docType cannot be null");
            throw new ESignClientException(esignfacadeRequestFailed, errparams);        	
        }

        // Read once, so the blank check and the message refer to the same value.
        String merchantSigningPKIType = request.getMerchantSigningPKIType();
        // Trimming means a value of only spaces, such as "   ", is rejected like null. The message
        // still says "cannot be null" in both cases.
        if (null == merchantSigningPKIType || merchantSigningPKIType.trim().length() == 0) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input merchantSigningPKIType cannot be null");
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // The namespace is set only after all three field checks pass.
        setNamespace(request);
 
        // convert request to xml
        String xmlrequest = null;
        try {
            // Serialization still catches Throwable, unlike the later stages.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input " +requestName + ". " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The request is validated before signing.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify " + requestName + " xml representation. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // sign XML
        try {
            // Signing uses the context keystore.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign " + requestName + " XML. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The signed request is posted as UTF-8.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // A status above 200 fails the call.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(esignfacadeRequestFailed, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            throw t;
        } catch (Exception t) {
            // This catch is on Exception, so a JVM Error thrown while posting propagates as it is,
            // not as an ESignClientException.
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // verify response
        try {
            // Strict verification; an Error thrown here also escapes unwrapped.
            responseDoc = verifyXML(responseXml);
        } catch (Exception t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // Error replies become exceptions; this catch also covers only Exception.
            validateIfErrorResponse(responseDoc);
        } catch (Exception t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(esignfacadeRequestFailed, errparams);
        }
        
        // encapsulate result        
        return new MerchantSignDocumentResponse(responseDoc);
    }

    /**
     * Sends an AddEndUserSignatureRequest and returns an AddEndUserSignatureResponse. Every stage
     * uses ESIGNFACADE_ADDENDUSERSIGNATURE_FAILED, and messages use the local request name.
     */
    public AddEndUserSignatureResponse addEndUserSignature(AddEndUserSignatureRequest request) throws ESignClientException {
    	// Inserted into every stage message of this operation.
    	String requestName = "AddEndUserSignatureRequest";
        if (null == request) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Input " + requestName + " cannot be null");
            throw new ESignClientException(ESignError.ESIGNFACADE_ADDENDUSERSIGNATURE_FAILED, errparams);
        }
        
        // The namespace is defaulted before serialization.
        setNamespace(request);
       
        // convert request to xml
        String xmlrequest = null;
        try {
            // The request is serialized once.
            xmlrequest = XML2String.document2String(request.toXML());
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to get XML from input " +requestName + ". " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_ADDENDUSERSIGNATURE_FAILED, errparams);
        }

        // verify input XML to make sure that we obey XSD for request
        String responseXml = null;
        String signedXml = null;
        Document responseDoc = null;
        
        try {
            // The request must pass its schema before signing.
            verifyXML(xmlrequest);            
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify " + requestName + " xml representation. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_ADDENDUSERSIGNATURE_FAILED, errparams);
        }

        // sign XML
        try {
            // Signing uses the context keystore.
            XMLSigner signer = new XMLSigner(context.getSigningPKCS12Keystore());
            signedXml = signer.signXML(xmlrequest);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to sign " + requestName + " XML. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_ADDENDUSERSIGNATURE_FAILED, errparams);                
        }
        
        // send to DHC
        try {
            DHCHTTPClient communicator = new DHCHTTPClient();
            // The signed request is posted as UTF-8.
            DHCHTTPResponse response = communicator.post(context.getDhcConfig(), signedXml.getBytes("UTF-8"), null);
            // A status above 200 fails the call.
            if (response.getStatus() > 200) {
                ArrayList<String> errparams = new ArrayList<String>();
                errparams.add("Failed to communicate to ["+context.getEnv().getUrl()+"] Error returned: " + response.getContent() + " - "
                        + response.getStatus() + " - " + response.getStatusText());
                throw new ESignClientException(ESignError.ESIGNFACADE_ADDENDUSERSIGNATURE_FAILED, errparams);
            }
            responseXml = response.getContent();
        } catch (ESignClientException t) {
            // The status exception is rethrown without printing.
            throw t;
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("An unexpected error occured communicating with the ESign infrastructure: " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_ADDENDUSERSIGNATURE_FAILED, errparams);
        }

        // verify response
        try {
            // Strict verification of the reply.
            responseDoc = verifyXML(responseXml);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add("Failed to verify response xml. " + t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_ADDENDUSERSIGNATURE_FAILED, errparams);
        }

        // check if payload contains an error response from the ESign server
        try {
            // An error reply becomes an exception.
            validateIfErrorResponse(responseDoc);
        } catch (Throwable t) {
            ArrayList<String> errparams = new ArrayList<String>();
            errparams.add(t.getMessage());
            throw new ESignClientException(ESignError.ESIGNFACADE_ADDENDUSERSIGNATURE_FAILED, errparams);
        }
        
        // The signature-addition result is wrapped from the reply.
        return new AddEndUserSignatureResponse(responseDoc);
    }

    /**
     * Checks a request or reply string by parsing it twice. First String2Document builds the
     * Document that is returned. Then a validating JAXP parser checks the same text against the
     * XSD that belongs to the root element's xmlns value, and that second parse's tree is thrown
     * away. Any problem is thrown as an exception, which callers wrap with their own error code.
     */
    private Document verifyXML(String xml) throws Exception {
        String2Document s2d = new String2Document();
        // Malformed or null input fails here, before any namespace or schema lookup.
        Document responseDoc = s2d.createDocumentFromString(xml);

        // Reads the attribute literally named xmlns, i.e. the default-namespace declaration on the
        // root. A root whose namespace comes only through a prefix such as tsm: has no such
        // attribute, so its schema lookup cannot match.
        String xmlns = responseDoc.getDocumentElement().getAttribute("xmlns");
        String schemaFile = ESignNamespace.ESIGN_MOST_RECENT.getXsd();
        if (null == xmlns) {
        	throw new Exception("Invalid TrustSignMessage or RMSMessage. XML did not verify. Missing xml namespace (xmlns) attribute");
        }
        // getByNS maps the namespace string to an enum constant; null means the namespace is not
        // one this client supports.
        ESignNamespace ns = ESignNamespace.getByNS(xmlns);
        if (null == ns) {
        	// The unsupported namespace is quoted in the message, so the caller can see which
        	// value arrived.
        	throw new Exception("Invalid TrustSignMessage or RMSMessage. XML did no verify. Xml namespace ("+xmlns+") is not supported");
        }
        // Each supported namespace carries its own XSD resource path, so requests and replies in
        // different supported namespaces are checked against different schemas.
        schemaFile = ns.getXsd();
        // The schema is loaded as a classpath resource through FileUtil, and a new stream is
        // opened on every call.
        InputStream is = FileUtil.getResourceFromStream(schemaFile);        
        if (null == is) {
        	// A null stream means the XSD is not on the classpath; the message names the missing
        	// path.
        	throw new Exception("Invalid TrustSignMessage or RMSMessage. XML did no verify. Xsd ("+schemaFile+") is not in classpath");
        }
                
        // A new factory is created on every call, so no parser settings are shared between calls
        // or threads.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // XSD validation matches elements by namespace, so the parser must be namespace-aware for
        // the schema to apply.
        dbf.setNamespaceAware(true);
        // Together with the schemaLanguage attribute below, validating=true makes JAXP validate
        // against W3C XML Schema instead of a DTD.
        dbf.setValidating(true);
        // Any DOCTYPE declaration makes the validating parse fail. If the platform parser does not
        // recognise this feature, setFeature throws ParserConfigurationException and every
        // verification fails.
        dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // Selects W3C XML Schema as the validation language; the following attribute supplies the
        // schema itself.
        dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
        // The open stream is handed to the parser as the schema source and is read during parse,
        // so it must stay open until parsing ends.
        dbf.setAttribute("http://java.sun.com/xml/jaxp/properties/schemaSource", is);
        DocumentBuilder docBuidler = dbf.newDocumentBuilder();
        // Validation problems go to ESignXmlErrorHandler. Whether a schema violation aborts the
        // parse and throws is decided by that handler.
        docBuidler.setErrorHandler(new ESignXmlErrorHandler());
        try {
        	// The Document from this validating parse is not kept; the call exists only to surface
        	// validation errors.
        	docBuidler.parse(new InputSource(new StringReader(xml)));
        } finally {
        	// Closes the schema stream even when parsing throws, so no resource stays open after a
        	// failed verification.
        	is.close();
        }

        // Returns the tree from the first, non-validating parse, which callers pass on to the
        // error check and to response constructors.
        return responseDoc;
    }

    /**
     * throws an exception if the response root has a child element whose name starts with "Error"
     */
    protected void validateIfErrorResponse(Document responseDoc) throws Exception {
        // Only the root's direct children are inspected; "Error..." elements nested deeper do not
        // count.
        Element root = responseDoc.getDocumentElement();

        // lets see if we received a ESign error
        boolean iserror = false;
        // The child list also holds text, whitespace and comment nodes, which the element-type
        // test below skips.
        NodeList nl = root.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                // getNodeName returns the qualified name including any prefix. So "ErrorResponse"
                // and "ErrorCode" match, but "tsm:ErrorResponse" does not, because it starts with
                // the prefix.
                String nn = nl.item(i).getNodeName();
                if (null != nn && nn.startsWith("Error")) {
                    iserror = true;
                    // The first matching child ends the scan; which child matched is not used,
                    // because ErrorResponse reads the whole Document.
                    break;
                }
            }
        }

        // if not, return to caller
        if (!iserror) {
            // A reply without such a child returns normally and is treated as a success.
            return;
        }

        // otherwise we should have an error

        ErrorResponse errorresponse = new ErrorResponse(responseDoc);
        // These four values come from the ErrorResponse wrapper. Any that are absent are
        // concatenated into the message as "null".
        String errorcode = errorresponse.getErrorCode();
        String errorText = errorresponse.getErrorText();
        String orderid = errorresponse.getOrderID();
        String transid = errorresponse.getTransRef();

        // Thrown as a plain Exception. Every caller wraps only its message, e.g. "ESign returned
        // an error response. OrderId [42] TransId [null] ...", into an ESignClientException with
        // its own error code.
        throw new Exception("ESign returned an error response. OrderId [" + orderid + "] TransId [" + transid
                + "] ESignService(TSOS) ErrorCode [" + errorcode + "] ErrorText [" + errorText + "]");
    }

}
