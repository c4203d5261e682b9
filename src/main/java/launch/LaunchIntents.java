package launch;

import android.content.Context;
import android.content.Intent;

import com.lumaxtv.lumax_tv.MainActivity;

public final class LaunchIntents {
    /**
     * Opens MainActivity as a new task, which a start from the background needs.
     */
    public static Intent createLaunchIntent(Context context) {
        return new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
