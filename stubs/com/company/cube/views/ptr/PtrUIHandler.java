// Stand-in for the cube UI library (com.company.cube), a third-party library with no registry:
// only the members the app uses, written over the Android framework.
package com.company.cube.views.ptr;

/** A header view that follows the states of a PtrFrameLayout. */
public interface PtrUIHandler {

    /** Back at the top after a refresh or an aborted pull. */
    void onUIReset(PtrFrameLayout frame);

    /** The user started to pull the header down. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);

    /**
     * @param currentPos     how far the content is pulled down, in px
     * @param offsetToRefresh the distance past which releasing starts a refresh
     */
    void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, int currentPos,
            int offsetToRefresh);
}
