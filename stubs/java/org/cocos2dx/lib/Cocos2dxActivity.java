/*
 * Stand-in for the cocos2d-x engine's host activity: it loads the C++ game's library (the stand-in
 * in stubs/native/game.c), as a cocos2d-x game does.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    static {
        System.loadLibrary("game");
    }
}
