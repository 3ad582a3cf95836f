package com.hello;

import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.LocalServers;

/**
 * Job 2's error path: when the connection check (socket://server4.operamini.com:1080) fails, the
 * loading form gives way to an alert that the application must be closed, and Exit closes it.
 */
public class NetworkErrorTest {

    @Test
    public void failedConnectionCheckClosesTheApp() throws Exception {
        Emulator.start("com.hello.HelloWorld");
        // nothing listens for the connection check any more
        Field probe = LocalServers.class.getDeclaredField("probe");
        probe.setAccessible(true);
        ((ServerSocket) probe.get(null)).close();
        Emulator.press("Skip");
        Emulator.waitFor("Choose your language", 10);
        Emulator.press("Continue");
        String alert = Emulator.text(Emulator.waitFor("Network error (", 30));
        assertTrue(alert, alert.indexOf("Application must be closed.") >= 0);
        Emulator.press("Exit");
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof HelloWorld; i++) {
            Thread.sleep(100);
        }
        assertTrue(!(MIDletBridge.getCurrentMIDlet() instanceof HelloWorld));
    }
}
