package kz.lorvelix.signUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The library's log, written to java.util.logging. Level 1 is an error.
 */
public enum BundleLog {
    LOG;

    private final Logger logger = Logger.getLogger("kz.lorvelix.signUtil");

    public void log(int level, String message, Throwable error) {
        // Any level other than 1, including 0 and negative values, is logged as INFO.
        logger.log(level == 1 ? Level.SEVERE : Level.INFO, message, error);
    }
}
