/*
 * Callback carrying one int, used for the wedge manager's selection mode.
 */
package net.garnovan.android.amazingwheel;

public interface IntListener {

    void onValueChanged(int value);
}
