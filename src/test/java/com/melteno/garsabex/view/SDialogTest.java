/*
 * Checks SDialog against the AlertDialog it shows, which ShadowDialog reports as the latest
 * dialog. The SDialog constructor alone puts the dialog on screen, so no test calls show. The
 * tests cover three cases: the text set after construction, the button reported to the listener,
 * and dismissal or its absence after a click or a late progress update.
 */
package com.melteno.garsabex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.melteno.garsabex.R;
import com.melteno.garsabex.start.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test builds its own bare Activity to host the dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class SDialogTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void contentDialogShowsItsTextAndReportsTheButton() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is final so the anonymous listener can record each reported button.
        final List<Integer> clicks = new ArrayList<>();
        SDialog dialog = new SDialog(activity, SDialog.DIALOG_CONTENT_TWO);
        dialog.setDialogListener(new SDialog.DialogListener() {
            @Override
            public void whichClick(int which) {
                clicks.add(which);
            }
        });
        // Title and content are set after the dialog is already showing, so they must update its
        // live views.
        dialog.setTitle("Delete the order?");
        dialog.setDialogContent("It can't be undone.");

        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView content = (TextView) shown.findViewById(R.id.content_id);
        assertEquals("It can't be undone.", content.getText().toString());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("Delete the order?", ((TextView) shown.findViewById(R.id.title_id)).getText().toString());

        shown.findViewById(R.id.cancel_id).performClick();
        // Exactly one report of CANCEL, and the dialog closes after it.
        assertEquals(1, clicks.size());
        assertEquals(SDialog.CANCEL, (int) clicks.get(0));
        assertFalse(shown.isShowing());
    }

    @Test
    public void okWithoutListenerLeavesTheDialogOpen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No listener is set, so the OK button has nobody to report to.
        new SDialog(activity, SDialog.DIALOG_CHANGE_PLACE);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.ok_id).performClick();
        // The dialog must still be open after OK.
        assertTrue(shown.isShowing());
    }

    @Test
    public void progressForAnUpdatingDialogAlreadyClosedIsIgnored() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SDialog dialog = new SDialog(activity, SDialog.DIALOG_UPDATING);
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog is dismissed before the progress update arrives. The update must neither
        // throw nor bring the dialog back.
        dialog.dismiss();
        dialog.setProgress(50);
        assertFalse(shown.isShowing());
    }
}
