/*
 * Stand-in (part of the local replacement servers, see LocalServers): the speech servers.
 * GET translate_tts (q, tl) speaks the text with espeak-ng in the requested language and encodes it to
 * MP3 with lame. POST speech-api/v1/recognize (lang, AMR body) decodes the AMR with ffmpeg to 16 kHz WAV
 * and recognizes it with pocketsphinx (the US English model of pocketsphinx-en-us); status 5 when
 * nothing is recognized.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class SpeechService {
    private final AtomicLong ids = new AtomicLong();

    void speak(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServers.params(ex.getRequestURI().getRawQuery());
        String text = p.getOrDefault("q", "").trim();
        String lang = p.getOrDefault("tl", "en");
        if (text.isEmpty()) {
            LocalServers.reply(ex, 400, "text/plain", "no text".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] wav = null;
        for (String voice : new String[] {lang.toLowerCase(Locale.ROOT), lang.split("[-_]")[0].toLowerCase(Locale.ROOT)}) {
            try {
                wav = LocalServers.run(text.getBytes(StandardCharsets.UTF_8), "espeak-ng", "-v", voice, "-b", "1",
                        "--stdin", "--stdout");
                break;
            } catch (IOException e) {
                // no such voice: try the language without its region
            }
        }
        if (wav == null || wav.length == 0) {
            LocalServers.reply(ex, 404, "text/plain", ("no voice for " + lang).getBytes(StandardCharsets.UTF_8));
            return;
        }
        // -t: no LAME/Xing tag frame, so that the replies for the parts of a long text join into one stream
        byte[] mp3 = LocalServers.run(wav, "lame", "--quiet", "-t", "-", "-");
        LocalServers.reply(ex, 200, "audio/mpeg", mp3);
    }

    /**
     * Reply: {"status":0,"id":"N","hypotheses":[{"utterance":"...","confidence":0.8}]}, or status 5 and
     * no hypotheses. The confidence is the mean of pocketsphinx's word posteriors.
     */
    void recognize(HttpExchange ex) throws IOException {
        Map<String, String> p = LocalServers.params(ex.getRequestURI().getRawQuery());
        String lang = p.getOrDefault("lang", "");
        byte[] amr = LocalServers.body(ex);
        String id = Long.toString(ids.incrementAndGet());
        File dir = LocalServers.tempDir();
        try {
            File in = new File(dir, "in.amr");
            File wav = new File(dir, "in.wav");
            Files.write(in.toPath(), amr);
            if (!new String(amr, 0, Math.min(6, amr.length), StandardCharsets.ISO_8859_1).equals("#!AMR\n")) {
                LocalServers.reply(ex, 400, "text/plain", "audio is not AMR".getBytes(StandardCharsets.UTF_8));
                return;
            }
            boolean decoded;
            try {
                LocalServers.run(null, "ffmpeg", "-nostdin", "-loglevel", "fatal", "-y", "-f", "amr", "-i", in.getPath(),
                        "-ar", "16000", "-ac", "1", "-acodec", "pcm_s16le", wav.getPath());
                decoded = true;
            } catch (IOException e) {
                decoded = false; // no frame with sound (ffmpeg's decoder skips comfort-noise frames)
            }
            StringBuilder words = new StringBuilder();
            double confidence = 0;
            int count = 0;
            if (decoded && lang.toLowerCase(Locale.ROOT).startsWith("en")) {
                String out = new String(LocalServers.run(null, "pocketsphinx_continuous", "-infile", wav.getPath(),
                        "-time", "yes", "-logfn", "/dev/null"), StandardCharsets.UTF_8);
                // lines "word start end posterior"; <s>, </s>, <sil> and [NOISE] are no words
                for (String line : out.split("\n")) {
                    String[] f = line.trim().split("\\s+");
                    if (f.length == 4 && !f[0].startsWith("<") && !f[0].startsWith("[") && f[3].matches("[0-9.]+")) {
                        words.append(words.length() > 0 ? " " : "").append(f[0].replaceAll("\\(\\d+\\)$", ""));
                        confidence += Double.parseDouble(f[3]);
                        count++;
                    }
                }
            }
            String reply = count == 0
                    ? "{\"status\":5,\"id\":\"" + id + "\",\"hypotheses\":[]}"
                    : "{\"status\":0,\"id\":\"" + id + "\",\"hypotheses\":[{\"utterance\":" + LocalServers.json(words.toString())
                            + ",\"confidence\":" + String.format(Locale.ROOT, "%.4f", confidence / count) + "}]}";
            LocalServers.reply(ex, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            LocalServers.delete(dir);
        }
    }
}
