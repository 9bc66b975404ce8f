/*
 * Turns each broadcast into at most one ConnectionService call, chosen by comparing its action to
 * three fixed strings. It has no no-argument constructor, so it can only be created in code with
 * the service it drives.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elbelio.smartremote.rokuremote.service.ConnectionService;

/** The cast notification's play, pause and stop buttons, acting on the cast through ConnectionService. */
public class CastReceiverHelper extends BroadcastReceiver {

    private final ConnectionService service;

    public CastReceiverHelper(Context context, ConnectionService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null or unmatched action falls through every branch and is ignored.
        String action = intent.getAction();
        if ("com.example.me.castnewproject1.play".equals(action)) {
            service.resumePlayback();
        } else if ("com.example.me.castnewproject1.pause".equals(action)) {
            service.pausePlayback();
        } else if ("com.example.me.castnewproject1.delete".equals(action)) {
            service.stopCast();
        }
    }
}
