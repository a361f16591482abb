/*
 * Holds the known pairs of XML namespace and schema file name, each with a supported flag, and
 * offers four lookups that translate one side of a pair into the other. Each lookup scans values()
 * in declaration order, compares with exact, case-sensitive equals and returns the first match. A
 * null or unknown input returns null.
 */
package no.quanevan.trust.esignclientapi.statics;

/**
 * This enum class contains all possible namespaces currently defined for TrustSign
 */
public enum ESignNamespace {
	ESIGN_NS_201610("http://www.quanevan.no/tt/trustsign/2016/10/tsm#", "TrustSignMessage-20161018.xsd", true),
	ESIGN_NS_201611("http://www.quanevan.no/tt/trustsign/2016/11/tsm#", "TrustSignMessage-20161110.xsd", true), 
	ESIGN_NS_201703("http://www.quanevan.no/tt/trustsign/2017/03/tsm#", "TrustSignMessage-20170320.xsd", true), 
	ESIGN_NS_201706("http://www.quanevan.no/tt/trustsign/2017/06/tsm#", "TrustSignMessage-20170614.xsd", true),
	ESIGN_NS_201804("http://www.quanevan.no/tt/trustsign/2018/04/tsm#", "TrustSignMessage-20180403.xsd", true),
	ESIGN_NS_201806("http://www.quanevan.no/tt/trustsign/2018/06/tsm#", "TrustSignMessage-20180601.xsd", true),
	ESIGN_NS_201807("http://www.quanevan.no/tt/trustsign/2018/07/tsm#", "TrustSignMessage-20180717.xsd", true),
	ESIGN_NS_201809("http://www.quanevan.no/tt/trustsign/2018/09/tsm#", "TrustSignMessage-20180926.xsd", true),
	/**
	 * Repeats the 2018/09 pair, so the lookups by namespace or schema return ESIGN_NS_201809 for
	 * it and never this constant, which can only be reached by name.
	 */
	ESIGN_MOST_RECENT("http://www.quanevan.no/tt/trustsign/2018/09/tsm#", "TrustSignMessage-20180926.xsd", true),
	RMS_NS_20083101("http://www.quanevan.no/tt/rms/2008/01/rms#", "rms-2008-31-01.xsd", true);	
	
	private String namespace = null;
	private String xsd = null;
	/**
	 * Every constant passes true, so isSupported returns true for all of them.
	 */
	private boolean supported = false;	
	
	private ESignNamespace(String ns, String schema, boolean supp) {
		this.namespace = ns;
		this.xsd = schema;
		this.supported = supp;
	}

	/**
	 * Both string lookups give the same result whichever duplicate matches, since the duplicated
	 * entries hold identical strings.
	 */
	public static String getNamespaceByXsd(String schema) {
		if (null == schema) 
			return null;
		
		for (ESignNamespace curr : values()) {
			if (curr.getXsd().equals(schema))
				return curr.getNamespace();
		}
		
		return null;
	}
	
	public static String getXsdByNamespace(String ns) {
		if (null == ns)
			return null;
		
		for (ESignNamespace curr : values()) {
			if (curr.getNamespace().equals(ns)) 
				return curr.getXsd();
		}
		
		return null;
	}
	
	/**
	 * Example: getByXsd("TrustSignMessage-20180926.xsd") reaches ESIGN_NS_201809 before
	 * ESIGN_MOST_RECENT and returns it.
	 */
	public static ESignNamespace getByXsd(String schema) {
		if (null == schema)
			return null;
		
		for (ESignNamespace curr : values()) {
			if (curr.getXsd().equals(schema)) 
				return curr;
		}
		
		return null;
	}
	
	public static ESignNamespace getByNS(String ns) {
		if (null == ns) 
			return null;
		
		for (ESignNamespace curr : values()) {
			if (curr.getNamespace().equals(ns)) 
				return curr;
		}
		
		return null;
	}
	
	public String getNamespace() {
		return this.namespace;
	}
	
	public String getXsd() {
		return this.xsd;
	}
	
	public boolean isSupported() {
		return this.supported;
	}
}
