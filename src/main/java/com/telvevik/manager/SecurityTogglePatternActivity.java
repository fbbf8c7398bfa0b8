/*
 * Pattern screen variant that overrides finishUnlock with an empty body.
 */
package com.telvevik.manager;

public class SecurityTogglePatternActivity extends SecurityPatternActivity {
    @Override
    public void finishUnlock() {

    }
}
