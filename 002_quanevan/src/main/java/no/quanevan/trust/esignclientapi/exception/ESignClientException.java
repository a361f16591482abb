package no.quanevan.trust.esignclientapi.exception;

import java.util.ArrayList;

import no.quanevan.trust.esignclientapi.statics.ESignError;
import no.quanevan.trust.esignclientapi.util.StringUtil;

/**
 * Checked exception holding an ESignError and a message built from it. getMessage returns that
 * message, not one passed to Exception.
 */
public class ESignClientException extends Exception
{
	private static final long serialVersionUID = 6567985488230908552L;
	private ESignError eSignError = null;
	private String errorMessage = null;
	
	/**
	 * Use this constructor to create a ESignClientException that get the error message from the input ESignError, populated with the values in errorParams
	 * 
	 * @param error - The ESignError this client exception is based on
	 * @param errorParams - An ArrayList containing the values that will be placed in the error message's replaceable parameters
	 */
	public ESignClientException(ESignError error, ArrayList<String> errorParams)
	{
		this.eSignError = error;
		// With a null error the message stays null. With parameters, errorParams are put into the
		// error's message template, using "%" as the marker.
		if(null != error)
			if(null != errorParams)
			{
				StringUtil su = new StringUtil();
				errorMessage = su.replaceAll(errorParams, error.getErrorMessage(), "%");
			}
			else
				errorMessage = error.getErrorMessage();
	}
	
	public ESignClientException(ESignError error, String customErrorMsg)
	{
		this.eSignError = error;
		this.errorMessage = customErrorMsg;
	}
	
	public ESignError getESignError()
	{
		return eSignError;
	}

	public void setESignError(ESignError eSignError)
	{
		this.eSignError = eSignError;
	}

	public int getErrorCode()
	{
		if(null != eSignError)
			return eSignError.getErrorCode();
		// -1 means no ESignError is attached.
		return -1;
	}

	/**
	 * @return - The error message for this client exception
	 */
	@Override
	public String getMessage()
	{
		return errorMessage;
	}
	
}
