package com.melteno.garsabex.model;

import static org.junit.Assert.assertEquals;

import com.melteno.garsabex.start.FreshApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The paging rule of a category's goods: which sub-categories a page asks for, and from where in the first. */
@RunWith(RobolectricTestRunner.class)
public class CategoryBeanTest {

    @Rule
    public final FreshApp freshApp = new FreshApp();

    @Test
    public void aPageStartsInTheSubCategoryHoldingItsOffsetAndTakesTheNextWhileTheFirstEndsWithinAPage() {
        String json = "{\"responseCode\":0,\"entry\":{\"cats\":[{\"cat\":{\"id\":4,\"itemCount\":100},\"itemList\":[],\"children\":["
                + "{\"cat\":{\"id\":41,\"itemCount\":35}},{\"cat\":{\"id\":42,\"itemCount\":15}},{\"cat\":{\"id\":43,\"itemCount\":50}}]}],"
                + "\"itemPage\":{\"catItemList\":[{\"id\":1}]}}}";
        CategoryBean bean = CategoryBean.instance(json);
        bean.fromJSONString(json);
        assertEquals("41", bean.getSecondaryCategoryIds(4, 0));
        assertEquals(0, bean.getSecondaryCatOffset(0, 4));
        // 35 is the end of 41: the page starts at the beginning of 42, and 42 ends within it, so 43 follows.
        assertEquals("42,43", bean.getSecondaryCategoryIds(4, 35));
        assertEquals(0, bean.getSecondaryCatOffset(35, 4));
        assertEquals("43", bean.getSecondaryCategoryIds(4, 70));
        assertEquals(20, bean.getSecondaryCatOffset(70, 4));
    }
}
