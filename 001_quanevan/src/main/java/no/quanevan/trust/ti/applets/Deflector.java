/*
 * Redirects the browser when the applet starts: it reads targeturl, targetframe (default _top) and
 * delay (default 0), waits that many seconds, then has the applet context show the URL in that
 * frame.
 */
package no.quanevan.trust.ti.applets;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Redirects the browser to the target URL, optionally after a delay in seconds.
 */
public class Deflector extends Applet {

		@Override
    public void init() {
        
        super.init();
        
    }

  
    /** {@inheritDoc} */
    @Override
    public void start() {

        String url = getParameter("targeturl");
        String target = getParameter("targetframe") != null ? getParameter("targetframe") : "_top";
        String delay = getParameter("delay") != null ? getParameter("delay") : "0";
        
        long sleep = 0;
    
        
        try {
        		sleep = Math.abs(Integer.parseInt(delay));
        		// Negative delays count as positive and wrap below 60, so "75" waits 15 seconds,
        		// "-5" waits 5 and "60" not at all; non-numeric text falls back to 0.
        		sleep = sleep % 60;
        } catch (Throwable t) {
        		sleep= 0;
        }
        
        if (sleep > 0) {
        		try {
						Thread.sleep(sleep * 1000);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
        }

        try {
        		if (null != url) {
        			getAppletContext().showDocument(new URL(url), target);
        		}
		    } catch (MalformedURLException mue) {
		    		mue.printStackTrace();
		    }
    }

}
