/*
 * Launches the whole app through Start, walks past the guide pages and opens the user tab. It then
 * checks the tab's custom views by the draw calls Robolectric's ShadowCanvas records, not by
 * pixels. draw renders a view once onto a fresh canvas. drawLater first advances the main looper,
 * so the animations posted there move on. Looper time adds up within a test, so every later
 * drawLater sees the total time elapsed since the animation started, not just its own delay.
 */
package com.melteno.garsabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.melteno.garsabex.R;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.time.Duration;

/**
 * The personal centre's own views as the tab shows them. Drawing is read from the canvas's record of draw calls
 * (Robolectric's default graphics; only the Start run renders pixels).
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterViewsTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    private Activity tab;

    @Before
    public void openTab() throws Exception {
        // Install runs before launchApp so the launch uses the installed setup.
        Start.install(RuntimeEnvironment.getApplication());
        app.launchApp();
        // Three swipes on the guide pager, then a pause, before the tab click. The guide string
        // ends with ';' so that appending the tab steps still splits into one step per command.
        String guide = "swipe=viewpager_guide;swipe=viewpager_guide;swipe=viewpager_guide;wait=2000;";
        for (String step : (guide + "click=tab_user;wait=1000").split(";")) {
            app.perform(step);
        }
        // The activity on top after the tab click is the one whose views every test reads.
        tab = app.top();
    }

    @Test
    public void draggingThePageSpinsTheWheelAndLettingGoRipplesAndDropsBouncingBalls() {
        View page = tab.findViewById(R.id.user_scrollview);
        View wheel = tab.findViewById(R.id.logout_progresswheel);
        View ripple = tab.findViewById(R.id.ripple);
        View balls = tab.findViewById(R.id.collision_anim);
        assertEquals(View.INVISIBLE, wheel.getVisibility());

        // One gesture shares a single down time. Five moves 20 ms apart each go 30 px lower,
        // ending at y=250 after 100 ms. The up at 250 ends the drag where the last move left it.
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 5; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, 100, 100 + i * 30, 0));
        }
        assertEquals(View.VISIBLE, wheel.getVisibility());
        assertNotEquals(View.VISIBLE, ripple.getVisibility());
        // A full rim and a quarter arc on it, which turns.
        ShadowCanvas spin = draw(wheel);
        assertEquals(2, spin.getArcPaintHistoryCount());
        assertEquals(360f, spin.getDrawnArc(0).sweepAngle, 0f);
        float angle = spin.getDrawnArc(1).startAngle;
        // The delta of 1 means the arc's start must have turned by more than one degree after 100
        // ms on the looper.
        assertNotEquals(angle, drawLater(wheel, 100).getDrawnArc(1).startAngle, 1f);

        // Releasing swaps the spinning wheel for the ripple and starts the falling balls.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, 250, 0));
        assertEquals(View.INVISIBLE, wheel.getVisibility());
        assertEquals(View.VISIBLE, ripple.getVisibility());
        // Three rings that spread out.
        ShadowCanvas rings = draw(ripple);
        assertEquals(3, rings.getCirclePaintHistoryCount());
        // After 500 ms the first ring's radius must differ by more than 1 px, so the rings are
        // growing.
        assertNotEquals(rings.getDrawnCircle(0).radius, drawLater(ripple, 500).getDrawnCircle(0).radius, 1f);
        // Eight balls that fall and bounce, then are gone after their time.
        ShadowCanvas drop = draw(balls);
        assertEquals(8, drop.getCirclePaintHistoryCount());
        float y = drop.getDrawnCircle(0).centerY;
        assertNotEquals(y, drawLater(balls, 200).getDrawnCircle(0).centerY, 1f);
        // By now the looper has run 500 + 200 + 2600 = 3300 ms since the release, and the balls
        // must draw nothing.
        assertEquals(0, drawLater(balls, 2600).getCirclePaintHistoryCount());
    }

    @Test
    public void theAvatarIsCutToARingedCircleAndTheGridShowsAllItsRows() {
        View icon = tab.findViewById(R.id.user_info_icon);
        // Measuring and laying out at exactly the width from the layout params gives a square size
        // by size view. So draw's bitmap matches it, and the expected centre and radius are size /
        // 2.
        int size = icon.getLayoutParams().width;
        icon.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        icon.layout(0, 0, size, size);
        ShadowCanvas avatar = draw(icon);
        assertEquals(2, avatar.getCirclePaintHistoryCount());
        assertEquals(size / 2f, avatar.getDrawnCircle(0).centerX, 0f);
        assertEquals(size / 2f, avatar.getDrawnCircle(0).radius, 0f);
        // The outer circle is filled with a shader-bearing paint, and the second circle lies
        // strictly inside it.
        assertNotNull(avatar.getDrawnCircle(0).paint.getShader());
        assertTrue(avatar.getDrawnCircle(1).radius < size / 2f);

        PcGridView grid = (PcGridView) tab.findViewById(R.id.uesr_gridview);
        assertEquals(8, grid.getChildCount());
        // The fifth child sits lower than the first, so a row holds at most four items. The last
        // child's bottom within the grid's height shows no row is cut off.
        assertTrue(grid.getChildAt(4).getTop() > grid.getChildAt(0).getTop());
        assertTrue(grid.getChildAt(7).getBottom() <= grid.getHeight());
    }

    private static ShadowCanvas drawLater(View view, long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return draw(view);
    }

    /**
     * The bitmap takes the view's current width and height, so the view must already be laid out
     * with a nonzero size.
     */
    private static ShadowCanvas draw(View view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }
}
