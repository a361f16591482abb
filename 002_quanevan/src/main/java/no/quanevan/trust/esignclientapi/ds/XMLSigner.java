/*
 * Produces an enveloping XML signature over a caller's XML string, using the private key and leaf
 * certificate held by a PKCS12Keystore. The constructor checks that the keystore has a private key
 * and loads a JSR 105 DOM signature factory. The public signXML parses the input, builds the
 * KeyInfo and the reference, and passes the root element to the private signXML. That method wraps
 * the element in an Object with Id "object", signs it into a new document and serialises the
 * result to a UTF-8 string. KeyInfo and the reference are kept in fields that each public call
 * overwrites, so the private method relies on the public one having run first.
 */
package no.quanevan.trust.esignclientapi.ds;

import java.io.ByteArrayOutputStream;
import java.security.Provider;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.xml.crypto.XMLStructure;
import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import no.quanevan.trust.esignclientapi.p12.PKCS12Keystore;
import no.quanevan.trust.esignclientapi.util.String2Document;

import org.w3c.dom.Document;

public class XMLSigner
{
  private XMLSignatureFactory fac;
  private KeyInfoFactory kif;
  private KeyInfo ki;
  private Reference ref;
  private PKCS12Keystore sks;

  /**
   * Constructs an XMLSigner
   * 
   * @param sks
   *          - The PKCS12Keystore that will be used when signing an XML
   *          document
   * @throws InstantiationException
   */
  public XMLSigner(PKCS12Keystore sks) throws InstantiationException
  {
    // Both keystore checks run before any provider loading, so a missing key fails with a checked
    // InstantiationException rather than the unchecked exception below.
    if (null == sks)
      throw new InstantiationException("Unable to instantiate XMLSigner. Input PKCS12Keystore is null.");
    if (null == sks.getPrivateKey())
      throw new InstantiationException("Unable to instantiate XMLSigner. Could not get the private key from input PKCS12Keystore.");

    this.sks = sks;

    try
    {
      // The provider class name comes from the jsr105Provider system property and defaults to the
      // JDK's bundled reference implementation.
      String providerName = System.getProperty("jsr105Provider", "org.jcp.xml.dsig.internal.dom.XMLDSigRI");

      // The provider is created reflectively through its no-arg constructor; a missing class or a
      // class that is not a Provider ends up in the Throwable catch below.
      fac = XMLSignatureFactory.getInstance("DOM", (Provider)Class.forName(providerName).newInstance());
      kif = fac.getKeyInfoFactory();
    }
    catch (Throwable t)
    {
      throw new RuntimeException("Unable to instantiate XMLSigner. Could not load Provider(jsr105Provider). Check java security/policy settings. ", t);
    }
  }

  /**
   * @return The certificate from the PKCS12Keystore used by this XMLSigner to
   *         sign XML documents
   */
  public X509Certificate getSignerCertificate()
  {
    return sks.getLeafCertificate();
  }

  /**
   * @param xmlAsString
   *          - The XML document to sign, in string format
   * @return The signed XML document in string format
   * @throws SignatureException
   */
  public String signXML(String xmlAsString) throws SignatureException
  {
    try
    {
      X509Certificate cert = getSignerCertificate();
      // KeyInfo carries one X509Data holding only the leaf certificate, so verifiers receive the
      // signer certificate but not the rest of the chain.
      X509Data x5 = kif.newX509Data(Collections.nCopies(1, cert));

      ki = kif.newKeyInfo(Collections.nCopies(1, x5));

      // "#object" must match the Id "object" given to the XMLObject in the private signXML, or the
      // reference cannot be resolved when signing.
      ref = fac.newReference("#object", fac.newDigestMethod("http://www.w3.org/2001/04/xmlenc#sha256", null));

      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);

      String2Document s2d = new String2Document();

      Document doc;
      try
      {
        doc = s2d.createDocumentFromString(xmlAsString);
      }
      catch (Exception e)
      {
        throw new SignatureException("XMLSigner.signXML failed. Could not create an XML Document from input XML string", e);
      }

      // A parsed document that has no root element is rejected before signing.
      if (null == doc.getDocumentElement())
        throw new SignatureException("XMLSigner.signXML. Input XML Document is empty.");

      XMLStructure content = new DOMStructure(doc.getDocumentElement());

      return signXML(content);
    }
    catch (Exception e)
    {
      // Every failure in this block is rewrapped here, including the SignatureExceptions thrown
      // above, so callers see the message prefixed with "Reason:".
      throw new SignatureException("XMLSigner.signXml failed. Reason: " + e.getMessage());
    }
  }

  /**
   * Wraps the content in an object element and signs it with an enveloping
   * signature
   * 
   * @param content
   * @return The signed XML document in string format
   * @throws Exception
   */
  private String signXML(XMLStructure content) throws Exception
  {
    // Create the XMLObject (based on content)
    XMLObject obj = fac.newXMLObject(Collections.nCopies(1, content), "object", null, null);

    // Create the SignedInfo
    SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod("http://www.w3.org/2001/10/xml-exc-c14n#", (C14NMethodParameterSpec)null), fac.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), Collections.nCopies(1, ref));

    // Create the XMLSignature
    XMLSignature signature = fac.newXMLSignature(si, ki, Collections.nCopies(1, obj), null, null);

    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    dbf.setNamespaceAware(true);
    Document doc = dbf.newDocumentBuilder().newDocument();
    // The sign context targets an empty document, so the Signature element becomes its root and
    // the original content sits inside Signature/Object.
    DOMSignContext dsc = new DOMSignContext(sks.getPrivateKey(), doc);

    // Marshal, generate and sign the enveloping signature
    signature.sign(dsc);

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    TransformerFactory tf = TransformerFactory.newInstance();
    Transformer trans = tf.newTransformer();
    // An identity Transformer writes the signed DOM as XML, and its default output encoding is
    // UTF-8, which matches the decoding below.
    trans.transform(new DOMSource(doc), new StreamResult(os));

    os.flush();

    String res = new String(os.toByteArray(), "UTF-8");

    os.close();

    return res;
  }
}
