package mree.cloud.music.player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mree.cloud.music.player.app.act.MainActivity;

import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @After
    public void tearDown() {
        AppHost.shutdown();
    }

    @Test
    public void launchOpensMain() throws Exception {
        assertNotNull(AppHost.launch());
    }
}
