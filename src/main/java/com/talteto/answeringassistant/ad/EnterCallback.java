/*
 * Single signal AdHelper.loadSplashAd sends to move past the splash screen.
 */
package com.talteto.answeringassistant.ad;

public interface EnterCallback {
     void enter();
}
