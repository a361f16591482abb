/*
 * Holds, as public static final String fields, the element names and one attribute name used to
 * build and read the XML messages, grouped under comment headings by the request or response each
 * set belongs to. The class has no methods and no state other than these constants, so callers
 * read the fields directly. Each field is a compile-time constant, so javac copies its value into
 * every class that uses it, and a changed value reaches those callers only after they are
 * recompiled. XML names are case-sensitive, so each value must match the schema spelling exactly,
 * capitals included.
 */
package no.quanevan.tt.trustsign.tsm.xml.statics;

/*I denne klassen defineres alle XML-tagger. Navn fra XMLSchema (struktur og innhold) samsvarer med
* tilhørende klassevariabler. F.eks: public static final String XML_ELEM_MERCHANTID =  "MerchantID";*/
public class XMLTags
{
    //Classes from TrustSignMessage/InsertOrder
    public static final String XML_ELEM_TRUSTSIGNMESSAGE = "TrustSignMessage";
    /**
     * No later section declares a second constant with the value MessageID, MerchantID or OrderID,
     * so code for every other message that writes or reads these element names has to use these
     * same fields.
     */
    public static final String XML_ELEM_MESSAGEID = "MessageID";
    public static final String XML_ELEM_MERCHANTID = "MerchantID";
    public static final String XML_ELEM_ORDERID = "OrderID";
    public static final String XML_ELEM_TIME = "Time";
    public static final String XML_ELEM_TRANSREF = "TransRef";
    public static final String XML_ELEM_ADDITIONAL_INFO = "AdditionalInfo";

    /**
     * Each constant whose name ends in REQUEST holds only the operation name, and its response
     * partner adds Response. For example, XML_ELEM_INSERTORDERREQUEST is "InsertOrder" while
     * XML_ELEM_INSERTORDERRESPONSE is "InsertOrderResponse". Keep this pattern when adding an
     * operation.
     */
    public static final String XML_ELEM_INSERTORDERREQUEST = "InsertOrder";
    /**
     * Many list elements here come as plural and singular name pairs, such as Documents with
     * Document, Signers with Signer, WebContexts with WebContext and Steps with Step. When adding
     * a list element, declare both names next to each other so the pair stays easy to find.
     */
    public static final String XML_ELEM_DOCUMENTS = "Documents";
    public static final String XML_ELEM_DOCUMENT = "Document";
    public static final String XML_ELEM_LOCALDOCUMENTREF = "LocalDocumentReference";
    public static final String XML_ELEM_MIMETYPE = "MimeType";
    public static final String XML_ELEM_DOCTYPE = "DocType";
    /**
     * These three values are written fully in capitals, unlike most element names in this class. A
     * case-sensitive comparison against a mixed-case spelling such as "Pdf" would not match, so
     * compare against the constants.
     */
    public static final String XML_ELEM_PDF = "PDF";
    public static final String XML_ELEM_TEXT = "TEXT";
    public static final String XML_ELEM_XML = "XML";
    public static final String XML_ELEM_PRESENTATION = "Presentation";
    public static final String XML_ELEM_TITLE = "Title";
    public static final String XML_ELEM_DESC = "Description";
    /**
     * XML_ELEM_ARCHIVE_METADATA further down has this same value, "MetaData". Both fields produce
     * the same element name, so a reader cannot tell the two uses apart from the string alone and
     * must go by the element's parent.
     */
    public static final String XML_ELEM_METADATA = "MetaData";
    public static final String XML_ELEM_NAMEVALUEPAIR = "NameValuePair";
    public static final String XML_ELEM_NAME = "Name";
    public static final String XML_ELEM_VALUE = "Value";
    public static final String XML_ELEM_B64DOCUMENTBYTES = "B64DocumentBytes";
    public static final String XML_ELEM_B64XMLBYTES = "B64XMLBytes";
    public static final String XML_ELEM_B64XSLBYTES = "B64XSLBytes";
    public static final String XML_ELEM_ORDERDESCRIPTION = "OrderDescription";
    public static final String XML_ELEM_CREATIONTIME = "CreationTime";
    public static final String XML_ELEM_REQUIRESAUTHENTICATION = "RequiresAuthentication";
    public static final String XML_ELEM_NUMBEROFNEEDEDSIGNERS = "NumberOfNeededSigners";
    public static final String XML_ELEM_SIGNTEXTPREFIX = "SignTextPrefix";
    public static final String XML_ELEM_MERCHANT = "Merchant";

