// Stand-in for the cube UI library (com.company.cube), a third-party library with no registry:
// only the members the app uses, written over the Android framework.
package com.company.cube.views.ptr;

import android.view.View;

/** A PtrHandler that allows a pull whenever the content is scrolled to its top. */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
