package net.garnovan.android.amazingwheel.logging;

import android.support.v4.a.i;
import android.support.v4.a.n;
import android.support.v4.a.s;

public class FragmentReplacer {

    /**
     * Uses transition 4097 and always records the transaction under the fragment's class name.
     */
    public static void replaceFragment(n fragmentManager, int containerId, i fragment) {
        // 4097: fragment open transition
        replaceFragment(fragmentManager, containerId, fragment, 4097, true);
    }

    public static void replaceFragment(n fragmentManager, int containerId, i fragment,
                                       int transition, boolean addToBackStack) {
        // The class name serves as both tag and back-stack name, so instances of one class share
        // it.
        final String fragmentName = fragment.getClass().getName();
        s transaction = fragmentManager.a()
                .a(containerId, fragment, fragmentName);
        // -1 skips setting any transition.
        if (transition != -1) {
            transaction = transaction.a(transition);
        }
        if (addToBackStack) {
            transaction = transaction.a(fragmentName);
        }
        transaction.c();
    }
}
