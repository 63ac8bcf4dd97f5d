/*
 * Thin wrapper that returns the SLF4J logger named by the given tag.
 */
package net.garnovan.android.amazingwheel.logging;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogUtil {

    public static Logger getLogger(String tag) {
        return LoggerFactory.getLogger(tag);
    }

}
