/*
 * Sends the client's Java version and a coarse OS code to the server as the applet initializes, by
 * printing the assembled URL and navigating the applet's own frame (_self) to it.
 */
package no.quanevan.trust.ts.idp.bidnc.utils;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

public class Detector extends Applet {
    
	/** Constant <code>serialVersionUID=-9080559789365216560L</code> */
	private static final long serialVersionUID = -9080559789365216560L;

	@Override
	public void init() {
	
	    super.init();
	    
        String osName = System.getProperty("os.name");
        
        // Parameters are appended with '&', so serverurl must be present and already carry a query
        // string.
        StringBuilder strURL = new StringBuilder(getParameter("serverurl"));
        strURL.append("&javaversion=").append(System.getProperty("java.version"));
        
        //Resolve OS Type based on substring searches
        osName = osName.toLowerCase();
        // The first match in this order wins; an OS name matching none of the four adds no
        // clientos parameter.
        if (osName.contains("linux")) {
            strURL.append("&clientos=").append("LIN");
        } else if (osName.contains("solaris")) {
            strURL.append("&clientos=").append("UN");
        } else if (osName.contains("win")) {
            strURL.append("&clientos=").append("WIN");
        } else if (osName.contains("mac")) {
            strURL.append("&clientos=").append("MAC");
        } 
        
        System.out.println(strURL.toString());
        
        try {
            getAppletContext().showDocument(new URL(strURL.toString()), "_self");
        }
        catch (MalformedURLException mue) {
            System.out.println("Detector encountered an error, could not send response to server: " + mue.getMessage());
            mue.printStackTrace();
        }
	}
}