    public static final String XML_ELEM_NOTIFICATION = "Notification";
    public static final String XML_ELEM_NOTIFICATIONCHANNELS = "NotificationChannels";
    public static final String XML_ELEM_NOTIFICATIONCHANNEL = "NotificationChannel";
    /**
     * The input side uses Channel, which is a different string from the ChannelType value returned
     * in the notification log. Code that reads the log and code that builds a notification
     * therefore need different constants.
     */
    public static final String XML_ELEM_CHANNEL = "Channel";
    public static final String XML_ELEM_EMAIL = "Email";
    public static final String XML_ELEM_EMAILADDRESS = "EmailAddress";
    public static final String XML_ELEM_EMAILTEXT = "EmailText";
    public static final String XML_ELEM_BODYFRAGMENT = "BodyFragment";
    public static final String XML_ELEM_SMS = "SMS";
    public static final String XML_ELEM_PHONENUMBER = "PhoneNumber";
    public static final String XML_ELEM_SMSTEXT = "SMSText";
    public static final String XML_ELEM_XMLSERVICE = "XMLService";
    public static final String XML_ELEM_URL = "URL";
    public static final String XML_ELEM_FAX = "Fax";

    public static final String XML_ELEM_TRIGGERS = "Triggers";
    public static final String XML_ELEM_TRIGGER = "Trigger";

    public static final String XML_ELEM_SIGNERS = "Signers";
    public static final String XML_ELEM_SIGNER = "Signer";
    public static final String XML_ELEM_LOCALSIGNERREF = "LocalSignerReference";
    public static final String XML_ELEM_ACCEPTEDPKIS = "AcceptedPKIs";
    public static final String XML_ELEM_MERCHANTSIGNER = "MerchantSigner";
    public static final String XML_ELEM_ENDUSERSIGNER = "EndUserSigner";

