package no.quanevan.tt.trustsign.signweb.misc;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;

/**
 * Reports the client's Java version, OS and time zone offset to the server URL.
 */
public class Detector extends Applet {

	private static final long serialVersionUID = -9080559789365216560L;

    @Override
    public void init() {
    
        super.init();

        String osName = System.getProperty("os.name");

        
        StringBuilder strURL = new StringBuilder("");
        String serverurl = getParameter("serverurl");
        
        // A null or empty serverurl leaves a relative query string such as "?javaversion=...", and
        // new URL below rejects it.
        if (null != serverurl && 0 < serverurl.length()) {
        		strURL = new StringBuilder(serverurl);
        } else {
        		serverurl = "";
        }
        
        
        // Picks the separator so the URL gets exactly one "?": with "?" already present,
        // javaversion joins the existing query with "&".
        if (serverurl.contains("?")) {
        		strURL.append("&javaversion=").append(System.getProperty("java.version"));
        } else {
        		strURL.append("?javaversion=").append(System.getProperty("java.version"));
        }
        
        String sid = getParameter("sid");
        
        if (null != sid && 0 < sid.length()) {
        		// Parameter values are appended unencoded, so they must already be URL-safe.
        		strURL.append("&sid=").append(sid);
        }

        //Resolve OS Type based on substring searches
       
        osName = osName.toLowerCase();
        
        // Checks run in order and the first substring match wins; "darwin" would match "win"
        // before "mac".
        if (osName.contains("linux")) {
          
            strURL.append("&clientos=").append("LIN");
            
        } else if (osName.contains("solaris")) {
           
            strURL.append("&clientos=").append("UN");
            
        } else if (osName.contains("win")) {
           
            strURL.append("&clientos=").append("WIN");
            
        } else if (osName.contains("mac")) {
        		
        		strURL.append("&clientos=").append("MAC");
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

		String ua = getParameter("useragent");

		// Optional fields (useragent, javatiming) are added only when present and non-empty.
		if (null != ua && 0 < ua.length()) {
			strURL.append("&useragent=").append(ua);
		}


		String javatiming = getParameter("javatiming");

		if (null != javatiming && 0 < javatiming.length()) {
			strURL.append("&javatiming=").append(javatiming);
		}

        
        String target = (getParameter("targetframe") != null) ? getParameter("targetframe") : "_top";

        try {
            // On a malformed URL only a message is printed and no navigation happens.
            getAppletContext().showDocument(new URL(strURL.toString()), target);
        } catch (MalformedURLException mue) {
        		System.out.println("Detector encountered an error, could not send response to server.");
        }
        

        
    }


}
