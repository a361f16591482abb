package no.quanevan.trust.esignclientapi.impl;

import eu.quamera.sis.common.dhc.DHCConfig;
import no.quanevan.trust.esignclientapi.p12.PKCS12Keystore;
import no.quanevan.trust.esignclientapi.statics.Environment;

/**
 * What a merchant's ESigningFacade works with: the environment, the PKCS12 keystore that signs
 * the requests, and the DHCConfig the requests are posted with. The config's URL starts as the
 * environment's URL; set it through getDhcConfig().setUrl(...) to post elsewhere.
 */
public class MerchantContext {
	private Environment env = null;
	private PKCS12Keystore signingKeystore = null;
	/**
	 * Each context owns its own DHCConfig.
	 */
	private DHCConfig dhcConfig = new DHCConfig();

	public MerchantContext(Environment env, PKCS12Keystore signingKeystore) {
		this.env = env;
		this.signingKeystore = signingKeystore;
		// With a null environment the URL stays unset. ESigningFactory refuses such a context
		// anyway.
		if (null != env)
			this.dhcConfig.setUrl(env.getUrl());
	}

	public Environment getEnv() {
		return env;
	}

	public PKCS12Keystore getSigningPKCS12Keystore() {
		return signingKeystore;
	}

	/**
	 * Returns the config field itself, so a change made through it applies to every later post.
	 */
	public DHCConfig getDhcConfig() {
		return dhcConfig;
	}
}
