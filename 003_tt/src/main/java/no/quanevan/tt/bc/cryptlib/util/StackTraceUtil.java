package no.quanevan.tt.bc.cryptlib.util;

/**
 * This class has some utility methods
 */
public class StackTraceUtil{
		
    /**
     * Gerts the stack trace from Throwable as a single String.
     * 
     * @param st The StackTraceElement array from Throwable.getStackTrace().
     * @return A string with the stacktrace.
     */
    public static String assembleStackTrace(StackTraceElement[] st){		
        // Null or empty input yields an empty string.
        if(null != st && st.length > 0){
            StringBuffer b = new StringBuffer(200);
            for(int i=0;i<st.length;i++){
                if(i>0){
                    b.append("\n");	
                }
                StackTraceElement curr = st[i];
                // Each element becomes "[pkg.Class.method] Line [n]", joined by "\n" with no
                // trailing newline. n is negative when unknown.
                b.append("[").append(curr.getClassName()).append(".");
                b.append(curr.getMethodName()).append("] Line [");
                b.append(curr.getLineNumber()).append("]");
            }
            return b.toString();
                    
        }
        return ""; //no st present	
    }			
}
