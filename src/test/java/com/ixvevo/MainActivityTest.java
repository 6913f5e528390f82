/*
 * Robolectric tests of MainActivity's top level. The two tabs and the ViewPager must move each
 * other both ways, and back must finish the activity only on a second press within two seconds of
 * the first.
 */
package com.ixvevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithTwoTabsThatMoveThePagerBothWays() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        ViewPager pager = activity.findViewById(R.id.pager);

        assertEquals(2, tabs.getTabCount());
        assertEquals("All documents", tabs.getTabAt(0).getText().toString());
        assertEquals("Signed PDFs", tabs.getTabAt(1).getText().toString());
        // The pager has exactly one page per tab, so tab positions and page indexes can be
        // compared directly.
        assertEquals(2, pager.getAdapter().getCount());

        tabs.getTabAt(1).select();
        assertEquals(1, pager.getCurrentItem());

        pager.setCurrentItem(0);
        assertEquals(0, tabs.getSelectedTabPosition());
    }

    @Test
    public void backWarnsFirstLeavesOnASecondPressWithinTwoSeconds() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Letting 2000 ms pass expires the first press, so this press only warns again. The toast
        // is reset first so the assert sees a new toast, not the earlier one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // 1900 ms after the second press is still inside the window, so the third press finishes
        // the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
