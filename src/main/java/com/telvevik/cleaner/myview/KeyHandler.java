/*
 * Two key callbacks, one for back and one for menu, each returning a boolean.
 */
package com.telvevik.cleaner.myview;

public interface KeyHandler {

    boolean onBack();

    boolean onMenu();
}
