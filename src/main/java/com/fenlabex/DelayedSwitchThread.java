/*
 * Waits 20 seconds, then, if the owner still shows its alert, clears the alert state and switches
 * back to HelloWorld.hw.alertReturnScreen.
 */
package com.fenlabex;

final class DelayedSwitchThread extends Thread {

    private final HelloWorld owner;

    DelayedSwitchThread(final HelloWorld helloWorld) {
        owner = helloWorld;
    }

    public final void run() {
        try {
            Thread.sleep(20000L);
        } catch (final Exception e) {

        }
        if (owner.alertShown) {
            owner.alertShown = false;
            owner.alertForm = null;
            owner.setCurrent(HelloWorld.hw.alertReturnScreen);
        }
    }
}