    public static final String XML_ELEM_SIGNINGPKITYPE = "SigningPKIType";
    public static final String XML_ELEM_BANKID = "BankID";
    public static final String XML_ELEM_BANKIDNOMOBILE = "BankIDNOMobile";
    public static final String XML_ELEM_BANKIDNOAPP = "BankIDNOApp";
    public static final String XML_ELEM_CERTIFICATEPOLICY = "CertificatePolicy";
    public static final String XML_ELEM_SIGNERIDLIST = "SignerIDList";
    public static final String XML_ELEM_SIGNERID = "SignerID";
    public static final String XML_ELEM_IDTYPE = "IDType";
    public static final String XML_ELEM_IDVALUE = "IDValue";
    public static final String XML_ELEM_BUYPASS = "Buypass";
    public static final String XML_ELEM_NEMID = "NemID";
    /**
     * This value and the two PKI-OTP and OTP-Provider values below contain hyphens. Hyphens are
     * legal in XML names but not in Java identifiers, so the field names use underscores instead,
     * and the string value is what goes on the wire.
     */
    public static final String XML_ELEM_NEMID_OPEN_SIGN = "NemID-OpenSign";
    /**
     * The suffix after the last underscore in this field name does not appear in its value, while
     * the next field keeps its suffix in the value but without the underscore. Go by each value,
     * not by the field name, when matching schema text.
     */
    public static final String XML_ELEM_DIGITALSIGNATUR_DK = "DigitalSignatur";
    public static final String XML_ELEM_BANKID_SE = "BankIDSE";
    public static final String XML_ELEM_TELIAID = "TeliaID";
    public static final String XML_ELEM_BANKID_SE_MOBILE = "BankIDSEMobile";
    public static final String XML_ELEM_EURIDA_CONNECT = "EuridaConnect";
    public static final String XML_ELEM_PKI_OTP = "PKI-OTP";
    public static final String XML_ELEM_OTP_PROVIDER = "OTP-Provider";
    public static final String XML_ELEM_CERT_CN = "CertCN";
    public static final String XML_ELEM_CERT_SN = "CertSN";
    public static final String XML_ELEM_TUPAS = "Tupas";
    public static final String XML_ELEM_B2B_POST_PROCESSING = "B2BPostProcessing";
    public static final String XML_ELEM_ORGANIZATIONS = "Organizations";
    public static final String XML_ELEM_ORGANIZATION = "Organization";
    public static final String XML_ELEM_ORGANIZATION_NUMBER = "OrganizationNumber";
    /**
     * The field name is much shorter than the element name it holds. Search by the value when
     * tracing where this element is written or read.
     */
    public static final String XML_ELEM_ATTACH_BC = "AttachBusinessCertificateToSDO";
    public static final String XML_ELEM_TERMINATE_ON_SPC_FAIL = "TerminateOnSPCheckFails";
    public static final String XML_ELEM_SIGN_OR_PROCURA = "SignOrProcura";
    /**
     * SignAndProcuraVerifications and SignAndProcuraVerification differ only in the trailing s, so
     * swapping the two fields still compiles but produces the wrong element name.
     */
    public static final String XML_ELEM_SP_VERIFICATIONS = "SignAndProcuraVerifications";
    public static final String XML_ELEM_SP_VERIFICATION = "SignAndProcuraVerification";
    public static final String XML_ELEM_LOCAL_ORGANIZATION_REF = "LocalOrganizationRef";
    public static final String XML_ELEM_COUNTRY = "Country";

    public static final String XML_ELEM_WEBCONTEXTS = "WebContexts";
    public static final String XML_ELEM_WEBCONTEXT = "WebContext";
    public static final String XML_ELEM_LOCALWEBCONTEXTREF = "LocalWebContextRef";
    /**
     * SignURLBase is a different string from the SignURL element returned by
     * GetActiveSignURLResponse. Input web contexts and returned signing processes therefore use
     * different fields.
     */
    public static final String XML_ELEM_SIGNURLBASE = "SignURLBase";
    public static final String XML_ELEM_ERRORURLBASE = "ErrorURLBase";
    public static final String XML_ELEM_STYLEURL = "StyleURL";
    public static final String XML_ELEM_EXITURL = "ExitURL";
    public static final String XML_ELEM_ABORTURL = "AbortURL";

    public static final String XML_ELEM_EXECUTIONDETAILS = "ExecutionDetails";
    /**
     * OrderDeadline, StepDeadline, SigningProcessDeadline and the later SigningDeadline are four
     * distinct element names. Each is tied to its own field, and one cannot stand in for another.
     */
    public static final String XML_ELEM_ORDERDEADLINE = "OrderDeadline";
    public static final String XML_ELEM_DISPLAYPROCESSINFO = "DisplayProcessInfo";
    /**
     * The value ends in a plural "URLs" while the field name ends without the S, so a search on
     * the field name will not find the value as written.
     */
    public static final String XML_ELEM_GENERATEONETIMEURL = "GenerateOneTimeURLs";
    public static final String XML_ELEM_STEPS = "Steps";
    public static final String XML_ELEM_STEP = "Step";
    public static final String XML_ELEM_STEPNUMBER = "StepNumber";
    public static final String XML_ELEM_STEPDEADLINE = "StepDeadline";

    public static final String XML_ELEM_SIGNINGPROCESS = "SigningProcess";
    /**
     * The value contains the word Order, which the field name leaves out. The value is the exact
     * element name.
     */
    public static final String XML_ELEM_TERMINATEONSIGNERREJECTION = "TerminateOrderOnSignerRejection";
    public static final String XML_ELEM_SIGNINGPROCESSDEADLINE = "SigningProcessDeadline";

