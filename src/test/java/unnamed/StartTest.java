package unnamed;

import static org.junit.Assert.assertTrue;

import harness.Emulator;

import org.junit.Test;

public class StartTest {

    @Test
    public void startsWithTheMainMenu() throws Exception {
        Emulator.start("unnamed.HelloWorld");
        assertTrue(Emulator.text(Emulator.waitFor("Меню", 30)).indexOf("Переводчик") >= 0);
    }
}
