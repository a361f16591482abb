/*
 * Redirects the browser during init to the targeturl parameter, in targetframe or _top when that
 * is absent.
 */
package no.quanevan.tt.trustsign.signweb.misc;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Redirects the browser to the target URL.
 */
public class Deflector extends Applet {

		@Override
    public void init() {
        
        super.init();


        String url = getParameter("targeturl");
        String target = getParameter("targetframe") != null ? getParameter("targetframe") : "_top";

        try {
        		// Without targeturl nothing happens; a malformed URL is only printed as a stack
        		// trace.
        		if (null != url) {
        			getAppletContext().showDocument(new URL(url), target);
        		}
		    } catch (MalformedURLException mue) {
		    		mue.printStackTrace();
		    }
    }
}
