// Stand-in for the Appnext SDK: the bubble is no ad, only whether it is shown is kept.
package com.appnext.appnextsdk;

import android.content.Context;

public class Appnext {

    private boolean bubbleVisible;

    public Appnext(Context context) {
    }

    public void setAppID(String appId) {
    }

    public void showBubble() {
        bubbleVisible = true;
    }

    public boolean isBubbleVisible() {
        return bubbleVisible;
    }

    public void hideBubble() {
        bubbleVisible = false;
    }
}
