/*
 * Callbacks StartActivity registers on MainView to hear of touches and a finished puzzle.
 */
package com.talvavik.puzzle.anime;

public interface onStateChangeListener {

    void  onTouch();
    void  onFinish();
}
