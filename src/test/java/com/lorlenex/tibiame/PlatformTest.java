/*
 * Checks platform helpers against a fresh temporary folder per test: the folder lock refuses a
 * second holder until released, and the application directory sits under user.home. Extracting an
 * absent resource writes nothing, and recursive delete removes a nested tree. The glyph renderer
 * widens an italic glyph up to its last lit column.
 */
package com.lorlenex.tibiame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlatformTest
{
    /**
     * Non-static, so JUnit gives each test its own empty folder.
     */
    @TempDir
    Path folder;

    /**
     * Both locks live in one process, so refusal must also hold against a holder in the same
     * process.
     */
    @Test
    void secondLockOnFolderIsRefusedUntilFirstIsReleased()
    {
        SingleInstanceLock first = new SingleInstanceLock(folder.toString());
        SingleInstanceLock second = new SingleInstanceLock(folder.toString());
        assertTrue(first.tryAcquire());
        assertFalse(second.tryAcquire());
        first.release();
        assertTrue(second.tryAcquire());
        second.release();
    }

    /**
     * user.home is restored in finally because other tests read it.
     */
    @Test
    void applicationDirectoryIsDotFolderUnderHome()
    {
        String home = System.getProperty("user.home");
        System.setProperty("user.home", folder.toString());
        try
        {
            assertEquals(folder + File.separator + ".TibiaME" + BuildConfig.buildSuffix, NativeLibraries.getApplicationDirectory());
        }
        finally
        {
            System.setProperty("user.home", home);
        }
    }

    /**
     * No empty file may be created when the resource is missing.
     */
    @Test
    void extractingMissingResourceWritesNothing()
    {
        NativeLibraries.extractResource(folder.toString(), "missing.so");
        assertEquals(0, folder.toFile().list().length);
    }

    @Test
    void deleteDirectoryRecursiveRemovesNestedTree() throws Exception
    {
        Path tree = folder.resolve("tree");
        Files.createDirectories(tree.resolve("a/b"));
        Files.writeString(tree.resolve("a/b/c.txt"), "c");
        Files.writeString(tree.resolve("d.txt"), "d");
        assertTrue(PlatformWrapper.deleteDirectoryRecursive(tree.toFile()));
        assertFalse(Files.exists(tree));
    }

    /**
     * renderGlyphToBuffer writes width and height into the two-int array and returns pixels row by
     * row, so index y * width + width - 1 is the last column of row y. With style 2 (italic) the
     * glyph must be wider but equally tall, and that last column must hold an opaque white pixel.
     */
    @Test
    void italicGlyphIsWidenedToItsLastLitColumn()
    {
        CRenderer_windows renderer = new CRenderer_windows();
        int[] plain = new int[2];
        renderer.renderGlyphToBuffer("f", 24, 0, plain);
        int[] italic = new int[2];
        IntBuffer pixels = (IntBuffer) renderer.renderGlyphToBuffer("f", 24, 2, italic);
        assertTrue(italic[0] > plain[0]);
        assertEquals(plain[1], italic[1]);
        boolean lastColumnLit = false;
        for (int y = 0; y < italic[1]; y++)
            lastColumnLit |= pixels.get(y * italic[0] + italic[0] - 1) == 0xFFFFFFFF;
        assertTrue(lastColumnLit);
    }
}
