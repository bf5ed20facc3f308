/*
 * Checks that the intro screen, with no server saved, goes on to EmptyServerActivity.
 */
package com.ralbenia.elcloud;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void noServerLeadsToTheEmptyScreen() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // Fifty rounds of 100 ms of looper time with a 20 ms real sleep each give 5 s of scheduled
        // main-thread work, plus wall time for background threads, before the started intent is
        // read.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(EmptyServerActivity.class.getName(), next.getComponent().getClassName());
    }
}
