package no.quanevan.tt.bc.cryptlib.util;

/** Class representation of a {@link byte[]} , encapsulation of functionality and 
 * utilities
 *
 */
public class CLByteArray {
	
	/** Byte array containing data
	 *
	 */
	private byte [] m_data;
	
	/** Constructor
	 */
	public CLByteArray () {
		m_data = new byte [0];
	}
	
	/** Constructor
	 * 
	 * @param data		byte array containing data to be initialized with
	 */
	public CLByteArray (byte [] data) {
		// Null and empty input both give an empty array, so m_data is never null in any shown
		// path.
		if((null != data) && (data.length > 0)) {
			m_data = new byte [data.length];
			// The bytes are copied, so later changes to the caller's array do not reach this
			// object.
			System.arraycopy(data,0,m_data,0,data.length);
		}
		else {
			m_data = new byte [0];
		}
	}
	
	/** Constructor
	 * 
	 * @param data		{@link CLByteArray} containing data to be initialized with
	 */
	public CLByteArray (CLByteArray data) {
		if((null != data) && (data.length() > 0)) {
			m_data = new byte [data.length()];
			System.arraycopy(data.getBytes(),0,m_data,0,data.length());
		}
		else {
			m_data = new byte [0];
		}
	}

	/** 
	 * Sets content from passed argument
	 * @param data		byte array to copy from
	 */
	public void set(byte [] data) {
		if((null != data) && (data.length > 0)) {
			m_data = new byte [data.length];
			System.arraycopy(data,0,m_data,0,data.length);
		}
		else {
			m_data = new byte [0];
		}
	}

	/** Sets content from passed argument
	 * 
	 * @param data		byte array to copy from
	 */
	public void set(CLByteArray data) {
		if((null != data) && (data.length() > 0)) {
			m_data = new byte [data.length()];
			System.arraycopy(data.getBytes(),0,m_data,0,data.length());
		}
		else {
			m_data = new byte [0];
		}
	}

	/** Returns data 
	 * 
	 * @return		byte array containing data
	 */
	public byte [] getBytes() {
		// This is the internal array itself, not a copy, so writing into it changes this object.
		return m_data;
	}
	
	/** Concatenates passed data with content
	 * 
	 * @param data		data to be concatenated
	 */
	public void concat (byte [] data) {
		// Null or empty input leaves the content unchanged.
		if ((null != data) && (data.length > 0)) {
			// For example, 3 bytes held plus 2 passed give a 5-byte array, with the new bytes at
			// offsets 3 and 4.
			byte [] tempData = new byte [m_data.length + data.length];
			System.arraycopy(m_data,0,tempData,0,m_data.length);
			System.arraycopy(data,0,tempData,m_data.length,data.length);
			m_data = tempData;
		}
	}

	/** Concatenates passed data with content
	 * 
	 * @param data		data to be concatenated
	 */
	public void concat (CLByteArray data) {
		if ((null != data) && (data.length() > 0)) {
			byte [] tempData = new byte [m_data.length + data.length()];
			System.arraycopy(m_data,0,tempData,0,m_data.length);
			System.arraycopy(data.getBytes(),0,tempData,m_data.length,data.length());
			m_data = tempData;
		}
	}

	/** Returns length of content
	 * 
	 * @return		int 
	 */
	public int length () {
		return m_data.length;
	}
	
	/** {@inheritDoc}
	 */
	@Override
	public boolean equals(Object obj) {
		// This also returns false for null, since null is never an instance.
		if(!(obj instanceof CLByteArray)) {
			return false;
		}
		
		CLByteArray toCompare = (CLByteArray)obj;
		byte [] toCompareBytes = toCompare.getBytes();
		
		// Equal means the same length and the same bytes in the same order.
		if(m_data.length != toCompareBytes.length) {
			return false;
		}
		
		for(int i=0; i<m_data.length; i++){
			if(m_data[i] != toCompareBytes[i]) {
				return false;
			}
		}
		
		return true;
	}

	/** {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		return java.util.Arrays.hashCode(m_data);
	}

}