    public static final String XML_ELEM_REMINDERSETTINGS = "ReminderSettings";
    public static final String XML_ELEM_STARTTIME = "StartTime";
    public static final String XML_ELEM_INTERVAL = "Interval";
    /**
     * TimeUnit and TimeValue are declared only here, so any later message that uses these element
     * names shares these two fields.
     */
    public static final String XML_ELEM_TIMEUNIT = "TimeUnit";
    public static final String XML_ELEM_TIMEVALUE = "TimeValue";

    public static final String XML_ELEM_ARCHIVE_DEFS = "ArchiveDefinitions";
    public static final String XML_ELEM_ARCHIVE = "Archive";
    public static final String XML_ELEM_ARCHIVENAME = "ArchiveName";
    public static final String XML_ELEM_INDEX_LIST = "IndexList";
    public static final String XML_ELEM_ARCHIVE_DATA = "ArchiveData";
    public static final String XML_ELEM_INDEX = "Index";
    /**
     * Key is a separate element name from the Name and Value pair used in NameValuePair metadata,
     * so archive index entries and metadata pairs are built with different constants.
     */
    public static final String XML_ELEM_KEY = "Key";

    public static final String XML_ELEM_METADATA_LIST = "MetaDataList"; //Item is XML_ELEM_ARCHIVE_METADATA
    public static final String XML_ELEM_ARCHIVE_METADATA = "MetaData";  //Item of XML_ELEM_METADATA_LIST

    /**
     * PostProcessing is a different string from the B2BPostProcessing element in the signer PKI
     * group, so the two fields are not interchangeable.
     */
    public static final String XML_ELEM_POST_PROCESSING = "PostProcessing";

    public static final String XML_ELEM_OBJECT_REF = "ObjectRef";

    //Classes from InsertOrderResponse
    public static final String XML_ELEM_INSERTORDERRESPONSE = "InsertOrderResponse";
    /**
     * ErrorResponse, ErrorCode and ErrorText are declared only under this heading, and no later
     * section defines other error element names. Reading an error from any response therefore uses
     * these fields.
     */
    public static final String XML_ELEM_ERRORRESPONSE = "ErrorResponse";
    public static final String XML_ELEM_ERRORCODE = "ErrorCode";
    public static final String XML_ELEM_ERRORTEXT = "ErrorText";

    //Classes from GetActiveSignURL
    public static final String XML_ELEM_GETACTIVESIGNURL = "GetActiveSignURL";

    //Classes from GetActiveSignURLResponse
    public static final String XML_ELEM_GETACTIVESIGNURLRESPONSE = "GetActiveSignURLResponse";
    /**
     * The responses use different names for a result count: HitCount here, SearchHits in the
     * notification log and NumberOfSDOsInList in GetSDODetailsResponse. Reading a count needs the
     * field that matches the response being parsed.
     */
    public static final String XML_ELEM_HITCOUNT = "HitCount";
    public static final String XML_ELEM_ACTIVESIGNINGPROCESSES = "ActiveSigningProcesses";
    public static final String XML_ELEM_ACTIVESIGNINGPROCESS = "ActiveSigningProcess";
    public static final String XML_ELEM_SIGNURL = "SignURL";
    public static final String XML_ELEM_SIGNINGDEADLINE = "SigningDeadline";

    //Classes from CancelOrder
    public static final String XML_ELEM_CANCELORDERREQUEST = "CancelOrder";
    public static final String XML_ELEM_CANCELORDERRESPONSE = "CancelOrderResponse";

