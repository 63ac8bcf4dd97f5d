package net.garnovan.android.amazingwheel.logging;

import org.a.b_2;
import org.a.c_2;

public class LogUtil {

    /**
     * Single entry point for loggers; the tag is passed on unchanged.
     */
    public static b_2 getLogger(String tag) {
        return c_2.a(tag);
    }

}
