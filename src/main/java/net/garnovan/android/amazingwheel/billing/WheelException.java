/*
 * Checked exception that carries an optional detail message and adds no state of its own.
 */
package net.garnovan.android.amazingwheel.billing;

public class WheelException extends Exception {

    public WheelException() {
    }

    public WheelException(String message) {
        super(message);
    }
}
