/*
 * Inflates fragment_spin, hands the current wheel to its WheelView and registers itself as that
 * view's animation listener. Both name callbacks land in the wedge_text label, while the three
 * spin-state callbacks do nothing. The WheelView's resources are released whenever the fragment's
 * view is destroyed, and the next onCreateView builds a new view and wheel.
 */
package net.garnovan.android.amazingwheel.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.garnovan.android.amazingwheel.MainActivity;
import net.garnovan.android.amazingwheel.R;
import net.garnovan.android.amazingwheel.view.WheelView;

/**
 * The start screen: spins the current wheel and shows the wedge under the pointer.
 */
public class SpinFragment extends Fragment implements WheelView.OnWheelAnimationListener {

    private WheelView wheelView;
    private TextView wedgeText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spin, container, false);
        wedgeText = (TextView) view.findViewById(R.id.wedge_text);
        wheelView = (WheelView) view.findViewById(R.id.wheel_view);
        // Set before the wheel, so setWheel reports the first wedge's name.
        wheelView.setWheelAnimationListener(this);
        wheelView.setWheel(MainActivity.getCurrentWheel(getActivity()));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs on every view teardown, including when another menu screen replaces this one.
        wheelView.releaseResources();
    }

    @Override
    public void onCenterTextChanged(String value) {
        wedgeText.setText(value);
    }

    @Override
    public void onWedgeChanged(String value) {
        wedgeText.setText(value);
    }

    @Override
    public void onSpinStarted() {
    }

    @Override
    public void onFlingEnded() {
    }

    @Override
    public void onSpinStopped() {
    }
}