    //Classes from GetDocuments
    public static final String XML_ELEM_GETDOCUMENTSREQUEST = "GetDocuments";
    public static final String XML_ELEM_RETURNDOCUMENT = "ReturnDocument";
    public static final String XML_ELEM_RETURNSDO = "ReturnSDO";
    /**
     * This is the only constant in the class with the XML_ATTR_ prefix, and it is the only value
     * that starts with a lowercase letter. It has to be written or read as an attribute, not as a
     * child element.
     */
    public static final String XML_ATTR_RETURNSDO_RETURNPARTIAL = "returnPartial";
    //Classes from GetDocumentsResponse (returned from server)
    public static final String XML_ELEM_GETDOCUMENTSRESPONSE = "GetDocumentsResponse";
    public static final String XML_ELEM_DOCUMENTRESULTS = "DocumentResults";
    public static final String XML_ELEM_DOCUMENTRESULT = "DocumentResult";
    /**
     * B64SDOBytes differs from the later Base64SDOBytes value. The two fields produce different
     * element names and must each be used only where their own message expects them.
     */
    public static final String XML_ELEM_B64SDOBYTES = "B64SDOBytes";
    /**
     * SDO alone is a separate element name from B64SDOBytes, so a result that carries one of them
     * is not found by looking up the other.
     */
    public static final String XML_ELEM_SDO = "SDO";
    public static final String XML_ELEM_ISPARTIAL = "IsPartial";

    //Classes from GetNotificationLog
    public static final String XML_ELEM_GETNOTIFICATIONLOGREQUEST = "GetNotificationLog";

    //Classes from GetNotificationLogResponse
    public static final String XML_ELEM_GETNOTIFICATIONLOGRESPONSE = "GetNotificationLogResponse";
    public static final String XML_ELEM_RECEPIENT = "Recipient";
    public static final String XML_ELEM_MERCHANTIDREF = "MerchantIDRef";
    public static final String XML_ELEM_SEARCHHITS = "SearchHits";
    public static final String XML_ELEM_NOTIFICATIONRECORDS = "NotificationRecords";
    public static final String XML_ELEM_NOTIFICATIONRECORD = "NotificationRecord";
    public static final String XML_ELEM_NOTIFICATIONSENTTIME = "NotificationSentTime";
    public static final String XML_ELEM_ENDPOINT = "EndPoint";
    public static final String XML_ELEM_NOTIFICATIONSTATUS = "NotificationStatus";
    public static final String XML_ELEM_CHANNELTYPE = "ChannelType"; //Returned value (not same as XML_ELEM_CHANNEL in input)

    //Classes from GetOrders
    public static final String XML_ELEM_GETORDERSREQUEST = "GetOrders";
    public static final String XML_ELEM_ORDERSTATUSFILTER = "OrderStatusFilter";
    public static final String XML_ELEM_SIGNERFILTER = "SignerFilter";
    public static final String XML_ELEM_METADATAFILTER = "MetaDataFilter";
    /**
     * ResultOrderID is a distinct string from OrderID, so code that reads order ids from search
     * results cannot reuse XML_ELEM_ORDERID.
     */
    public static final String XML_ELEM_RESULTORDERID = "ResultOrderID";

    //Classes from GetOrdersResponse
    public static final String XML_ELEM_GETORDERSRESPONSE = "GetOrdersResponse";
    public static final String XML_ELEM_ORDERRESULTS = "OrderResults";
    public static final String XML_ELEM_ORDERRESULT = "OrderResult";
    /**
     * The headings are only comments. Where a constant sits does not limit which message may use
     * it, and EndTime here pairs by name with StartTime in the reminder group.
     */
    public static final String XML_ELEM_TIMEFILTER = "TimeFilter";
    public static final String XML_ELEM_ENDTIME = "EndTime";

    //Classes from GetOrderStatus
    public static final String XML_ELEM_GETORDERSTATUSREQUEST = "GetOrderStatus";

    //Classes from GetOrderStatusResponse
    public static final String XML_ELEM_GETORDERSTATUSRESPONSE = "GetOrderStatusResponse";
    public static final String XML_ELEM_ORDERSTATUS = "OrderStatus";
    public static final String XML_ELEM_DOCUMENTSTATUSES = "DocumentStatuses";
    public static final String XML_ELEM_DOCUMENTSTATUS = "DocumentStatus";
    /**
     * Status is a bare element name, distinct from OrderStatus, DocumentStatus, SignerStatus,
     * StepStatus and the other status names here. Each field yields only its own exact string.
     */
    public static final String XML_ELEM_STATUS = "Status";
    public static final String XML_ELEM_SIGNERSTATUSES = "SignerStatuses";
    public static final String XML_ELEM_SIGNERSTATUS = "SignerStatus";
    public static final String XML_ELEM_SIGNINGPROCESSID = "SigningProcessId";
    public static final String XML_ELEM_EXECUTIONDETAILSSTATUS = "ExecutionDetailsStatus";
    public static final String XML_ELEM_STEPSTATUSES = "StepStatuses";
    public static final String XML_ELEM_STEPSTATUS = "StepStatus";
    public static final String XML_ELEM_SIGNINGPROCESSSTATUS = "SigningProcessStatus";

