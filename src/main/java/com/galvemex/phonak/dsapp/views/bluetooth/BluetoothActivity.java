/*
 * Asks the user to turn Bluetooth on and waits for it. The activity registers as a reachability
 * observer on creation and stores the Bluetooth state it is told about. It redraws a status row
 * and a single button for the off, turning-on and on states. The button requests Bluetooth while
 * it is off and closes the screen once it is on, and back presses do nothing.
 */
package com.galvemex.phonak.dsapp.views.bluetooth;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.galvemex.distancesupport.model.factory.Factory;
import com.galvemex.distancesupport.model.reachability.ReachabilityObserver;
import com.galvemex.phonak.dsapp.R;

public class BluetoothActivity extends AppCompatActivity implements ReachabilityObserver {

    private static final String TAG = BluetoothActivity.class.getSimpleName();

    /**
     * Holds the result of bindObserver; notifications that arrive while it is false are logged and
     * ignored. onDestroy overwrites it with the result of unbindObserver.
     */
    private boolean didBindReachability = false;
    /**
     * Last Bluetooth state reported by the reachability source; it stays false until a callback
     * sets it.
     */
    private boolean bluetoothReachabiltiy = false;

    private Button button;
    private View statusLayout;
    private ImageView statusImage;
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);

        statusLayout = findViewById(R.id.status_layout);
        statusImage = findViewById(R.id.status_image);
        statusText = findViewById(R.id.status_text);
        button = findViewById(R.id.button);
        // Any state that initializeReachability stores before this returns decides the first
        // drawing below. Otherwise the default false hides the status row and shows the activate
        // button.
        didBindReachability = Factory.instance.getReachability().bindObserver(this);

        statusLayout.setVisibility(bluetoothReachabiltiy ? View.VISIBLE : View.INVISIBLE);
        button.setText(bluetoothReachabiltiy ? R.string.bluetooth_next_button : R.string.bluetooth_activate_button);
    }

    @Override
    protected void onDestroy() {
        didBindReachability = Factory.instance.getReachability().unbindObserver(this);
        super.onDestroy();
    }

    private void onStateOn() {
        // Stops the rotation started in onStateTurningOn before swapping to the success image.
        statusImage.clearAnimation();
        statusImage.setImageResource(R.drawable.status_spinner_success);
        statusText.setText(R.string.bluetooth_progress_activated);
        statusLayout.setVisibility(View.VISIBLE);
        button.setEnabled(true);
        button.setText(R.string.bluetooth_next_button);
    }

    /**
     * Spinner state: the rotation runs and the button is disabled, so the request cannot be sent
     * again while waiting.
     */
    private void onStateTurningOn() {
        Animation rotation = AnimationUtils.loadAnimation(this, R.anim.rotate);
        statusImage.startAnimation(rotation);
        statusImage.setImageResource(R.drawable.status_spinner_progress);
        statusText.setText(R.string.bluetooth_progress_activating);
        statusLayout.setVisibility(View.VISIBLE);
        button.setEnabled(false);
        button.setText(R.string.bluetooth_activate_button);
    }

    private void onStateOff() {
        statusLayout.setVisibility(View.INVISIBLE);
        button.setEnabled(true);
        button.setText(R.string.bluetooth_activate_button);
    }

    public void onClick(View view) {
        // When Bluetooth is already on, the button just closes the screen. Otherwise the spinner
        // is shown before enabling is requested, and the on state appears only when
        // didChangeBluetoothReachability later reports true.
        if (bluetoothReachabiltiy == true) {
            this.finish();
        } else {
            onStateTurningOn();
            Factory.instance.getReachability().setBluetoothEnabled(true);
        }
    }

    // ReachabilityObserver
    @Override
    public boolean initializeReachability(boolean state, Reachability internetState, String carrier, String technology) {
        // Only stores the state, without touching the views, and returns true to the reachability
        // source.
        this.bluetoothReachabiltiy = state;
        return true;
    }

    @Override
    public void didChangeBluetoothReachability(boolean state) {
        // Ignores changes when binding failed, logging the state it dropped.
        if (didBindReachability == false) {
            Log.w(TAG, "didChangeBluetoothReachability() bluetoothReachabiltiy=" + state);
            return;
        }

        this.bluetoothReachabiltiy = state;
        if (bluetoothReachabiltiy) onStateOn();
        else
            onStateOff();
    }

    /**
     * Internet changes do not affect this screen.
     */
    @Override
    public void didChangeInternetReachability(Reachability state, String carrier, String technology) {
    }

    // Prevent back button to be pressed
    @Override
    public void onBackPressed() {
    }
}
