/*
 * Opens the feedback screen directly with a location extra. It checks that the OK button stays
 * unclickable while the comment is empty or only whitespace, and becomes clickable once a comment
 * is typed. It then checks that submitting with a contact finishes the screen and shows the
 * success toast.
 */
package com.melteno.garsabex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.melteno.garsabex.R;
import com.melteno.garsabex.start.FreshApp;
import com.melteno.garsabex.start.Start;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** "Can't find my place": the search's feedback screen takes a comment and a contact; without a comment it takes nothing. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    private final Start app = new Start().quiet();
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Start.install(context);
    }

    @Test
    public void aCommentIsSubmittedWithTheContactAndAnEmptyOneIsNotTaken() throws Exception {
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                new Intent(context, FeedBackActivity.class).putExtra("location", "Old Lane 9")).setup().get();
        EditText comment = (EditText) feedback.findViewById(R.id.feedback_content);
        // The button starts unclickable, and blank text of three spaces keeps it that way.
        assertFalse(feedback.findViewById(R.id.feedback_ok).isClickable());
        comment.setText("   ");
        assertFalse(feedback.findViewById(R.id.feedback_ok).isClickable());

        comment.setText("No. 9 Old Lane is missing");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("13800000000");
        assertTrue(feedback.findViewById(R.id.feedback_ok).isClickable());
        feedback.findViewById(R.id.feedback_ok).performClick();
        // Polls in 250 ms steps, for at most 5000 ms, until the submit answer finishes the screen.
        for (int waited = 0; waited < 5000 && !feedback.isFinishing(); waited += 250) {
            app.settle(250);
        }
        assertTrue(feedback.isFinishing());
        // The toast text must equal the screen's success message exactly.
        assertEquals("提交成功,感谢您的意见", ShadowToast.getTextOfLatestToast());
    }
}
