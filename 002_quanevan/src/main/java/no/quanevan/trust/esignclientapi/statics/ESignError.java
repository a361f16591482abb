/*
 * Defines the fixed set of client errors, each pairing a numeric code with a message template.
 * Codes 1000 and 1001 cover factory failures, 2000 to 2022 cover facade operations in declaration
 * order, and 911 is the catch-all case. Every template ends with a "(%1)" token for a reason, but
 * the enum only stores the text and never fills the token in.
 */
package no.quanevan.trust.esignclientapi.statics;

/**
 * List of distinct ESignClient errors
 * Errors from 1000 and up is concerned with the ESigningFactory.
 * Errors from 2000 and up is concerned with the ESigningFacade.
 * Error 911 is an unexpected error that has occurred.
 */
public enum ESignError {
	// Register errors.
	ESIGNFACTORY_REGISTER_MERCHANTCONTEXT_FAILED(1000, "ESigningFactory failed to register MerchantContext. Reason: (%1)"), 
	
	// Get ESigning errors.
	ESIGNFACTORY_GETESIGNFACADE_FAILED(1001, "ESigningFactory failed to get ESigningFacade. Reason: (%1)"),
	
	/**
	 * Facade codes run one per operation from 2000 upward with no gaps, so a new facade error
	 * needs the next free number, 2023, to keep every code unique.
	 */
	ESIGNFACADE_INSERTORDER_FAILED(2000, "ESigningFacade.insertOrder failed. Reason: (%1)"),
	ESIGNFACADE_CANCELORDER_FAILED(2001, "ESigningFacade.cancelOrder failed. Reason: (%1)"),
	ESIGNFACADE_GETDOCUMENTS_FAILED(2002, "ESigningFacade.getDocuments failed. Reason: (%1)"),
	ESIGNFACADE_GETNOTIFICATIONLOG_FAILED(2003, "ESigningFacade.getNotificationLog failed. Reason: (%1)"),
	ESIGNFACADE_GETORDER_FAILED(2004, "ESigningFacade.getOrder failed. Reason: (%1)"),
	ESIGNFACADE_GETORDERDETAILS_FAILED(2005, "ESigningFacade.getOrderDetails failed. Reason: (%1)"),
	ESIGNFACADE_GETORDERS_FAILED(2006, "ESigningFacade.getOrders failed. Reason: (%1)"),
	ESIGNFACADE_GETORDERSTATUS_FAILED(2007, "ESigningFacade.getOrderStatus failed. Reason: (%1)"),
	ESIGNFACADE_GETSDO_FAILED(2008, "ESigningFacade.getSDO failed. Reason: (%1)"),
	ESIGNFACADE_GETSDODETAILS_FAILED(2009, "ESigningFacade.getSDODetails failed. Reason: (%1)"),
	ESIGNFACADE_GETSIGNINGPROCESSES_FAILED(2010, "ESigningFacade.getSigningProcesses failed. Reason: (%1)"),
	ESIGNFACADE_MERGESDOS_FAILED(2011, "ESigningFacade.mergeSDOs failed. Reason: (%1)"),
	ESIGNFACADE_MODIFYORDERDEADLINE_FAILED(2012, "ESigningFacade.modifyOrderDeadline failed. Reason: (%1)"),
	ESIGNFACADE_MODIFYSIGNINGPROCESS_FAILED(2013, "ESigningFacade.modifySigningProcess failed. Reason: (%1)"),
	ESIGNFACADE_VALIDATESDO_FAILED(2014, "ESigningFacade.validateSDO failed. Reason: (%1)"),
	ESIGNFACADE_GETPADES_FAILED(2015, "ESigningFacade.getPAdES failed. Reason: (%1)"),
	ESIGNFACADE_GENERATEPADES_FAILED(2016, "ESigningFacade.generatePAdES failed. Reason: (%1)"),
	ESIGNFACADE_DELETEDOCUMENTDATA_FAILED(2017, "ESigningFacade.deleteDocumentdata failed. Reason: (%1)"),
	ESIGNFACADE_FINALIZEORDER_FAILED(2018, "ESigningFacade.finalizeOrder failed. Reason: (%1)"),
	ESIGNFACADE_MODIFYSIGNER_FAILED(2019, "ESigningFacade.modifySigner failed. Reason: (%1)"),
	ESIGNFACADE_GETSIGNATURE_FAILED(2020, "ESigningFacade.getSignature failed. Reason: (%1)"),
	ESIGNFACADE_MERCHANTSIGNDOC_FAILED(2021, "ESigningFacade.merchantSignDocument failed. Reason: (%1)"),
	ESIGNFACADE_ADDENDUSERSIGNATURE_FAILED(2022, "ESigningFacade.addEndUserSignature failed. Reason: (%1)"),
	// Unexpected errors
	UNEXPECTED_ERROR_OCCURRED(911, "An unexpexted error occurred. Reason: (%1)");
	
	/**
	 * These defaults never reach callers, because every constant passes through the constructor,
	 * which always overwrites both fields.
	 */
	private int errorCode = -1;
	private String errorMessage = null;
	
	private ESignError(int code, String msg) {
		this.errorCode = code;
		this.errorMessage = msg;
	}
	
	/**
	 * Nothing in the enum maps a code back to its constant, so finding the error for a given code
	 * means scanning values().
	 */
	public int getErrorCode() {
		return errorCode;
	}
	
	public String getErrorMessage() {
		return errorMessage;
	}
}
