package com.melteno.garsabex.anim;

import android.graphics.Path;
import android.graphics.PathMeasure;

/**
 * Mesh for Canvas.drawBitmapMesh that sucks a bitmap into a point ("genie" effect). Two paths run
 * along the bitmap's two side edges and then curve into the inhale point; at animation step i the
 * rows (or columns) of the mesh have slid i steps along the paths, so at the last step the whole
 * bitmap sits in the point. Coordinates are relative to the bitmap's top-left corner.
 */
public class InhaleMesh {

    /**
     * Where the inhale point lies, seen from the bitmap.
     */
    public enum InhaleDir {
        UP, DOWN, LEFT, RIGHT
    }

    private final int mWidth;
    private final int mHeight;
    private final float[] mVerts;
    private float mBmpWidth;
    private float mBmpHeight;
    private InhaleDir mInhaleDir = InhaleDir.DOWN;

    private final Path mFirstPath = new Path();
    private final Path mSecondPath = new Path();
    private final PathMeasure mFirstMeasure = new PathMeasure();
    private final PathMeasure mSecondMeasure = new PathMeasure();
    private final float[] mFirstPos = new float[2];
    private final float[] mSecondPos = new float[2];

    /**
     * @param width  mesh columns
     * @param height mesh rows
     */
    public InhaleMesh(int width, int height) {
        mWidth = width;
        mHeight = height;
        mVerts = new float[(width + 1) * (height + 1) * 2];
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public float[] getVertices() {
        return mVerts;
    }

    public void setBitmapSize(int width, int height) {
        mBmpWidth = width;
        mBmpHeight = height;
    }

    public void setInhaleDir(InhaleDir dir) {
        mInhaleDir = dir;
    }

    public InhaleDir getInhaleDir() {
        return mInhaleDir;
    }

    public Path[] getPaths() {
        return new Path[] { mFirstPath, mSecondPath };
    }

    /**
     * The undistorted mesh: a regular grid over a w by h bitmap.
     */
    public void buildMeshes(float w, float h) {
        int index = 0;
        for (int y = 0; y <= mHeight; y++) {
            float fy = y * h / mHeight;
            for (int x = 0; x <= mWidth; x++) {
                mVerts[index++] = x * w / mWidth;
                mVerts[index++] = fy;
            }
        }
    }

    /**
     * Builds the two paths from the bitmap's far edge along its side edges into the inhale point
     * (endX, endY). Call after setBitmapSize and setInhaleDir.
     */
    public void buildPaths(float endX, float endY) {
        float w = mBmpWidth;
        float h = mBmpHeight;
        mFirstPath.reset();
        mSecondPath.reset();
        switch (mInhaleDir) {
            case UP:
                // from the bottom corners up the left and right edges, then into the point
                addPath(mFirstPath, 0, h, 0, 0, 0, endY, endX, endY);
                addPath(mSecondPath, w, h, w, 0, w, endY, endX, endY);
                break;
            case DOWN:
                addPath(mFirstPath, 0, 0, 0, h, 0, endY, endX, endY);
                addPath(mSecondPath, w, 0, w, h, w, endY, endX, endY);
                break;
            case LEFT:
                // from the right corners along the top and bottom edges, then into the point
                addPath(mFirstPath, w, 0, 0, 0, endX, 0, endX, endY);
                addPath(mSecondPath, w, h, 0, h, endX, h, endX, endY);
                break;
            case RIGHT:
                addPath(mFirstPath, 0, 0, w, 0, endX, 0, endX, endY);
                addPath(mSecondPath, 0, h, w, h, endX, h, endX, endY);
                break;
        }
        mFirstMeasure.setPath(mFirstPath, false);
        mSecondMeasure.setPath(mSecondPath, false);
    }

    private static void addPath(Path path, float startX, float startY, float edgeEndX, float edgeEndY,
            float controlX, float controlY, float endX, float endY) {
        path.moveTo(startX, startY);
        path.lineTo(edgeEndX, edgeEndY);
        path.quadTo(controlX, controlY, endX, endY);
    }

    /**
     * The mesh at animation step index: 0 is the undistorted bitmap, getHeight() (getWidth() for
     * LEFT and RIGHT) and beyond is the bitmap fully drawn into the point.
     */
    public void buildMeshes(int index) {
        boolean vertical = mInhaleDir == InhaleDir.UP || mInhaleDir == InhaleDir.DOWN;
        int steps = vertical ? mHeight : mWidth;
        int lines = vertical ? mHeight : mWidth;
        int points = vertical ? mWidth : mHeight;
        float edge = vertical ? mBmpHeight : mBmpWidth;
        float firstLength = mFirstMeasure.getLength();
        float secondLength = mSecondMeasure.getLength();
        int step = Math.max(0, Math.min(index, steps));

        for (int line = 0; line <= lines; line++) {
            // Distance of this row (column) from the start of the paths when undistorted: the
            // paths start at the edge opposite the inhale point.
            float rest;
            if (mInhaleDir == InhaleDir.UP || mInhaleDir == InhaleDir.LEFT) {
                rest = edge - line * edge / lines;
            } else {
                rest = line * edge / lines;
            }
            float firstDistance = Math.min(firstLength, rest + step * firstLength / steps);
            float secondDistance = Math.min(secondLength, rest + step * secondLength / steps);
            mFirstMeasure.getPosTan(firstDistance, mFirstPos, null);
            mSecondMeasure.getPosTan(secondDistance, mSecondPos, null);

            for (int point = 0; point <= points; point++) {
                float fraction = point / (float) points;
                float px = mFirstPos[0] + (mSecondPos[0] - mFirstPos[0]) * fraction;
                float py = mFirstPos[1] + (mSecondPos[1] - mFirstPos[1]) * fraction;
                int x = vertical ? point : line;
                int y = vertical ? line : point;
                int i = (y * (mWidth + 1) + x) * 2;
                mVerts[i] = px;
                mVerts[i + 1] = py;
            }
        }
    }
}