    //Classes from GetOrder
    public static final String XML_ELEM_GETORDERREQUEST = "GetOrder";
    //Classes from GetOrderResponse
    public static final String XML_ELEM_GETORDERRESPONSE = "GetOrderResponse";

    //Classes from GetSigningProcesses
    public static final String XML_ELEM_GETSIGNINGPROCESSESREQUEST = "GetSigningProcesses";
    //Classes from GetSigningProcessesResponse
    public static final String XML_ELEM_GETSIGNINGPROCESSESRESPONSE = "GetSigningProcessesResponse";

    /**
     * These six constants come after the GetSigningProcessesResponse heading with no heading of
     * their own. Their position only groups them by comment and has no effect on the XML produced.
     */
    public static final String XML_ELEM_SIGNINGPROCESSSTATUSFILTER = "SigningProcessStatusFilter";
    public static final String XML_ELEM_DOCUMENTDETAILS = "DocumentDetails";
    public static final String XML_ELEM_SIGNINGTIME = "SigningTime";
    public static final String XML_ELEM_SIGNINGPROCESSRESULTS = "SigningProcessResults";
    public static final String XML_ELEM_SIGNINGPROCESSRESULT = "SigningProcessResult";
    /**
     * SignerSSN, SSN, ReturnSSN and IncludeSSN are four different element names. The field must
     * match the element of the message being built or read.
     */
    public static final String XML_ELEM_SIGNERSSN = "SignerSSN";

    //Classes from ModifyOrderDeadline
    public static final String XML_ELEM_MODIFYORDERDEADLINEREQUEST = "ModifyOrderDeadline";
    //Classes from ModifyOrderDeadlineResponse
    public static final String XML_ELEM_MODIFYORDERDEADLINERESPONSE = "ModifyOrderDeadlineResponse";
    /**
     * ShiftValue is declared separately from TimeValue in the reminder group, so a deadline shift
     * and a reminder interval use different element names.
     */
    public static final String XML_ELEM_SHIFTVALUE = "ShiftValue";
    public static final String XML_ELEM_NOTIFY = "Notify";

    //Classes from ValidateSDO
    public static final String XML_ELEM_VALIDATESDOREQUEST = "ValidateSDO";

    //Classes from ValidateSDOResponse
    public static final String XML_ELEM_VALIDATESDORESPONSE = "ValidateSDOResponse";
    public static final String XML_ELEM_SDOSTATUS = "SDOStatus";
    public static final String XML_ELEM_VALIDATIONERRORMESSAGE = "ValidationErrorMessage";

    //Classes from GetSDO - uses Classes from ValidateSDO and ValidateSDOResponse.
    public static final String XML_ELEM_SDOSEALED = "SDOSealed";
    public static final String XML_ELEM_GETSDOREQUEST = "GetSDO";
    public static final String XML_ELEM_GETSDORESPONSE = "GetSDOResponse";
    public static final String XML_ELEM_RETURNSSN = "ReturnSSN";
    /**
     * ReturnOrganizationNumber is a different string from the OrganizationNumber element in the
     * signer group, so request flags and organisation data use separate fields.
     */
    public static final String XML_ELEM_RETURN_ORGANIZATION_NUMBER = "ReturnOrganizationNumber";

    //Classes from GetOrderDetails
    public static final String XML_ELEM_GETORDERDETAILSREQUEST = "GetOrderDetails";
    public static final String XML_ELEM_GETORDERDETAILSRESPONSE = "GetOrderDetailsResponse";

