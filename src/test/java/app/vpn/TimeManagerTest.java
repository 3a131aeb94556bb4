/*
 * Walks one TimeManager instance through load, label formatting, ticking past zero and a reward,
 * then loads again to show that the remaining time is stored and not only held in memory.
 */
package app.vpn;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The free-time rules: the first start's default, the one-second tick that stops at zero, the label, the reward. */
@RunWith(RobolectricTestRunner.class)
public class TimeManagerTest {

    @Test
    public void freeTimeStartsAtTheDefaultCountsDownToZeroAndIsKept() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeManager time = TimeManager.getInstance();
        time.load(activity);
        // config/init_config: default_time 1800, reward_time 3600
        assertEquals(1800, time.getRemainingSeconds());
        assertEquals("00:30:00", time.getRemainingText(activity));

        // 3725 s is 1 h 2 min 5 s, so the label reads as zero-padded hours, minutes and seconds.
        time.setRemainingTime(3725);
        assertEquals("01:02:05", time.getRemainingText(activity));
        time.setRemainingTime(1);
        time.tick();
        // This second tick would take 0 below zero, so the count stays at 0.
        time.tick();
        assertEquals(0, time.getRemainingSeconds());
        assertEquals("00:00:00", time.getRemainingText(activity));

        time.addRewardTime(activity);
        time.tick();
        time.load(activity);
        // The reward adds 3600 to 0, one tick brings it to 3599, and load reads that value back,
        // so the ticked value was saved.
        assertEquals(3599, time.getRemainingSeconds());
    }
}
