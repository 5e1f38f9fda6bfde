/*
 * Callback interface reporting horizontal and vertical over-scroll deltas to one method.
 */
package com.handmark.pulltorefresh.library;

public interface PullListener {
    void onOverScrll(int deltaX, int deltaY);
}
