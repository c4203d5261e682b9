package common;

import android.media.AudioManager;

import com.lumaxtv.lumax_tv.MainActivity;

import java.util.Map;

public final class Utils {
    /**
     * The same volume info that the volume channel replies with.
     */
    public static Map<String, Integer> currentVolume(AudioManager audioManager) {
        return MainActivity.Companion.buildVolumeInfo(audioManager);
    }
}
