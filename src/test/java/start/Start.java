package start;

import com.lumaxtv.lumax_tv.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric launches MainActivity, then the Dart side of the Flutter stand-in calls
 * -Dmethod on -Dchannel and prints the reply. Run by the README's start command only.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Object reply = activity.getFlutterEngine().getDartExecutor()
                .invokeMethod(System.getProperty("channel"), System.getProperty("method"), null);
        System.out.println(System.getProperty("channel") + " " + System.getProperty("method") + " -> " + reply);
    }
}
