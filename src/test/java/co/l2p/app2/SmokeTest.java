package co.l2p.app2;

import static org.junit.Assert.assertNotNull;

import co.l2p.app2.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void starts() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.button_sign_in));
    }
}
