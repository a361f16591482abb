package no.quanevan.tt.bc.cryptlib.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class with utility metods for converting dates. 
 */
public class DateUtil{
 
    /**
     * Returns a date as presented in an X509 Cert.
     *
     * @param dateString A string with a date format presented in an X509 cert. 
     *             aka XML Schema DateTime (xs:dateTime).
     *             eg. 2003-09-25T10:49:41
     * 
     */    
    public static Date toDate (String dateString) {
        TimeZone tz = null;
        
        Calendar cal = null;
        // A trailing 'Z' selects UTC, and a '+' or '-' after the date an offset zone, so "+01:00"
        // gives "GMT+01:00". Other strings use the default zone.
        int tzPos = Math.max(dateString.indexOf('+'), dateString.lastIndexOf('-'));
        if ( dateString.endsWith("Z") ) {
            cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        }
        else if ( tzPos >= 10 ) {
            tz = TimeZone.getTimeZone("GMT" + dateString.substring(tzPos));
            cal = Calendar.getInstance(tz);
        }
        else {
            cal = Calendar.getInstance();
        }
        
        // The fields sit at fixed positions: year 0-3, month 5-6, day 8-9. Calendar months start
        // at 0, so "09" becomes 8.
        cal.set(Calendar.YEAR, Integer.parseInt(dateString.substring(0,4)));
        cal.set(Calendar.MONTH, Integer.parseInt(dateString.substring(5,7)) - 1);
        cal.set(Calendar.DAY_OF_MONTH,
                Integer.parseInt(dateString.substring(8,10)));        
        
        // Time fields are read only from strings longer than 12 characters. Otherwise hour, minute
        // and second keep the current time's values.
        if ( dateString.length() > 12 ) {
            cal.set(Calendar.HOUR_OF_DAY,
                    Integer.parseInt(dateString.substring(11,13)));
            cal.set(Calendar.MINUTE,
                    Integer.parseInt(dateString.substring(14,16)));
            cal.set(Calendar.SECOND,
                    Integer.parseInt(dateString.substring(17,19)));
            cal.set(Calendar.MILLISECOND, 0);
            
        }
        return cal.getTime();
        
    }
  
}
