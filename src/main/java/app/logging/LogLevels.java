/*
 * Holds the Level objects that JavaUtilLogger logs at, named DEBUG, ERROR, WARN, VERBOSE and INFO
 * but carrying the numeric values of FINE, SEVERE, WARNING, FINEST and INFO, so standard level
 * filtering applies to them. They stay null until initLevels runs, and each call replaces them
 * with new instances.
 */
package app.logging;

import java.util.logging.Level;

public class LogLevels {

    static Level debugLevel = null;
    static Level errorLevel = null;
    static Level warnLevel = null;
    static Level verboseLevel = null;
    static Level infoLevel = null;

    static void initLevels() {
        debugLevel = new CustomLevel("DEBUG", Level.FINE.intValue());
        errorLevel = new CustomLevel("ERROR", Level.SEVERE.intValue());
        warnLevel = new CustomLevel("WARN", Level.WARNING.intValue());
        verboseLevel = new CustomLevel("VERBOSE", Level.FINEST.intValue());
        infoLevel = new CustomLevel("INFO", Level.INFO.intValue());
    }

    /**
     * Level's constructor is protected, so a subclass is needed to create levels with custom
     * names.
     */
    static class CustomLevel extends Level  {
        public CustomLevel(String name, int value) {
            super(name, value);
        }
    }
}
