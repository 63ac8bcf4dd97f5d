/*
 * Stand-in for the logger factory of a shrunk logging library that no registry serves under this
 * name. It gives a b_2 that logs to android.util.Log under the given tag.
 */
package org.a;

public class c_2 {

    public static b_2 a(String tag) {
        return new b_2(tag);
    }
}
