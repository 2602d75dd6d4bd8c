/*
 * Turns a broadcast into a call on ScrollingActivity's static play or pause, chosen by its integer
 * "id" extra; an absent extra reads as 0 and, like any other unknown value, does nothing.
 */
package helloworld.com.designdemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes the notification's buttons: extra id 1 plays, 2 pauses.
 */
public class Receiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("id", 0);
        if (id == 1) {
            ScrollingActivity.play();
        } else if (id == 2) {
            ScrollingActivity.pause();
        }
    }
}
