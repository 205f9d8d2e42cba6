package co.l2p.app2;

import co.l2p.app2.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The README's start command: runs the API stand-in on this machine, opens the launcher screen
 * under Robolectric and prints what it shows. Not one of the tests: its name is outside
 * Surefire's test patterns, so only `-Dtest=StartApp` runs it.
 */
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The launcher shows a "Loading" dialog first; waiting it out makes the printed texts
        // those of the loaded screen.
        await(() -> !dialogText().contains("Loading"));
        System.out.println("API stand-in: " + server.baseUrl());
        System.out.println("Screen: " + login.getClass().getSimpleName());
        System.out.print(texts(login.getWindow().getDecorView()));
    }
}