    public static final String XML_ELEM_REJECTTEXT = "RejectText";
    public static final String XML_ELEM_TIMESTAMP = "Timestamp";
    /**
     * SigningPKI is a different string from SigningPKIType in the signer group. Returned details
     * and signer input therefore use different fields.
     */
    public static final String XML_ELEM_SIGNINGPKI = "SigningPKI";
    public static final String XML_ELEM_SIGNINGPROCESSDETAILS = "SigningProcessDetails";
    public static final String XML_ELEM_STEPDETAILS = "StepDetails";

    //Classes from ModifySigningProcess
    public static final String XML_ELEM_MODIFYSIGNINGPROCESSREQUEST = "ModifySigningProcess";

    //Classes from ModifySigningProcessResponse
    public static final String XML_ELEM_MODIFYSIGNINGPROCESSRESPONSE = "ModifySigningProcessResponse";
    public static final String XML_ELEM_REQUESTEDMODIFICATION = "RequestedModification";
    /**
     * ModifyStatus, NewStatus and StatusText belong with ModifySigningProcess. The later
     * ModifySigner response uses the separate ModifyResult element name.
     */
    public static final String XML_ELEM_MODIFYSTATUS = "ModifyStatus";
    public static final String XML_ELEM_NEWSTATUS = "NewStatus";
    public static final String XML_ELEM_STATUSTEXT = "StatusText";

    //Classes from GetSDODetails uses Classes from GetSDO and ValidateSDO and ValidateSDOResponse. Classes from ModifySigningProcess and ModifySigningProcessResponse
    public static final String XML_ELEM_GETSDODETAILSREQUEST = "GetSDODetails";
    /**
     * VerifySDO appears only under the GetSDODetails heading and nowhere else in the class.
     */
    public static final String XML_ELEM_VERIFYSDO = "VerifySDO";

    //Classes from GetSDODetailsResponse
    public static final String XML_ELEM_GETSDODETAILSRESPONSE = "GetSDODetailsResponse";
    public static final String XML_ELEM_NUMBEROFSDOSINLIST = "NumberOfSDOsInList";
    public static final String XML_ELEM_SDOLIST = "SDOList";
    public static final String XML_ELEM_SDOSIGNATURES = "SDOSignatures";
    public static final String XML_ELEM_SDOSIGNATURE = "SDOSignature";
    public static final String XML_ELEM_CN = "CN";
    public static final String XML_ELEM_O = "O";
    public static final String XML_ELEM_VALIDFROM = "ValidFrom";
    public static final String XML_ELEM_VALIDTO = "ValidTo";
    public static final String XML_ELEM_ISSUERCN = "IssuerCN";
    public static final String XML_ELEM_PKIVENDOR = "PKIVendor";
    public static final String XML_ELEM_UNIQUEID = "UniqueId";
    public static final String XML_ELEM_SIGNATUREINFO = "SignatureInfo";
    /**
     * SDOSealSignature differs from SDOSignature only by the word Seal, so a mix-up between the
     * two fields still compiles but yields the other element name.
     */
    public static final String XML_ELEM_SDOSEALSIGNATURE = "SDOSealSignature";
    public static final String XML_ELEM_SIGNEDDATA = "SignedData";

    //Classes from DeleteDocumentData
    public static final String XML_ELEM_DELETEDOCUMENTDATAREQUEST = "DeleteDocumentData";
    //Classes from DeleteDocumentDataResponse
    public static final String XML_ELEM_DELETEDOCUMENTDATARESPONSE = "DeleteDocumentDataResponse";

    //Classes from GetPAdES
    public static final String XML_ELEM_GETPADESREQUEST = "GetPAdES";

