/*
 * Swaps a fragment into a container view with one committed transaction and tags it with its fully
 * qualified class name. The short overload uses the open transition and always adds a back-stack
 * entry.
 */
package net.garnovan.android.amazingwheel.logging;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class FragmentReplacer {

    /**
     * Uses the fragment open transition and always records the transaction under the fragment's
     * class name.
     */
    public static void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment) {
        replaceFragment(fragmentManager, containerId, fragment, FragmentTransaction.TRANSIT_FRAGMENT_OPEN, true);
    }

    public static void replaceFragment(FragmentManager fragmentManager, int containerId, Fragment fragment,
                                       int transition, boolean addToBackStack) {
        // The tag and the back-stack entry share this name, so two instances of one class get the
        // same tag.
        final String fragmentName = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerId, fragment, fragmentName);
        // -1 skips setTransition and keeps the manager's default.
        if (transition != -1) {
            transaction = transaction.setTransition(transition);
        }
        if (addToBackStack) {
            transaction = transaction.addToBackStack(fragmentName);
        }
        // commit only schedules the transaction; the swap happens when the manager next runs its
        // pending operations.
        transaction.commit();
    }
}
