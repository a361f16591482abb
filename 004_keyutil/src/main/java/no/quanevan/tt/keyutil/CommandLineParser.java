/*
 * Turns the raw argument array into a Mode and a Properties set. The first argument picks the
 * mode, and each later argument must come as a "-name value" pair; the value may be wrapped in
 * double or single quotes so that it can span several space-separated tokens. All parsing happens
 * in the constructor, which throws InvalidConfigException at the first bad token. A caller
 * therefore only gets a parser, and can only reach getMode and getProperties, after the whole
 * command line has parsed.
 */
package no.quanevan.tt.keyutil;

import java.io.PrintStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import no.quanevan.tt.keyutil.exception.InvalidConfigException;

public final class CommandLineParser {

    /**
     * Maps option names, without their leading dash, to their values; a repeated option keeps its
     * last value.
     */
    private Properties properties;

    private final static String MODE_KEYGEN = "keygen";

    private final static String MODE_IMPORT = "import";

    enum Mode {
        KEYGEN,
        IMPORT
    }

    private Mode mode;
    
    public CommandLineParser(String[] args) {
        if (args.length < 1) {
            throw new InvalidConfigException("No mode specified");
        }
        // The mode word must match exactly, case included, so "KEYGEN" is rejected as an unknown
        // mode.
        String modeString = args[0];
        if (modeString.equals(MODE_KEYGEN)) {
            mode = Mode.KEYGEN;
        } else if (modeString.equals(MODE_IMPORT)) {
            mode = Mode.IMPORT;
        } else {
            throw new InvalidConfigException("Unknown mode: " + modeString);
        }
        properties = new Properties();
        List<String> argsList = Arrays.asList(args);
        Iterator<String> iterator = argsList.iterator();
        // Skips the mode word, which was handled above.
        iterator.next();
        while (iterator.hasNext()) {
            String arg = iterator.next();
            if (!arg.startsWith("-")) {
                throw new InvalidConfigException(
                        "Invalid argument '" + arg + "'. Command line arguments must start with '-'");
            }
            // Only the first dash is removed, so "--pw" becomes the property "-pw".
            String property = arg.substring(1);
            if (!iterator.hasNext()) {
                throw new InvalidConfigException(
                        "No value for command line argument " + arg);
            }
            String value = iterator.next();
            String[] quoteCharacters = {"\"", "\'"};
            // Rebuilds quoted values that the shell split on spaces. For -dn followed by the
            // tokens ["CN=Foo] and [Bar"], realValue starts as CN=Foo, gains the next token to
            // become CN=Foo Bar", and loses the final quote to give CN=Foo Bar.
            for (String quoteCharacter : quoteCharacters) {
                if (value.startsWith(quoteCharacter)) {
                    String realValue = value.substring(1);
                    while (!realValue.contains(quoteCharacter)) {
                        if (!iterator.hasNext()) {
                            throw new InvalidConfigException("No closing quote on command line");
                        }
                        realValue += " " + iterator.next();
                    }
                    // A quote inside a token but not at its end, as in "ab"c, is rejected rather
                    // than split.
                    if (!realValue.endsWith(quoteCharacter)) {
                        throw new InvalidConfigException("Argument must end with a quote: " + realValue);
                    }
                    realValue = realValue.substring(0, realValue.length()-1);
                    value = realValue;
                }
            }
            properties.setProperty(property, value);
        }
    }
    
    /**
     * Writes to the given stream and flushes it; KeyUtil calls it after a configuration error.
     */
    public static void printUsage(PrintStream out) {
        out.append("Usage:\n");
        out.append("keyutil keygen [-dn <distinguished name>] -pw <key password> "
                + "-keysize <key size> -keyfile < file name> -p10file < file name>\n");
        out.append("keyutil import -pw <key password> -keyfile < file name> "
                + "-certfile <certificate file> -p12file <pkcs12 file>\n");
        out.flush();
    }
    
    public Mode getMode() {
        return mode;
    }

    public Properties getProperties() {
        return properties;
    }
}
