/*
 * Tests the HomeAdView100 banner inside a Robolectric activity: its ViewPager pages, the row of
 * dots, picture loading, page clicks and the timed advance that onStart and onStop control.
 * Pictures are real PNG files written to a temporary folder and loaded by file address, so the
 * tests poll the main looper until the decoded widths show up. Clicks are recorded in details
 * through the callback set in showBanner.
 */
package com.sl.sellmachine.ui.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.lf.fbqb.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeAdView100Test {
    /**
     * JUnit deletes the folder and its pictures after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HomeAdView100 banner;
    private ViewPager pager;
    private LinearLayout dots;
    /**
     * The positions the banner reports for clicked pages, in click order.
     */
    private final List<Integer> details = new ArrayList<>();

    @Before
    public void showBanner() {
        // setup takes the activity through create, start and resume, so the banner is attached to
        // a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        banner = new HomeAdView100(activity, null);
        activity.setContentView(banner);
        banner.setCallback(details::add);
        pager = banner.findViewById(R.id.vp);
        dots = banner.findViewById(R.id.dotLayout);
    }

    private AdvertInfo ad(String pic1, String filePath) {
        // Builds the entry through Gson, since AdvertInfo has no setters; title stays null, and
        // the addresses go into the JSON unescaped, so they must hold no quotes or backslashes.
        return new Gson().fromJson("{\"pic1\":\"" + pic1 + "\",\"filePath\":\"" + filePath + "\"}", AdvertInfo.class);
    }

    /** A picture of the given width, as a file:// address. */
    private String picture(int width) throws Exception {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Only the width tells pictures apart in these tests; the height is always 5.
            Bitmap.createBitmap(width, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "file://" + file.getPath();
    }

    private ImageView page(int position) {
        return (ImageView) pager.getChildAt(position);
    }

    private int shownWidth(int position) {
        Drawable drawable = page(position).getDrawable();
        // -1 stands for no drawable or one that is not a BitmapDrawable.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }

    /** Waits until the two pages show pictures of these widths. */
    private void waitForPictures(int width0, int width1) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, about two seconds, since loading runs on background
        // threads and only the display is posted to the main thread; the asserts below then report
        // any mismatch.
        for (int i = 0; i < 100 && (shownWidth(0) != width0 || shownWidth(1) != width1); i++) {
            waitAndRun(20);
        }
        assertEquals(width0, shownWidth(0));
        assertEquals(width1, shownWidth(1));
    }

    private int dotShown(int position) {
        // Robolectric records which resource each dot's background came from, telling a focused
        // dot from a normal one.
        return shadowOf(dots.getChildAt(position).getBackground()).getCreatedFromResId();
    }

    private static void waitAndRun(long millis) throws InterruptedException {
        Thread.sleep(millis);
        // Sleeping lets the loader's background threads progress; idle then runs whatever they
        // posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bannerShowsPagesDotsAndAdvances() throws Exception {
        // The second entry has an empty pic1, and the test expects its filePath picture of width 9
        // instead.
        banner.updateView(Arrays.asList(ad(picture(7), ""), ad("", picture(9))));
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, dots.getChildCount());
        waitForPictures(7, 9);
        // Stopping the timer keeps pages from moving while clicks and dots are checked;
        // waitAndRun(0) runs anything already posted.
        banner.onStop();
        waitAndRun(0);

        page(0).performClick();
        // Moving to page 1 is expected to move the focused dot from 0 to 1.
        pager.setCurrentItem(1);
        assertEquals(R.drawable.dot_normal, dotShown(0));
        assertEquals(R.drawable.dot_focused, dotShown(1));
        page(1).performClick();
        assertEquals(Arrays.asList(0, 1), details);

        banner.onStart();
        // Within two seconds of onStart the timer moves on from the last page, and the pager is
        // expected back on page 0, so advancing wraps round.
        waitAndRun(2000);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.drawable.dot_focused, dotShown(0));
        // onStart directly followed by onStop is expected to leave no advance pending, so page 0
        // stays.
        banner.onStart();
        banner.onStop();
        waitAndRun(2000);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void shopDetailShowsFilePath() throws Exception {
        // With the flag true, both pages are expected to show filePath, widths 9 and 8, even
        // though pic1 is set.
        banner.updateView(Arrays.asList(ad(picture(7), picture(9)), ad(picture(7), picture(8))), true);
        assertEquals(2, dots.getChildCount());
        waitForPictures(9, 8);
        // Ends the timer that two pages start, so nothing keeps posting after the test.
        banner.onStop();
    }

    @Test
    public void oneItemStartsNoTimerAndAnEmptyListKeepsIt() throws Exception {
        // A file address that cannot be loaded, so the page should show the loading picture and
        // then the failure picture.
        banner.updateView(Collections.singletonList(ad("file:///missing.png", "")));
        waitAndRun(0);
        Drawable loading = page(0).getDrawable();
        // Waits for the failure picture to replace the loading drawable, at most about two
        // seconds.
        for (int i = 0; i < 100 && page(0).getDrawable() == loading; i++) {
            waitAndRun(20);
        }
        assertEquals(R.mipmap.banner, shadowOf(loading).getCreatedFromResId());
        assertEquals(R.mipmap.banner, shadowOf(page(0).getDrawable()).getCreatedFromResId());
        // With a single item no timer is expected, so two seconds later the main looper has
        // nothing queued.
        Thread.sleep(2000);
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        // An empty list is expected to keep the earlier page and dot rather than clear them.
        banner.updateView(Collections.<AdvertInfo>emptyList());
        pager.requestLayout();
        // Runs a second of main-looper work, including the layout just requested, before counting
        // pages.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, dots.getChildCount());
        assertEquals(1, pager.getChildCount());
        assertEquals(R.mipmap.banner, shadowOf(page(0).getDrawable()).getCreatedFromResId());
        // The kept page still reports position 0 when clicked.
        page(0).performClick();
        assertEquals(Collections.singletonList(0), details);
    }
}
