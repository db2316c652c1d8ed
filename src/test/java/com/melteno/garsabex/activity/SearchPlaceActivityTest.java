/*
 * Checks the place search screen, opened with a city title and referType 0. Typing in the edit
 * field starts a search; search waits until the loading view is no longer visible and returns the
 * list's names. The tests cover three things. First, results limited to the city, and choosing
 * one, which finishes the screen and sets the application Director's landmark. Second, the blank
 * and not-found states, where not-found leads to the feedback screen with the typed text. Third,
 * by reflection on searchUpdataList, which entries an answer keeps and which origin they take.
 */
package com.melteno.garsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melteno.garsabex.OneApplication;
import com.melteno.garsabex.R;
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The place search the map opens: a keyword finds the city's landmarks, an empty one shows the prompt, none found offers feedback. */
@RunWith(RobolectricTestRunner.class)
public class SearchPlaceActivityTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
    }

    /** The search as the map opens it for the city in its title. */
    private SearchPlaceActivity open(String city) {
        // The title extra carries the city, so the same keyword gives a different answer for each
        // city below.
        return Robolectric.buildActivity(SearchPlaceActivity.class, new Intent(context, SearchPlaceActivity.class)
                .putExtra("title", city).putExtra("referType", 0)).setup().get();
    }

    private void until(BooleanSupplier condition) throws Exception {
        // Polls for at most 5000 ms and returns without failing on timeout.
        for (int waited = 0; waited < 5000 && !condition.getAsBoolean(); waited += 250) {
            app.settle(250);
        }
    }

    private static ListView list(SearchPlaceActivity search) {
        return (ListView) search.findViewById(R.id.choiceLocation_locationListView);
    }

    private static List<String> names(ListAdapter list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((LocationInfor) list.getItem(i)).getName());
        }
        return names;
    }

    private List<String> search(SearchPlaceActivity search, String words) throws Exception {
        ((EditText) search.findViewById(R.id.choiceLocation_edit)).setText(words);
        // If the loading view is not yet visible right after the text is set, this wait ends at
        // once.
        until(() -> search.findViewById(R.id.search_loading).getVisibility() != View.VISIBLE);
        return names(list(search).getAdapter());
    }

    @Test
    public void aKeywordFindsTheLandmarksOfTheCityAndTheChosenOneBecomesTheHomePlace() throws Exception {
        SearchPlaceActivity shanghai = open("Shanghai");
        // The keyword square finds only People's Square in Shanghai, and only Wulin Square in
        // Hangzhou.
        assertEquals(Arrays.asList("People's Square"), search(shanghai, "square"));
        SearchPlaceActivity hangzhou = open("Hangzhou");
        assertEquals(Arrays.asList("Wulin Square"), search(hangzhou, "square"));

        // Clicking row 0 chooses Wulin Square; the Director then holds landmark 202 with type 1.
        list(hangzhou).performItemClick(null, 0, 0);
        assertTrue(hangzhou.isFinishing());
        assertEquals("202", ((OneApplication) context).getDirector().getLandmarkId());
        assertEquals(1, ((OneApplication) context).getDirector().getLandmark().getType());
    }

    @Test
    public void anEmptyKeywordShowsThePromptAndOneFindingNothingOffersFeedbackAboutIt() throws Exception {
        SearchPlaceActivity search = open("Shanghai");
        search(search, "square");
        // Two spaces count as empty: the list hides and the prompt shows, without the cancel
        // button.
        search(search, "  ");
        assertEquals(View.GONE, list(search).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_warm).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_place_cancel).getVisibility());

        // A keyword with no match hides the list and shows the no-location panel, naming the
        // keyword.
        search(search, "Old Lane 9");
        assertEquals(View.GONE, list(search).getVisibility());
        assertTrue(search.findViewById(R.id.state_choiceLocation_noLocation_ok).isShown());
        assertEquals("Old Lane 9", ((TextView) search.findViewById(R.id.state_choiceLocation_noLocation_name)).getText().toString());
        // The panel's OK button opens feedback, carrying the keyword as the location.
        search.findViewById(R.id.state_choiceLocation_noLocation_ok).performClick();
        app.settle(300);
        assertTrue(app.top() instanceof FeedBackActivity);
        assertEquals("Old Lane 9", ((TextView) app.top().findViewById(R.id.feedback_location)).getText().toString());
    }

    /**
     * Builds an entry with the given id, origin, name and latitude; the address is the name plus
     * Road, and the longitude is fixed at 121.4.
     */
    private static LocationInfor place(long id, int origin, String name, double lat) {
        LocationInfor l = new LocationInfor();
        l.setId(id);
        l.setOrigin(origin);
        l.setName(name);
        l.setAddress(name + " Road");
        l.setLat(lat);
        l.setLng(121.4);
        return l;
    }

    @Test
    public void answersKeepOnlyPlacesThatCanBeChosenAndUnsetOriginsTakeTheAnswers() throws Exception {
        SearchPlaceActivity search = open("Shanghai");
        Method update = SearchPlaceActivity.class.getDeclaredMethod("searchUpdataList", List.class, MapOriginData.class);
        update.setAccessible(true);
        MapOriginData landmarks = new MapOriginData();
        landmarks.setOrigin(1);
        MapOriginData mapPlaces = new MapOriginData();
        mapPlaces.setOrigin(2);

        // Only id 5 survives: id 0 has no id, id 6 no name and id 7 latitude 0. Its unset origin 0
        // becomes the answer's origin 1.
        update.invoke(search, new ArrayList<>(Arrays.asList(place(5, 0, "a", 31.2), place(0, 0, "b", 31.2), place(6, 0, "", 31.2),
                place(7, 0, "c", 0))), landmarks);
        assertEquals(Arrays.asList("a"), names(list(search).getAdapter()));
        assertEquals(1, ((LocationInfor) list(search).getAdapter().getItem(0)).getOrigin());

        // Under an origin-2 answer, the id-less b is kept and takes origin 2, while d keeps its
        // own origin 1.
        update.invoke(search, new ArrayList<>(Arrays.asList(place(0, 0, "b", 31.2), place(8, 1, "d", 31.2))), mapPlaces);
        assertEquals(Arrays.asList("b", "d"), names(list(search).getAdapter()));
        assertEquals(2, ((LocationInfor) list(search).getAdapter().getItem(0)).getOrigin());
        assertEquals(1, ((LocationInfor) list(search).getAdapter().getItem(1)).getOrigin());

        // The same id-less b under a landmark answer leaves nothing, so the not-found panel shows.
        update.invoke(search, new ArrayList<>(Arrays.asList(place(0, 0, "b", 31.2))), landmarks);
        assertEquals(View.GONE, list(search).getVisibility());
        assertTrue(search.findViewById(R.id.state_choiceLocation_noLocation_ok).isShown());
    }
}
