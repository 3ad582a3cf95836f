/*
 * Stand-in (part of the local replacement servers, see LocalServers): the cloud OCR service on
 * cloud.ocrsdk.com, its REST interface v1 as the app's OCR client speaks it, recognizing with
 * tesseract-ocr. HTTP Basic authentication with the application id and password given at start (the
 * app's defaults); others get 401.
 *   POST /processImage?language=English,Russian (or eng,rus)&exportFormat=txt  body: the image (or a
 *        multipart file)
 *   GET  /getTaskStatus?taskId=ID
 *     -> <response><task id="ID" status="Queued|InProgress|Completed|ProcessingFailed" ...
 *        resultUrl="http://cloud.ocrsdk.com/result/ID"/></response>
 *   GET  /result/ID -> the recognized text (UTF-8)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class OcrService {
    static final String HOST = "cloud.ocrsdk.com";
    private final String authorization;
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> LocalServers.daemon("stub-ocr", r));
    private List<String> installed;

    OcrService(String applicationId, String password) {
        authorization = applicationId == null || password == null ? null : "Basic " + Base64.getEncoder()
                .encodeToString((applicationId + ":" + password).getBytes(StandardCharsets.UTF_8));
    }

    void stop() {
        worker.shutdownNow();
    }

    private static final class Task {
        final String id = UUID.randomUUID().toString();
        final String registered = now();
        volatile String changed = registered;
        volatile String status = "Queued";
        volatile String error;
        volatile byte[] result;

        void set(String s) {
            status = s;
            changed = now();
        }
    }

    void handle(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = LocalServers.params(ex.getRequestURI().getRawQuery());
        if (path.startsWith("/result/") && ex.getRequestMethod().equals("GET")) {
            Task t = tasks.get(path.substring("/result/".length()));
            if (t == null || t.result == null) {
                error(ex, 404, "No such result");
            } else {
                LocalServers.reply(ex, 200, "text/plain; charset=UTF-8", t.result);
            }
            return;
        }
        if (authorization == null || !authorization.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + HOST + "\"");
            error(ex, 401, "Authentication failed");
            return;
        }
        if (path.equals("/processImage") && ex.getRequestMethod().equals("POST")) {
            String format = p.getOrDefault("exportFormat", "txt");
            // Only txt export is accepted in this stub, and any other exportFormat gets a 400
            // error. The public OCR service also offers further export formats, such as rtf, docx
            // and xml.
            if (!format.equals("txt")) {
                error(ex, 400, "Unsupported export format: " + format);
                return;
            }
            String languages = languages(p.getOrDefault("language", "English"));
            if (languages == null) {
                error(ex, 400, "Invalid language: " + p.get("language"));
                return;
            }
            byte[] image = LocalServers.body(ex);
            TranslateService.Part file = firstFile(ex.getRequestHeaders().getFirst("Content-Type"), image);
            if (file != null) {
                image = file.data;
            }
            if (image.length == 0) {
                error(ex, 400, "No image");
                return;
            }
            Task t = new Task();
            tasks.put(t.id, t);
            final byte[] picture = image;
            worker.execute(() -> recognize(t, picture, languages));
            task(ex, t);
        } else if (path.equals("/getTaskStatus") && ex.getRequestMethod().equals("GET")) {
            Task t = tasks.get(p.getOrDefault("taskId", ""));
            if (t == null) {
                error(ex, 400, "Invalid task id");
            } else {
                task(ex, t);
            }
        } else {
            error(ex, 404, "Not found");
        }
    }

    private void recognize(Task t, byte[] image, String languages) {
        t.set("InProgress");
        File dir = null;
        try {
            dir = LocalServers.tempDir();
            File in = new File(dir, "image");
            Files.write(in.toPath(), image);
            // tesseract misreads pictures whose palette is not in gray order (as GIFs often are): plain RGB
            java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(in);
            if (picture != null) {
                java.awt.image.BufferedImage rgb = new java.awt.image.BufferedImage(picture.getWidth(),
                        picture.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
                rgb.getGraphics().drawImage(picture, 0, 0, null);
                javax.imageio.ImageIO.write(rgb, "png", in);
            }
            t.result = LocalServers.run(null, "tesseract", in.getPath(), "stdout", "-l", languages);
            t.set("Completed");
        } catch (IOException e) {
            t.error = "The image could not be recognized";
            t.set("ProcessingFailed");
        } finally {
            if (dir != null) {
                LocalServers.delete(dir);
            }
        }
    }

    /**
     * The languages (the service's names such as English,Russian, or codes such as eng, ru) as tesseract
     * codes joined by '+', or null when one is unknown or has no tesseract data.
     */
    private String languages(String names) throws IOException {
        StringBuilder codes = new StringBuilder();
        for (String name : names.split("[,+]")) {
            String code = null;
            for (String iso : Locale.getISOLanguages()) {
                Locale l = new Locale(iso);
                if (l.getDisplayLanguage(Locale.ENGLISH).equalsIgnoreCase(name.trim()) || iso.equalsIgnoreCase(name.trim())
                        || l.getISO3Language().equalsIgnoreCase(name.trim())) {
                    code = l.getISO3Language();
                }
            }
            if (code == null || !installed().contains(code)) {
                return null;
            }
            codes.append(codes.length() > 0 ? "+" : "").append(code);
        }
        return codes.toString();
    }

    private synchronized List<String> installed() throws IOException {
        if (installed == null) {
            installed = new ArrayList<>();
            for (String line : new String(LocalServers.run(null, "tesseract", "--list-langs"), StandardCharsets.UTF_8)
                    .split("\n")) {
                installed.add(line.trim());
            }
        }
        return installed;
    }

    private static TranslateService.Part firstFile(String contentType, byte[] body) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        for (TranslateService.Part part : TranslateService.Part.parse(contentType, body).values()) {
            return part;
        }
        return null;
    }

    private static void task(HttpExchange ex, Task t) throws IOException {
        // filesCount, credits and estimatedProcessingTime are fixed at 1, 0 and 5 in this stub,
        // whatever the task. The public service reports the task's actual values for these.
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response>\n  <task id=\"" + t.id
                + "\" registrationTime=\"" + t.registered + "\" statusChangeTime=\"" + t.changed
                + "\" status=\"" + t.status + "\" filesCount=\"1\" credits=\"0\" estimatedProcessingTime=\"5\""
                + (t.status.equals("Completed") ? " resultUrl=\"http://" + HOST + "/result/" + t.id + "\"" : "")
                + (t.error != null ? " error=\"" + xmlEscape(t.error) + "\"" : "")
                + " />\n</response>\n";
        LocalServers.reply(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int status, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<error><message language=\"english\">"
                + xmlEscape(message) + "</message></error>\n";
        LocalServers.reply(ex, status, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
