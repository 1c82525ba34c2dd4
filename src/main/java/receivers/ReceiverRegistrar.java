package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public final class ReceiverRegistrar {

    private ReceiverRegistrar() {
    }

    // API 33+: exported, since the broadcast comes from the system
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // The receiver stays registered until the caller unregisters it with the same context.
        context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }
}
