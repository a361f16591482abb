package no.quanevan.tt.bc.cryptlib.ocsp;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * OCSPData holds the parsed result of an OCSP response, as filled in by {@link OCSPRequestor}.
 */
public class OCSPData
{
	private byte[] basicOCSPResponse;
	private Date producedAt;
	private Date thisUpdate;
	private Date nextUpdate;
	/**
	 * Reads 0, the value for good, until a setter stores something else.
	 */
	private int certificateStatus;
	private String revokeReason;
	private Date revocationTime;
	/**
	 * A LinkedHashMap keeps extensions in the order they were added. The getter hands out this
	 * same map, not a copy.
	 */
	private final Map<String, String> extensions = new LinkedHashMap<String, String>();

	/**
	 * @return the encoded BasicOCSPResponse
	 */
	public byte[] getBasicOCSPResponse()
	{
		// Returns the stored array itself, so changes by the caller show here.
		return basicOCSPResponse;
	}

	public void setBasicOCSPResponse(byte[] basicOCSPResponse)
	{
		this.basicOCSPResponse = basicOCSPResponse;
	}

	public Date getProducedAt()
	{
		return producedAt;
	}

	public void setProducedAt(Date producedAt)
	{
		this.producedAt = producedAt;
	}

	public Date getThisUpdate()
	{
		return thisUpdate;
	}

	public void setThisUpdate(Date thisUpdate)
	{
		this.thisUpdate = thisUpdate;
	}

	public Date getNextUpdate()
	{
		return nextUpdate;
	}

	public void setNextUpdate(Date nextUpdate)
	{
		this.nextUpdate = nextUpdate;
	}

	/**
	 * @return 0 good, 1 revoked, 2 unknown
	 */
	public int getCertificateStatus()
	{
		return certificateStatus;
	}

	public void setCertificateStatus(int certificateStatus)
	{
		this.certificateStatus = certificateStatus;
	}

	public String getRevokeReason()
	{
		return revokeReason;
	}

	public void setRevokeReason(String revokeReason)
	{
		this.revokeReason = revokeReason;
	}

	public Date getRevocationTime()
	{
		return revocationTime;
	}

	public void setRevocationTime(Date revocationTime)
	{
		this.revocationTime = revocationTime;
	}

	/**
	 * @return the response extensions requested, oid to value (null when the response lacked it)
	 */
	public Map<String, String> getExtensions()
	{
		return extensions;
	}

	public void addExtension(String oid, String value)
	{
		// A second value for the same oid replaces the first. The value may be null.
		extensions.put(oid, value);
	}

}
