/*
 * Checks the map screen used to pick a landmark. The first test drives the map from the home title
 * bar. It locates the user, moves the map, switches city through the title's dialog, and chooses a
 * map place that then turns up in the place search as a landmark. The other two tests build the
 * map directly and wait for its first answers. They then call its private list-update and load
 * methods by reflection, to check which entries are kept, what the empty and unserved-city states
 * show, and when a repeated load is skipped.
 */
package com.melteno.garsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
import com.melteno.garsabex.model.Landmark;
import com.melteno.garsabex.model.LocationInfor;
import com.melteno.garsabex.model.MapOriginData;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The map: located nearby landmarks, reloads when moved, the city picker, a landmark added from the map; the list rules. */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
    }

    private void steps(String steps) throws Exception {
        for (String step : steps.split(";")) {
            app.perform(step);
        }
    }

    /**
     * The map and the search screen share this list view id, so the helper serves both.
     */
    private static ListAdapter list(android.app.Activity activity) {
        return ((ListView) activity.findViewById(R.id.choiceLocation_locationListView)).getAdapter();
    }

    /** Lets the app run until the condition holds (its answers are in), at most 5 s. */
    private void until(BooleanSupplier condition) throws Exception {
        // Stops early once the condition holds; after 5000 ms it returns without failing, so the
        // assertions after it do the checking.
        for (int waited = 0; waited < 5000 && !condition.getAsBoolean(); waited += 250) {
            app.settle(250);
        }
    }

    /**
     * Returns the first item with that name, or null; callers check for null before reading it.
     */
    private static LocationInfor named(ListAdapter list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((LocationInfor) list.getItem(i)).getName())) {
                return (LocationInfor) list.getItem(i);
            }
        }
        return null;
    }

    private static String title(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_name)).getText().toString();
    }

    @Test
    public void theMapListsLandmarksWhereTheUserIsAndWhereItIsMovedAndAddsAPlaceChosenFromIt() throws Exception {
        app.launchApp();
        steps("swipe=viewpager_guide;swipe=viewpager_guide;swipe=viewpager_guide;wait=2000;click=title_bar_location;wait=1500");
        ListAdapter nearby = list(app.top());

        // Located at the stand-in's fix (31.2304, 121.4737): People's Square is about 180 m away.
        steps("click=choiceLocation_searchHere");
        // Waits until the title reads Shanghai and the square's distance is within 30 m of 180.
        until(() -> "Shanghai".equals(title(app.top())) && named(nearby, "People's Square") != null
                && Math.abs(named(nearby, "People's Square").getDistance() - 180) < 30);
        // The first row is labelled as the current position.
        assertEquals("当前位置", ((LocationInfor) nearby.getItem(0)).getTypeViewName());
        // The located distance is kept so that, after the swipe, a changed distance shows the list
        // was reloaded for the new centre.
        long located = named(nearby, "People's Square").getDistance();
        assertEquals(180, located, 30);
        steps("swipe=choiceLocation_map");
        until(() -> named(nearby, "People's Square") != null && named(nearby, "People's Square").getDistance() != located);
        assertNotEquals(located, named(nearby, "People's Square").getDistance());

        steps("click=title_name");
        // Clicking the title shows a dialog whose list holds the cities, Shanghai first and then
        // Hangzhou.
        ListAdapter cities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        assertEquals(Arrays.asList("Shanghai", "Hangzhou"), Arrays.asList(cities.getItem(0), cities.getItem(1)));
        // Picking item 1 switches to Hangzhou; the wait holds until the first row's city is
        // Hangzhou.
        steps("item=dialog:1");
        until(() -> nearby.getCount() > 0 && "Hangzhou".equals(((LocationInfor) nearby.getItem(0)).getCity()));
        assertEquals("Hangzhou", title(app.top()));
        assertEquals("Hangzhou", ((LocationInfor) nearby.getItem(0)).getCity());

        // Moved east of the centre, the map's own place Hangzhou Library (no landmark yet) is chosen: it is added.
        steps("swipe=choiceLocation_map");
        until(() -> named(nearby, "Hangzhou Library") != null);
        // The row index is found by identity, so the tap hits the very item that the name lookup
        // returned.
        steps("item=choiceLocation_locationListView:" + indexOfItem(nearby, named(nearby, "Hangzhou Library")));
        until(() -> app.top() instanceof Workspace);
        Landmark chosen = ((OneApplication) context).getDirector().getLandmark();
        assertEquals("Hangzhou Library", chosen.getLandmarkName());
        // A positive id shows that the place was saved as a landmark.
        assertTrue(chosen.getId() > 0);

        // The search the map opens (as it opens it) now finds it as a landmark.
        SearchPlaceActivity search = Robolectric.buildActivity(SearchPlaceActivity.class, new Intent(context, SearchPlaceActivity.class)
                .putExtra("title", "Hangzhou").putExtra("referType", 0)).setup().get();
        ((EditText) search.findViewById(R.id.choiceLocation_edit)).setText("library");
        ListAdapter found = list(search);
        until(() -> named(found, "Hangzhou Library") != null);
        assertEquals(chosen.getId(), named(found, "Hangzhou Library").getId());
        // Origin 1 marks an entry found as a landmark, and its id must be the one just saved.
        assertEquals(1, named(found, "Hangzhou Library").getOrigin());
    }

    /**
     * Compares by reference and returns -1 when the item is absent.
     */
    private static int indexOfItem(ListAdapter list, Object item) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItem(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds a list entry from an id, name, address and coordinates; the tests vary one field per
     * entry to see which entries are dropped.
     */
    private static LocationInfor place(long id, String name, String address, double lat, double lng) {
        LocationInfor l = new LocationInfor();
        l.setId(id);
        l.setName(name);
        l.setAddress(address);
        l.setLat(lat);
        l.setLng(lng);
        return l;
    }

    private static MapOriginData origin(String city, int origin) {
        MapOriginData data = new MapOriginData();
        data.setCityname(city);
        data.setOrigin(origin);
        return data;
    }

    /**
     * A map built as the program starts it. The open cities' answer is let in before the first fix: the stub names
     * its cities otherwise than the map's built-in list, so a landmark answer read first would find the city unserved.
     */
    private MapActivity open() throws Exception {
        // The real one-second sleep gives background work time before settle runs the app for 1500
        // ms.
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        Thread.sleep(1000);
        app.settle(1500);
        return map;
    }

    @Test
    public void theListKeepsUsableEntriesLabelsTheFirstAndDropsItsRepeatsOrSaysWhyItIsEmpty() throws Exception {
        MapActivity map = open();
        assertEquals("Shanghai", title(map));
        Method update = MapActivity.class.getDeclaredMethod("getLocationUpdataList", List.class, MapOriginData.class);
        update.setAccessible(true);
        TextView warning = (TextView) map.findViewById(R.id.map_warm_content);

        // Of these eight entries, id 1 has an empty name, id 2 no address, id 3 latitude 0 and id
        // 0 no id; id 6 repeats the name of id 5, and id 7 repeats its address. Only ids 5 and 8
        // are expected to remain.
        update.invoke(map, new ArrayList<>(Arrays.asList(place(1, "", "a", 31.2, 121.4), place(2, "b", null, 31.2, 121.4),
                place(3, "c", "c", 0, 121.4), place(0, "d", "d", 31.2, 121.4), place(5, "e", "E Road", 31.2, 121.4),
                place(6, "e", "F Road", 31.2, 121.4), place(7, "g", "E Road", 31.2, 121.4), place(8, "h", "H Road", 31.2, 121.4))),
                origin("Shanghai", 1));
        ListAdapter kept = list(map);
        assertEquals(2, kept.getCount());
        assertEquals("当前位置", ((LocationInfor) kept.getItem(0)).getTypeViewName());
        assertEquals(5, ((LocationInfor) kept.getItem(0)).getId());
        assertEquals(8, ((LocationInfor) kept.getItem(1)).getId());

        // The map's own places (no id) count when the answer's origin is 2, and take that origin.
        update.invoke(map, new ArrayList<>(Arrays.asList(place(0, "d", "d", 31.2, 121.4))), origin("Shanghai", 2));
        // Kept under origin 2, the id-less place takes origin 2.
        assertEquals(2, ((LocationInfor) kept.getItem(0)).getOrigin());

        // An empty answer shows the warning with the no-shops text.
        update.invoke(map, new ArrayList<LocationInfor>(), origin("Shanghai", 1));
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_warm).getVisibility());
        assertEquals(map.getString(R.string.no_shops), warning.getText().toString());

        // An answer for Beijing, which is not among the dialog's cities, sets the title to the
        // city prompt and the warning to the unserved text.
        update.invoke(map, new ArrayList<>(Arrays.asList(place(9, "i", "i", 39.9, 116.4))), origin("Beijing", 1));
        assertEquals("选择城市", title(map));
        assertEquals(map.getString(R.string.city_is_not_service), warning.getText().toString());
    }

    @Test
    public void theSamePlaceIsNotAskedForAgainAfterASuccessfulLoadButIsAfterAFailedOne() throws Exception {
        MapActivity map = open();
        Method load = MapActivity.class.getDeclaredMethod("loadNewLocationInfor", boolean.class, double.class, double.class);
        load.setAccessible(true);
        View loading = map.findViewById(R.id.map_loading_father);

        // The arguments are the flag, then longitude, then latitude; this is the point of the
        // first fix, already loaded, so no load starts and the loading view stays hidden.
        load.invoke(map, false, 121.4737, 31.2304);
        assertEquals(View.GONE, loading.getVisibility());
        // A point 0.0063 degrees further east starts a new load.
        load.invoke(map, false, 121.4800, 31.2304);
        assertEquals(View.VISIBLE, loading.getVisibility());
        app.settle(1000);

        Method fail = MapActivity.class.getDeclaredMethod("showTextContent", String.class);
        fail.setAccessible(true);
        // Marking the last load as failed makes the same point get asked for again.
        fail.invoke(map, "failed");
        load.invoke(map, false, 121.4800, 31.2304);
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
