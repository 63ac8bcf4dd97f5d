package net.garnovan.android.amazingwheel;

public class Styleables {

    public static class Styleable {
        /**
         * Index 0 is interactive, 1 is rotateWithView.
         */
        public static final int[] WheelView = R.styleable.WheelView;
    }
}
