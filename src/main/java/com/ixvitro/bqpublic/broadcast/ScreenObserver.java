/*
 * Holds one receiver for the screen on and off broadcasts and forwards each broadcast to the
 * current listener. requestScreenStateUpdate registers the receiver with the given context, and
 * stopScreenStateUpdate unregisters it. The listener field also serves as the registered flag.
 */
package com.ixvitro.bqpublic.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells a listener when the screen goes on or off, through a receiver registered while updates
 * are requested.
 */
public class ScreenObserver {

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }

    private Context context;
    private ScreenStateListener listener;
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives after stop cleared the listener is ignored.
            if (listener == null) {
                return;
            }
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                listener.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                listener.onScreenOff();
            }
        }
    };

    public ScreenObserver(Context context) {
        this.context = context;
    }

    public void requestScreenStateUpdate(ScreenStateListener listener) {
        // Clears any earlier registration first, so calling this twice never registers the
        // receiver twice.
        stopScreenStateUpdate();
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    public void stopScreenStateUpdate() {
        // Does nothing when no listener is set, so a second stop does not unregister again.
        if (listener != null) {
            listener = null;
            context.unregisterReceiver(receiver);
        }
    }
}
