/*
 * Stand-in for the logger of a shrunk logging library that no registry serves under this name.
 * It hands each message on to android.util.Log under the logger's tag.
 */
package org.a;

import android.util.Log;

public class b_2 {
    private final String tag;

    b_2(String tag) {
        this.tag = tag;
    }

    /** Debug message. */
    public void a(String msg) {
        Log.d(tag, msg);
    }

    /** Debug message with a throwable. */
    public void a(String msg, Throwable t) {
        Log.d(tag, msg, t);
    }

    /** Error message with a throwable. */
    public void b(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
