package no.quanevan.tt.bc.cryptlib.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.ASN1Primitive;

/**
 * A utility for ASN1 parsing
 */
public class ASN1Util{
    /**
     *
     * @param buf DER encoded byte array.
     * @return An ASN1Primitive
     * @throws IOException
     */
    public static ASN1Primitive byteArrayToDer( final byte[] buf ) throws IOException {
        final ByteArrayInputStream in = new ByteArrayInputStream( buf );
        final ASN1InputStream ain = new ASN1InputStream( in );
        // Reads only the first encoded object and leaves any trailing bytes unread. Empty input
        // yields null rather than an exception.
        return ain.readObject();
    }
    
    /**
     *
     * @param der An ASN1Primitive instance.
     * @return A DER encoded byte[] representing the passed ASN1Primitive.
     * @throws IOException
     */
    public static byte[] derToByteArray( final ASN1Primitive der ) throws IOException{
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ASN1OutputStream aout = new ASN1OutputStream( out );
        aout.writeObject( der );
        // Closing flushes the ASN.1 stream, so toByteArray below sees every written byte.
        aout.close();
        return out.toByteArray();
    }
}
