/*
 * Exercises the translator form on one shared MIDlet start, with tests run in name order from an
 * English to Spanish setup. Each test builds on the state the last one left. a's translation is
 * what c speaks, d swaps the languages and e swaps them back before recording, f sets the target
 * to English, and g clears the form. h does not touch the UI: it serves a relative redirect from a
 * local HTTP server and checks that three download routines return the page it points to.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import harness.Emulator;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The translator form's jobs and the traffic ticker, from the main menu, on one start of the MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TranslatorJobsTest {

    static HelloWorld hw;

    @BeforeClass
    public static void start() throws Exception {
        Emulator.start("unnamed.HelloWorld");
        Emulator.waitFor("Переводчик", 30);
        // Kept so the tests can set and read the form's fields without going through the
        // emulator's screens.
        hw = HelloWorld.instance;
        Emulator.select("Переводчик");
        Jobs.choose(hw.fromLanguageGroup, "Английский");
        Jobs.choose(hw.toLanguageGroup, "Испанский");
    }

    @Test
    public void a_translatesAndCountsTraffic() throws Exception {
        hw.inputField.setString("hello world");
        Emulator.press("Перевести");
        Jobs.waitTitle("Готово!", 30);
        assertEquals("hola Mundo", hw.resultField.getString());
        // The 21 equals the 11 characters of "hello world" plus the 10 of "hola Mundo".
        Emulator.waitFor("Обработано 21 символов", 10);
        // The traffic total is shown in the current screen's ticker, with a comma as the decimal
        // mark.
        assertEquals("0,042 kB", Emulator.current().getTicker().getString());
    }

    @Test
    public void b_showsUsageExamples() throws Exception {
        // The first press shows the examples; the second press hides them, and after half a second
        // no ">> " line remains.
        Emulator.pressItem(hw.exampleImageItem, "OK");
        assertTrue(Emulator.text(Emulator.waitFor("<< ", 30)).indexOf(">> «Hello world», this is my first program.") >= 0);
        Emulator.pressItem(hw.exampleImageItem, "OK");
        Thread.sleep(500);
        assertTrue(Emulator.text(Emulator.current()).indexOf(">> ") < 0);
    }

    @Test
    public void c_speaksTheTranslation() throws Exception {
        // Speaks the result left by a, waiting up to 30 seconds for speech to finish.
        Emulator.press("Озвучить");
        Jobs.waitSpoken(30);
        // past the first cut, a word longer than one speech request
        hw.resultField.setString("see http://translate.google.com/translate_a/t?client=t&text=hello+world&sl=en&tl=es&hl=en&ie=UTF-8&oe=UTF-8&multires=1&otf=2&ssel=0&tsel=0&sc=1");
        Emulator.press("Озвучить");
        // This text must end in an alert that it cannot be spoken.
        Emulator.waitFor("Невозможно озвучить", 30);
        // Closes the alert by calling the listener with the dismiss command, so the next test
        // starts on the form.
        hw.commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, Emulator.current());
    }

    @Test
    public void d_reversesTheLanguages() throws Exception {
        // d checks the swap, and e presses the same command again so recording is back to English
        // into Spanish.
        Emulator.press("Обратный перевод");
        Thread.sleep(500);
        assertEquals("Испанский", hw.fromLanguageGroup.getString(hw.fromLanguageGroup.getSelectedIndex()));
        assertEquals("Английский", hw.toLanguageGroup.getString(hw.toLanguageGroup.getSelectedIndex()));
    }

    @Test
    public void e_translatesWhatIsSaid() throws Exception {
        Emulator.press("Обратный перевод");
        // Both fields are emptied so that the asserts see only what the recording produced.
        hw.inputField.setString("");
        hw.resultField.setString("");
        Emulator.press("Записать");
        Emulator.waitFor("Запись начата", 10);
        // Records for a second and a half before ending. The speech is then recognized into the
        // input, translated into the result and spoken, with up to 60 seconds allowed.
        Thread.sleep(1500);
        Emulator.press("Конец");
        Jobs.waitSpoken(60);
        assertEquals("hello world", hw.inputField.getString());
        assertEquals("hola Mundo", hw.resultField.getString());
    }

    @Test
    public void f_checksThePronunciation() throws Exception {
        Jobs.choose(hw.toLanguageGroup, "Английский");
        hw.resultField.setString("Hello world");
        Emulator.press("Проверить");
        Emulator.waitFor("Запись начата", 10);
        Thread.sleep(1500);
        Emulator.press("Конец");
        // The field holds "Hello world", while the message is expected to show the lowercase
        // recognized text.
        assertTrue(Emulator.text(Emulator.waitFor("Поздравляю", 60)).indexOf("Вы правильно произнесли:hello world") >= 0);
        Emulator.press("OK");
        // OK returns to the translator form, found by its "Введите текст" label.
        Emulator.waitFor("Введите текст", 10);
    }

    @Test
    public void g_clears() throws Exception {
        Emulator.press("Очистить");
        Thread.sleep(500);
        assertEquals("", hw.inputField.getString());
        assertEquals("", hw.resultField.getString());
    }

    @Test
    public void h_followsARedirectToAPathOnTheSameHost() throws Exception {
        // Port 0 on the loopback address lets the system pick a free port, which the URL reads
        // back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange x) throws IOException {
                if (x.getRequestURI().getPath().equals("/old/page")) {
                    // A relative Location with no body (length -1) asks each client to resolve the
                    // path against the same host.
                    x.getResponseHeaders().set("Location", "/new/page");
                    x.sendResponseHeaders(302, -1);
                } else if (x.getRequestURI().getPath().equals("/new/page")) {
                    // The declared length of 5 matches the five bytes of "moved".
                    x.sendResponseHeaders(200, 5);
                    x.getResponseBody().write("moved".getBytes("UTF-8"));
                } else {
                    x.sendResponseHeaders(404, -1);
                }
                // Ends each exchange so the client's read completes.
                x.close();
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/old/page";
            assertEquals("moved", new String(WebTranslator.downloadBytes(url, "en"), "UTF-8"));
            assertEquals("moved", new String(Translator.fetchUrl(url, "en"), "UTF-8"));
            // HelloWorld's downloadBytes(String) is private and static, so it is reached by
            // reflection and invoked with a null receiver.
            Method banner = HelloWorld.class.getDeclaredMethod("downloadBytes", new Class[] {String.class});
            banner.setAccessible(true);
            assertEquals("moved", new String((byte[]) banner.invoke(null, new Object[] {url}), "UTF-8"));
        } finally {
            // Stopped in finally so the server is shut down even when an assert fails.
            server.stop(0);
        }
    }
}
