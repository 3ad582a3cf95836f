package com.hello;

/**
 * Waits 20 seconds once. If the alert it was started for is still marked shown, it is dropped and
 * hw.alertReturnScreen is shown. An interrupted sleep ends the wait early.
 */
final class AlertTimeoutThread extends Thread {
    private final HelloWorld app;
    private final javax.microedition.lcdui.Alert alert;

    AlertTimeoutThread(HelloWorld app) {
        this.app = app;
        this.alert = app.alertBox;
    }

    @Override
    public final void run() {
        // close an alert that is still shown after 20 seconds
        try {
            sleep(20000);
        } catch (Exception ex) {
        }
        if (app.alertShown && app.alertBox == alert) {
            app.alertShown = false;
            app.alertBox = null;
            app.setCurrent(HelloWorld.hw.alertReturnScreen);

        }
    }
}
