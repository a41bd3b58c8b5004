/*
 * Stand-in for Unity's engine view (com.unity3d.player.UnityPlayer): a plain View that takes the
 * activity's lifecycle and input calls and keeps them, and UnitySendMessage, which prints each
 * message and keeps it so that a test or the start can read what reached Unity.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Every message sent to Unity, as "object.method: message". */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    /** The engine calls and input events this view received, in order. */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        String line = object + "." + method + ": " + message;
        System.out.println("UnitySendMessage " + line);
        messages.add(line);
    }

    public void quit() {
        calls.add("quit");
    }

    public void pause() {
        calls.add("pause");
    }

    public void resume() {
        calls.add("resume");
    }

    public void lowMemory() {
        calls.add("lowMemory");
    }

    public void configurationChanged(Configuration newConfig) {
        calls.add("configurationChanged");
    }

    public void windowFocusChanged(boolean hasFocus) {
        calls.add("windowFocusChanged:" + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        calls.add(event.getClass().getSimpleName());
        return true;
    }
}
