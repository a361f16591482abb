package no.quanevan.trust.ti.applets;

import java.applet.Applet;
import java.net.URL;
import java.util.Calendar;

/**
 * Reports the client's Java version, OS and time zone offset to the server URL.
 */
public class Detector extends Applet {

    /** Constant <code>serialVersionUID=-9080559789365216560L</code> */
	private static final long serialVersionUID = -9080559789365216560L;

	/** Constant <code>QUERYSTRING="querystring"</code> */
    public static final String QUERYSTRING = "querystring";

	/** Constant <code>TARGET_FRAME="targetframe"</code> */
    public static final String TARGET_FRAME = "targetframe";

    /** Constant <code>SERVER_URL="serverurl"</code> */
    public static final String SERVER_URL = "serverurl";
  

    @Override
    public void init() {

        super.init();


    }

  
    /** {@inheritDoc} */
    @Override
    public void start() {

        String osName = System.getProperty("os.name");

        // Nothing is inserted between serverurl and the query string, so serverurl must not
        // already contain "?". A missing parameter makes this throw before any redirect.
        StringBuffer strURL = new StringBuffer(getParameter(SERVER_URL));
        // A missing querystring parameter is appended as the literal text "null".
        String qs = "?" + getParameter(QUERYSTRING);
        strURL.append(qs);
        strURL.append("&jv=").append(System.getProperty("java.version"));

        //Resolve OS Type based on substring searches
       
        osName = osName.toLowerCase();
        
        // Order matters: "darwin" contains "win", and the checks run in sequence, so the first
        // match decides. An OS matching none of them sends no cos field.
        if (osName.indexOf("linux") >= 0) {
          
            strURL.append("&cos=").append("LIN");
            
        } else if (osName.indexOf("solaris") >= 0) {
           
            strURL.append("&cos=").append("UN");
            
        } else if (osName.indexOf("win") >= 0) {
           
            strURL.append("&cos=").append("WIN");
            
        } else if (osName.indexOf("mac") >= 0) {
        		
        		strURL.append("&cos=").append("MAC");
        }
        
        Calendar calender = Calendar.getInstance();
        
        /**
         * Calendar.get(ZONE_OFFSET) returns the offset from the prime meridian in milliseconds.
         * Time zones to the east of the prime meridian have positive offsets whereas time zones to the west of the prime meridian
         * have negative offsets.
         * 
         * The DST offset is added and the sum converted from milliseconds to minutes.
         * */
        int tzo = (calender.get(Calendar.ZONE_OFFSET) + calender.get(Calendar.DST_OFFSET))/(60 * 1000);
        
        strURL.append("&tzo=").append(tzo);
        strURL.append("&ecperformed=1");

        String target = (getParameter(TARGET_FRAME) != null) ? getParameter(TARGET_FRAME) : "_top";

        try {
            // Every failure, including a malformed URL, is swallowed, so the page simply stays
            // where it is.
            getAppletContext().showDocument(new URL(strURL.toString()), target);
        } catch (Throwable t) {
          
        }
        
    }


}
