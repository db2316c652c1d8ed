// Stand-in for the cube UI library (com.company.cube), a third-party library with no registry:
// only the members the app uses, written over the Android framework.
package com.company.cube.views.ptr;

import android.view.View;

/** What the page decides for a PtrFrameLayout: whether a pull may start, and the refresh itself. */
public interface PtrHandler {

    /** Asked when the user pulls down; return false while the content can still scroll up. */
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    /** The header was released past the refresh line; call frame.refreshComplete() when done. */
    void onRefreshBegin(PtrFrameLayout frame);
}
