package stubs.start;

import android.app.Activity;

import com.dorteren.android.GGameActivity;
import com.taldario.androidegret.MainAbroad;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: launches MainAbroad from the manifest with the
 * stand-ins and prints each screen until the SDK login page is up. Run it with
 * mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Host.startServer();
        MainAbroad main = Robolectric.buildActivity(MainAbroad.class).setup().get();
        System.out.println(Host.screen(main));
        Host.runUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        System.out.println(Host.screen(main));
        Activity login = Host.openNext(main);
        Host.runUntil(() -> login.findViewById(com.dorteren.android.R.id.aurora_fragment_auth) != null
                && login.findViewById(com.dorteren.android.R.id.aurora_fragment_auth).isShown());
        System.out.println(Host.screen(login));
        if (!(login instanceof GGameActivity)) {
            throw new AssertionError("the SDK login page did not open");
        }
    }
}
