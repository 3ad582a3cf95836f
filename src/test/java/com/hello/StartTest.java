package com.hello;

import static org.junit.Assert.assertTrue;

import harness.Emulator;

import org.junit.Test;

public class StartTest {

    @Test
    public void aNewInstallStartsWithTheDemo() throws Exception {
        Emulator.start("com.hello.HelloWorld");
        assertTrue(Emulator.text(Emulator.waitFor("Demo", 30)).indexOf("Wait a few minutes") >= 0);
    }
}
