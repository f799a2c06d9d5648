package backgroundservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Runs as a trigger
 */

public class BootCompletedReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        /**
         * Start the MessageService {background-service} upon the boot completion 
         * of the device
         */

        Intent serviceIntent = new Intent(context, MessageService.class);
        // Starting the service runs its onCreate, which attaches the message listener again after
        // every reboot.
        context.startService(serviceIntent);
    }
}