    //Classes from GetPAdESResponse
    public static final String XML_ELEM_GETPADESRESPONSE = "GetPAdESResponse";
    /**
     * The GetPAdESResponse group from here to IncludeSSN includes a Language element name, which
     * is declared only here.
     */
    public static final String XML_ELEM_PADESSIGNEDDOCUMENTBYTES = "PAdESSignedDocumentBytes";
    public static final String XML_ELEM_SSN = "SSN";
    public static final String XML_ELEM_PADESDOCUMENTREFERENCE = "PAdESDocumentReference";
    public static final String XML_ELEM_LANGUAGE = "Language";
    /**
     * This value spells Base64 in full, while B64SDOBytes and the other byte fields use B64. The
     * two spellings are different element names.
     */
    public static final String XML_ELEM_BASE64SDOBYTES = "Base64SDOBytes";
    public static final String XML_ELEM_INCLUDESSN = "IncludeSSN";


    //Classes from MergeSDOs
    public static final String XML_ELEM_MERGESDOSREQUEST = "MergeSDOs";

    //Classes from MergeSDOsResponse
    public static final String XML_ELEM_MERGESDOSRESPONSE = "MergeSDOsResponse";
    /**
     * B64MergedSDOBytes is separate from B64SDOBytes, so merged output and a plain SDO are read
     * with different fields.
     */
    public static final String XML_ELEM_B64MERGEDSDOBYTES = "B64MergedSDOBytes";
    public static final String XML_ELEM_STATUSNOTE = "StatusNote";

    //Classes from GeneratePAdES
    public static final String XML_ELEM_GENERATEPADESREQUEST = "GeneratePAdES";

    //Classes from GeneratePAdESResponse
    public static final String XML_ELEM_GENERATEPADESRESPONSE = "GeneratePAdESResponse";

    //Classes from FinalizeOrder
    public static final String XML_ELEM_FINALIZEORDERREQUEST = "FinalizeOrder";
    //Classes from FinalizeOrderResponse
    public static final String XML_ELEM_FINALIZEORDERRESPONSE = "FinalizeOrderResponse";

    //Classes from ModifySigner
    public static final String XML_ELEM_MODIFYSIGNERREQUEST = "ModifySigner";
    //Classes from ModifySignerResponse
    public static final String XML_ELEM_MODIFYSIGNERRESPONSE = "ModifySignerResponse";
    /**
     * ModifyResult is declared only under ModifySignerResponse and is a different string from the
     * ModifyStatus used by ModifySigningProcess.
     */
    public static final String XML_ELEM_MODIFYRESULT = "ModifyResult";


    //Classes from GetSignature
    public static final String XML_ELEM_GETSIGNATUREREQUEST = "GetSignature";
    //Classes from GetSignatureResponse
    public static final String XML_ELEM_GETSIGNATURERESPONSE = "GetSignatureResponse";
    /**
     * B64Signature and B64OCSP follow the same B64 spelling as the other byte fields, and neither
     * value appears elsewhere in the class.
     */
    public static final String XML_ELEM_B64SIGNATURE = "B64Signature";
    public static final String XML_ELEM_B64OCSP = "B64OCSP";

    //Classes from MerchantSignDocument
    public static final String XML_ELEM_MERCHANTSIGNDOCUMENT = "MerchantSignDocument";
    //Classes from MerchantSignDocumentResponse
    public static final String XML_ELEM_MERCHANTSIGNDOCUMENTRESPONSE = "MerchantSignDocumentResponse";
    /**
     * SignedJWT appears only under the MerchantSignDocumentResponse heading.
     */
    public static final String XML_ELEM_SIGNEDJWT = "SignedJWT";


    //Classes from AddEndUserSignature
    public static final String XML_ELEM_REMAININGSIGNPROCESSES = "RemainingSignProcesses";
    /**
     * Like MerchantSignDocument and GetActiveSignURL, this request field has no REQUEST suffix,
     * yet its response partner still ends in Response. The response value is this value with
     * Response appended.
     */
    public static final String XML_ELEM_ADDENDUSERSIGNATURE = "AddEndUserSignature";
    //Classes from AddEndUserSignatureResponse
    public static final String XML_ELEM_ADDENDUSERSIGNATURERESPONSE = "AddEndUserSignatureResponse";


}
