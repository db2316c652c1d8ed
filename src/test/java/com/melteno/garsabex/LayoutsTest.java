/*
 * Inflates every layout found by reflection on R.layout inside a Robolectric activity, then checks
 * id and type pairs in the stored results. inflate and check append one line per problem to faults
 * instead of failing at once, so a single run reports every broken layout, and the final
 * assertEquals shows the whole list. inflated must be filled before check runs, because check only
 * reads it.
 */
package com.melteno.garsabex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.company.cube.views.ptr.PtrClassicFrameLayout;
import com.company.sdk.webview.view.WebWaitingView;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.view.BubbleTabView;
import com.melteno.garsabex.view.CartView;
import com.melteno.garsabex.view.ChangeColorIcon;
import com.melteno.garsabex.view.ChangeColorText;
import com.melteno.garsabex.view.CircleImageView;
import com.melteno.garsabex.view.CollisionView;
import com.melteno.garsabex.view.PcGridView;
import com.melteno.garsabex.view.ProgressWheel;
import com.melteno.garsabex.view.RippleBackground;
import com.melteno.garsabex.view.SlidingTabLayout;
import com.melteno.garsabex.view.UserScrollView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every layout of R.layout inflates in an activity with the app's theme (a view class, attribute or resource it
 * names that isn't there fails it), and the screens the app opens first hold the views its code looks up in them,
 * of the types the code casts them to.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    /**
     * Empty means passed; each entry begins with the layout's name.
     */
    private final List<String> faults = new ArrayList<>();
    /**
     * Keyed by R.layout id; each value is the FrameLayout wrapping that layout, or null when
     * inflating it threw.
     */
    private final Map<Integer, View> inflated = new HashMap<>();
    private Activity activity;

    @Test
    public void everyLayoutInflatesAndHoldsTheViewsTheCodeLooksUp() throws Exception {
        // setup drives the activity through create, start and resume, so it is a live context for
        // inflation.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The application theme from the manifest, so theme attributes named in layouts resolve as
        // in the app.
        activity.setTheme(activity.getApplicationInfo().theme);
        // getFields yields R.layout's public static int fields, and getInt(null) reads each static
        // value.
        for (Field layout : R.layout.class.getFields()) {
            inflated.put(layout.getInt(null), inflate(layout.getName(), layout.getInt(null)));
        }
        // Splash, main screen and its four tabs, the web page container and its title bars, the offline state.
        check(R.layout.ac_loading, R.id.viewpager_guide, ViewPager.class, R.id.layout_guide_circles, LinearLayout.class,
                R.id.action_iv, ImageView.class, R.id.countDown_tv, TextView.class, R.id.countdown_ll, LinearLayout.class);
        // tab_point, scene_container and the other ids paired with View.class are checked for
        // presence only, since every view is a View.
        check(R.layout.fragment_workspace_v2, R.id.tab_home, BubbleTabView.class, R.id.tab_category, BubbleTabView.class,
                R.id.tab_order, BubbleTabView.class, R.id.tab_user, BubbleTabView.class, R.id.tab_point, View.class,
                R.id.scene_container, View.class, R.id.scene_logo, ImageView.class);
        // fragment_order also has sliding_tabs and home_loading; each lookup searches only its own
        // layout's root, so shared ids don't clash.
        check(R.layout.fragment_home, R.id.home_page, ViewPager.class, R.id.sliding_tabs, SlidingTabLayout.class,
                R.id.home_loading, WebWaitingView.class, R.id.error_container, ViewGroup.class,
                R.id.title_bar_location, View.class, R.id.title_bar_location_text, TextView.class,
                R.id.title_bar_location_arrow, ImageView.class, R.id.title_bar_search_father, View.class,
                R.id.title_bar_msg_father, RelativeLayout.class, R.id.layout_notify_container, View.class,
                R.id.notify_text, TextView.class, R.id.notify_dismiss, ImageView.class);
        // empty_holder must be a FrameLayout or a subclass of it; a LinearLayout there would be
        // reported.
        check(R.layout.fragment_category, R.id.category_goods_list, ListView.class, R.id.category_goods_selector, ListView.class,
                R.id.cart_category, CartView.class, R.id.category_loading, WebWaitingView.class, R.id.category_title, TextView.class,
                R.id.empty_holder, FrameLayout.class, R.id.back, View.class, R.id.search, View.class,
                R.id.category_divider, View.class, R.id.category_list_container, View.class);
        check(R.layout.fragment_order, R.id.view_pager, ViewPager.class, R.id.sliding_tabs, SlidingTabLayout.class,
                R.id.home_loading, WebWaitingView.class, R.id.error_container, ViewGroup.class,
                R.id.order_coupon_text, TextView.class, R.id.order_coupon_toast, View.class, R.id.order_coupon_dismiss, View.class);
        // isInstance accepts subclasses, so goto_login_btn would also pass as a Button, since
        // Button extends TextView.
        check(R.layout.fragment_personalcenter, R.id.user_scrollview, UserScrollView.class, R.id.uesr_gridview, PcGridView.class,
                R.id.user_info_icon, CircleImageView.class, R.id.collision_anim, CollisionView.class, R.id.ripple, RippleBackground.class,
                R.id.login_progresswheel, ProgressWheel.class, R.id.logout_progresswheel, ProgressWheel.class,
                R.id.toggleButton, ToggleButton.class, R.id.set_pwd_btn, Button.class, R.id.goto_login_btn, TextView.class,
                R.id.already_login, RelativeLayout.class, R.id.not_login, RelativeLayout.class, R.id.tv_number, TextView.class);
        check(R.layout.activity_windvane, R.id.windvane_container, LinearLayout.class, R.id.group, View.class);
        check(R.layout.fragment_with_webview, R.id.rotate_header_web_view_frame, PtrClassicFrameLayout.class,
                R.id.parent, RelativeLayout.class);
        // title_solid uses the _s ids and title_transparent the plain ones, so the two checks
        // cover separate id sets.
        check(R.layout.title_solid, R.id.group_left_s, View.class, R.id.btn_left_s, ChangeColorIcon.class,
                R.id.text_left_s, ChangeColorText.class, R.id.group_middle_s, View.class, R.id.btn_middle_s, ChangeColorIcon.class,
                R.id.text_middle_s, ChangeColorText.class, R.id.group_right_s, View.class, R.id.btn_right_s, ChangeColorIcon.class,
                R.id.text_right_s, ChangeColorText.class, R.id.progressBar_second_page, ProgressBar.class);
        check(R.layout.title_transparent, R.id.group_left, View.class, R.id.btn_left, ChangeColorIcon.class,
                R.id.text_left, ChangeColorText.class, R.id.bg_left, ImageView.class, R.id.group_middle, View.class,
                R.id.btn_middle, ChangeColorIcon.class, R.id.text_middle, ChangeColorText.class, R.id.group_right, View.class,
                R.id.btn_right, ChangeColorIcon.class, R.id.text_right, ChangeColorText.class, R.id.bg_right, ImageView.class,
                R.id.line, View.class);
        check(R.layout.state_network_error, R.id.id_iv_left, View.class, R.id.id_iv_right, View.class, R.id.img_error, View.class,
                R.id.text_connection, View.class, R.id.text_error1, View.class, R.id.text_error3, View.class, R.id.zfzs, View.class);
        // Joining gives "" only when faults is empty; on failure the message lists lines such as
        // "fragment_home: notify_text is missing, the code takes a android.widget.TextView".
        assertEquals("", String.join("\n", faults));
    }

    /**
     * Attaching to a FrameLayout parent lets layouts rooted in merge inflate, since merge needs a
     * root and attachToRoot, and resolves the root's layout params against a real parent.
     */
    private View inflate(String name, int layout) {
        try {
            FrameLayout parent = new FrameLayout(activity);
            LayoutInflater.from(activity).inflate(layout, parent, true);
            return parent;
        } catch (RuntimeException e) {
            Throwable cause = e;
            // InflateException wraps the real cause, such as ClassNotFoundException; the innermost
            // cause gives the shortest useful fault line.
            while (cause.getCause() != null) {
                cause = cause.getCause();
            }
            faults.add(name + ": " + cause);
            // The fault is already recorded; null makes check skip this layout instead of
            // reporting each id as missing.
            return null;
        }
    }

    /** idsAndTypes: R.id of a view the code looks up, the type it casts it to, ... */
    private void check(int layout, Object... idsAndTypes) {
        // Entry name such as "fragment_home", used to prefix the fault lines.
        String name = activity.getResources().getResourceEntryName(layout);
        View root = inflated.get(layout);
        // Steps two at a time, so idsAndTypes must have even length or idsAndTypes[i + 1] throws.
        for (int i = 0; root != null && i < idsAndTypes.length; i += 2) {
            View view = root.findViewById((Integer) idsAndTypes[i]);
            Class<?> type = (Class<?>) idsAndTypes[i + 1];
            // isInstance is false for null, so a missing view and a wrong type both reach this
            // branch.
            if (!type.isInstance(view)) {
                faults.add(name + ": " + activity.getResources().getResourceEntryName((Integer) idsAndTypes[i]) + " is "
                        + (view == null ? "missing" : view.getClass().getName()) + ", the code takes a " + type.getName());
            }
        }
    }
}
