package no.quanevan.trust.esignclientapi.impl;

import java.util.ArrayList;

import no.quanevan.trust.esignclientapi.exception.ESignClientException;
import no.quanevan.trust.esignclientapi.statics.ESignError;

/**
 * Hands out ESigningFacades for the MerchantContext registered with it.
 */
public class ESigningFactory {
	/**
	 * Stays null until registerMerchantContext succeeds.
	 */
	private MerchantContext context = null;

	/**
	 * Registers the context the facades of this factory work with. It must have an environment
	 * and a signing keystore.
	 */
	public void registerMerchantContext(MerchantContext ctx) throws ESignClientException {
		// The checks run in this order, and only the first failing reason is reported. The null
		// check comes first so the later ones never dereference null.
		String reason = null;
		if (null == ctx)
			reason = "Input MerchantContext cannot be null";
		else if (null == ctx.getEnv())
			reason = "MerchantContext has no Environment";
		else if (null == ctx.getSigningPKCS12Keystore())
			reason = "MerchantContext has no signing PKCS12Keystore";
		if (null != reason) {
			ArrayList<String> errparams = new ArrayList<String>();
			errparams.add(reason);
			throw new ESignClientException(ESignError.ESIGNFACTORY_REGISTER_MERCHANTCONTEXT_FAILED, errparams);
		}
		// A failed registration returns before this line, so an earlier context stays registered.
		this.context = ctx;
	}

	public ESigningFacade getESigningFacade() throws ESignClientException {
		if (null == context) {
			ArrayList<String> errparams = new ArrayList<String>();
			errparams.add("No MerchantContext is registered");
			throw new ESignClientException(ESignError.ESIGNFACTORY_GETESIGNFACADE_FAILED, errparams);
		}
		// Each call returns a new facade built on the registered context.
		return new ESigningFacade(context);
	}
}
