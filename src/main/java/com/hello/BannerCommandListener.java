/*
 * Handles two commands. backToPrevious puts previousDisplay back on screen and sets bannerPending.
 * The banner's own command passes the banner URL to platformRequest, and any exception from that
 * request is swallowed without feedback.
 */
package com.hello;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class BannerCommandListener implements CommandListener {
    private final HelloWorld app;

    BannerCommandListener(HelloWorld app) {
        this.app = app;
    }

    public final void commandAction(Command c, Displayable d) {


        // backToPrevious returns to previousDisplay and sets pending.
        if (c == app.backToPrevious) {
            app.display.setCurrent(app.previousDisplay);
            app.bannerPending = true;
        } else if (c == HelloWorld.hw.banner.command) {
            try {
                app.platformRequest(HelloWorld.hw.banner.getUrl());
            } catch (Exception ex) {
            }
        }
    }
}
