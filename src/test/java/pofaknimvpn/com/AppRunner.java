package pofaknimvpn.com;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host: the API server stand-in on the api_url port, then the launcher
 * under Robolectric. Prints each screen on the way and the texts it shows; the last is on top.
 * Run: mvn test -Dtest=AppRunner
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    @Test
    public void run() throws Exception {
        Host host = new Host().serve(Host.DATA, "US");
        host.launch();
        for (Activity screen : host.screens()) {
            System.out.println(screen.getClass().getSimpleName() + ": " + Host.texts(screen.getWindow().getDecorView()));
        }
        System.out.println("On top: " + host.top().getClass().getSimpleName());
        host.shutDown();
    }
}
