/*
 * Maps each deployment stage to a short id and the XML gateway URL of its order service; both
 * values are fixed per constant and only read through the getters.
 */
package no.quanevan.trust.esignclientapi.statics;

public enum Environment {
	DEVELOPMENT("dev", "https://order-dev.signing.example/tsos/XmlGw"),
	TEST("test", "https://order-test.signing.example/tsos/XmlGw"), 
	PRE_PRODUCTION("preprod", "https://order-preprod.signing.example/tsos/XmlGw"), 
	PRODUCTION("prod", "https://order.signing.example/tsos/XmlGw");
	
	private String id = null;
	private String url = null;
	
	private Environment(String identifier, String address) {
		this.id = identifier;
		this.url = address;
	}
	
	public String getId() {
		return this.id;
	}
	
	public String getUrl() {
		return this.url;
	}
}
