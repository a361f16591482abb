package no.quanevan.trust.esignclientapi.comm;

import java.util.ArrayList;
import java.util.List;

import eu.quamera.sis.common.dhc.DHCClient;
import eu.quamera.sis.common.dhc.DHCConfig;
import eu.quamera.sis.common.dhc.DHCResponse;
import eu.quamera.sis.common.dhc.types.DHCException;
import eu.quamera.sis.common.dhc.types.NameValuePair;

/**
 * Posts a message to the ESign infrastructure through DHCClient.
 */
public class DHCHTTPClient {

	/**
	 * POSTs the body to the config's URL. With no headers (null) the body is sent as
	 * "text/xml; charset=UTF-8".
	 */
	public DHCHTTPResponse post(DHCConfig config, byte[] body, List<NameValuePair> headers) throws DHCException {
		// Only a null list gets the default Content-Type. A list that is passed in, even an empty
		// one, is sent unchanged.
		if (null == headers) {
			headers = new ArrayList<NameValuePair>();
			headers.add(new NameValuePair("Content-Type", "text/xml; charset=UTF-8"));
		}
		DHCResponse response = new DHCClient().post(config, body, headers);
		// The reply's body is kept as text.
		return new DHCHTTPResponse(response.getStatus(), response.getStatusText(), response.getContent());
	}
}
