package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import harness.Emulator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

/**
 * The record store file access (FallbackFileAccess) that FileAccessFactory hands out on a phone
 * without a file API, driven the way the jobs write, read and remove their files.
 */
public class FileAccessTest {

    @Test
    public void recordStoreFilesAreCreatedRewrittenReadAndDeleted() throws Exception {
        Emulator.start("unnamed.HelloWorld");
        FallbackFileAccess file = new FallbackFileAccess();
        // a new file, as the recorder writes it
        file.open("RMS/note.txt", 3);
        if (file.exists()) {
            file.delete();
        }
        assertTrue(file.create());
        write(file, "first");
        // written again over the existing file
        file.open("RMS/note.txt", 3);
        assertFalse(file.create());
        write(file, "second");
        file.open("RMS/note.txt", 1);
        InputStream in = file.openInputStream();
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        for (int b = in.read(); b >= 0; b = in.read()) {
            read.write(b);
        }
        assertEquals("second", read.toString());
        assertEquals(6, file.fileSize());
        file.close();
        // removed, as a job does before it writes the file anew
        file.open("RMS/note.txt", 3);
        assertTrue(file.exists());
        assertTrue(file.delete());
        assertFalse(file.exists());
        // a file that a failed job leaves empty is removed right after it was made
        file.open("RMS/empty.txt", 3);
        assertTrue(file.create());
        assertTrue(file.delete());
        assertFalse(file.exists());
        file.close();
        // the root that listRoots gives is a folder
        file.open(file.listRoots()[0]);
        assertTrue(file.isDirectory());
    }

    private static void write(FallbackFileAccess file, String text) throws Exception {
        OutputStream out = file.openOutputStream();
        out.write(text.getBytes());
        out.close();
        file.close();
    }
}
