/*
 * Turns every broadcast it receives into a call of the registered ReceiverCallback, ignoring the
 * intent and its extras.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CallbackReceiver extends BroadcastReceiver {
    public interface ReceiverCallback {
        void onReceived();
    }
    private ReceiverCallback listener = null;
    public CallbackReceiver( ReceiverCallback l){
        listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With a null listener broadcasts are dropped.
        if(listener != null){
            listener.onReceived();
        }
    }
}
