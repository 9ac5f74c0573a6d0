/*
 * Drives TibiaMeApplet through the life cycle a host gives it: stub parameters, an undecorated
 * 640x400 frame, init and start, then stop, destroy and frame disposal after each test. user.home
 * is redirected once per class to a temporary folder, so extracted files and the instance lock
 * land under it. Tests wait by polling a condition every 20 ms for up to ten seconds. They read
 * the game canvas by painting it into an off-screen image and comparing pixels with ENGINE_COLOR.
 * Events are dispatched synchronously on the Swing event thread, so each is handled before the
 * next line runs.
 */
package com.lorlenex.tibiame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs as a host runs them: TibiaMeApplet in a window, with the stand-in engine built from stubs/.
 */
class AppletTest
{
    /**
     * Compared with getRGB of an ARGB snapshot, so the alpha byte must be 0xFF for a fully painted
     * pixel to match.
     */
    static final int ENGINE_COLOR = 0xFF203050;

    /**
     * Static, so JUnit creates one folder shared by every test in the class rather than one per
     * test.
     */
    @TempDir
    static Path home;
    static String dataPath;
    private JFrame frame;
    private TibiaMeApplet applet;

    /**
     * Runs before any applet exists, so every lookup of the home folder by the applet sees the
     * temporary folder; dataPath is the folder the tests expect the files and lock in.
     */
    @BeforeAll
    static void pointHomeAtTemporaryFolder()
    {
        System.setProperty("user.home", home.toString());
        dataPath = home.resolve(".TibiaME_beta").toString();
    }

    /**
     * Hides the frame only after stop and destroy have ended the game thread; applet must have
     * been set by start, or this throws.
     */
    @AfterEach
    void close() throws Exception
    {
        applet.stop();
        applet.destroy();
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /**
     * Parameters come as name/value pairs, e.g. start("a", "1", "b", "2") gives {a=1, b=2}; an odd
     * count throws on the missing value. The stub answers only getParameter and isActive
     * meaningfully.
     */
    private void start( String... parameters ) throws Exception
    {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < parameters.length; i += 2)
            values.put(parameters[i], parameters[i + 1]);
        applet = new TibiaMeApplet();
        applet.setStub(new AppletStub()
        {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter( String name ) { return values.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize( int width, int height ) { }
        });
        // The frame is built and shown on the event thread and invokeAndWait blocks until it is,
        // so the applet already has its 640x400 size when init runs.
        SwingUtilities.invokeAndWait(() ->
        {
            frame = new JFrame();
            frame.setUndecorated(true);
            frame.add(applet);
            frame.setSize(640, 400);
            frame.setVisible(true);
        });
        // init and start are called from the test thread, as a host outside the event thread would
        // call them.
        applet.init();
        applet.start();
    }

    /**
     * The height check runs first so the canvas is laid out before canvasPixel is called: a
     * zero-size canvas would make the BufferedImage constructor throw, and a shorter one would put
     * (300, 300) outside the snapshot.
     */
    private ImagePanel startRunning( String... parameters ) throws Exception
    {
        start(parameters);
        // a destroy before the game loop begins waits for the thread in vain
        waitFor(() -> applet.gameCanvas.getHeight() > 300 && canvasPixel(300, 300) == ENGINE_COLOR);
        return applet.gameCanvas;
    }

    /**
     * The condition is checked before the deadline, so one already true returns at once; otherwise
     * it is retried every 20 ms and the test fails after 10000 ms. Static so InputTest can reuse
     * it.
     */
    static void waitFor( BooleanSupplier condition ) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean())
        {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(20);
        }
    }

    /**
     * Blocks until the component has handled the event; an exception thrown by a handler comes
     * back wrapped by invokeAndWait.
     */
    private static void post( Component target, AWTEvent event ) throws Exception
    {
        SwingUtilities.invokeAndWait(() -> target.dispatchEvent(event));
    }

    /**
     * Builds a key event with no modifiers and no character, so only the key code carries meaning.
     */
    private static void key( Component target, int id, int keyCode ) throws Exception
    {
        post(target, new KeyEvent(target, id, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    /**
     * Paints the canvas into a new ARGB image on the event thread and reads one pixel; x and y
     * must lie inside the canvas or getRGB throws.
     */
    private int canvasPixel( int x, int y )
    {
        ImagePanel canvas = applet.gameCanvas;
        BufferedImage shot = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_ARGB);
        try
        {
            SwingUtilities.invokeAndWait(() -> canvas.paint(shot.createGraphics()));
        }
        catch (Exception ex)
        {
            // Rethrown unchecked so the method can be called inside a BooleanSupplier lambda.
            throw new RuntimeException(ex);
        }
        return shot.getRGB(x, y);
    }

    /**
     * Null while no window of this application has keyboard focus.
     */
    private Component focusOwner()
    {
        return KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    }

    /**
     * Waits until the canvas fills the full 400-pixel height and its bottom-right corner at (630,
     * 390) is painted, then checks each named file in the data folder.
     */
    @Test
    void startExtractsFilesTakesLockAndShowsEngineFrames() throws Exception
    {
        startRunning();
        waitFor(() -> applet.gameCanvas.getHeight() == 400 && canvasPixel(630, 390) == ENGINE_COLOR);
        List<String> files = Arrays.asList(new File(dataPath).list());
        for (String name : new String[] { "libopenal_x64.so", "libogg_x64.so", "libvorbis_x64.so", "libvorbisfile_x64.so",
                "libpng_x64.so", "libz_x64.so", "libstlport_x64.so", "libtibiame_x64.so", "instance.lock",
                "splashscreen_load_ui.png", "logfilesender.xml" })
            assertTrue(files.contains(name), name);
    }

    /**
     * Worked numbers for 640x400 (landscape): hidden overlay gives height 400 - 30 = 370; visible
     * overlay gives y 15 and height 400 - 15 - 30 = 355. After resizing to 300x500 (portrait): y
     * 25 and height 500 - 25 - 35 = 440.
     */
    @Test
    void parametersSizeBarsForPortraitAndLandscape() throws Exception
    {
        ImagePanel canvas = startRunning("statusBarHeight", "25", "bottomBarHeight", "35", "statusBarHeightLandscape", "15", "bottomBarHeightLandscape", "30");
        assertEquals(new Rectangle(0, 0, 640, 370), canvas.getBounds());
        applet.setOverlayVisible(true);
        assertEquals(new Rectangle(0, 15, 640, 355), canvas.getBounds());
        SwingUtilities.invokeAndWait(() -> frame.setSize(300, 500));
        waitFor(() -> canvas.getBounds().equals(new Rectangle(0, 25, 300, 440)));
    }

    /**
     * A press and release at (100, 120) makes a text box open there at 200x40 and take focus. Of
     * sixteen typed characters only the first twelve are kept. Enter then closes the box and
     * returns focus to the canvas.
     */
    @Test
    void pointerPressOpensFocusedTextBoxThatCutsTextAndClosesOnEnter() throws Exception
    {
        ImagePanel canvas = startRunning();
        post(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 100, 120, 1, false, MouseEvent.BUTTON1));
        post(canvas, new MouseEvent(canvas, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 100, 120, 1, false, MouseEvent.BUTTON1));
        TextBoxWrapper box = (TextBoxWrapper) TextBoxWrapper.getInstance();
        waitFor(() -> box.isActive() && focusOwner() instanceof JTextComponent);
        JTextComponent field = (JTextComponent) focusOwner();
        waitFor(() -> field.getBounds().equals(new Rectangle(100, 120, 200, 40)));
        // Each character goes in through its own event-thread call, as typed input would.
        for (char c : "abcdefghijklmnop".toCharArray())
            SwingUtilities.invokeAndWait(() -> field.replaceSelection(String.valueOf(c)));
        assertEquals("abcdefghijkl", field.getText());
        key(field, KeyEvent.KEY_PRESSED, KeyEvent.VK_ENTER);
        key(field, KeyEvent.KEY_RELEASED, KeyEvent.VK_ENTER);
        waitFor(() -> !box.isActive() && !field.isVisible());
        waitFor(canvas::isFocusOwner);
    }

    /**
     * Focus is first put on the canvas; the latch proves the applet itself then received focus,
     * and the final wait shows focus passed on to the canvas.
     */
    @Test
    void focusOnAppletWithoutTextBoxGoesToCanvas() throws Exception
    {
        ImagePanel canvas = startRunning();
        waitFor(frame::isFocused);
        // A focus request only succeeds once the frame is the focused window, hence the wait just
        // before.
        SwingUtilities.invokeAndWait(canvas::requestFocus);
        waitFor(canvas::isFocusOwner);
        CountDownLatch appletFocused = new CountDownLatch(1);
        applet.addFocusListener(new FocusAdapter()
        {
            public void focusGained( FocusEvent aEvent ) { appletFocused.countDown(); }
        });
        SwingUtilities.invokeAndWait(applet::requestFocus);
        assertTrue(appletFocused.await(10, TimeUnit.SECONDS));
        waitFor(canvas::isFocusOwner);
    }

    /**
     * With no bar parameters the overlay takes 20 pixels at the top: canvas y 20, height 400 - 20
     * = 380.
     */
    @Test
    void statusBarKeyShowsTopBarAndShortensCanvas() throws Exception
    {
        ImagePanel canvas = startRunning();
        key(canvas, KeyEvent.KEY_PRESSED, KeyEvent.VK_S);
        waitFor(() -> applet.isOverlayVisible() && canvas.getBounds().equals(new Rectangle(0, 20, 640, 380)));
    }

    /**
     * Finds the showing JDialog among all windows and checks its content is a JOptionPane. The
     * dialog is hidden afterwards so it does not linger for later tests.
     */
    @Test
    void errorKeyShowsMessageDialog() throws Exception
    {
        ImagePanel canvas = startRunning();
        key(canvas, KeyEvent.KEY_PRESSED, KeyEvent.VK_E);
        waitFor(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof JDialog && w.isShowing()));
        JDialog dialog = (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).findFirst().get();
        assertTrue(dialog.getContentPane().getComponent(0) instanceof JOptionPane);
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }

    /**
     * The first game thread must end and a different one take its place as
     * NativeGameThread.current.
     */
    @Test
    void escapeEndsEngineAndAFreshGameThreadStarts() throws Exception
    {
        ImagePanel canvas = startRunning();
        NativeGameThread first = applet.nativeThread;
        key(canvas, KeyEvent.KEY_PRESSED, KeyEvent.VK_ESCAPE);
        waitFor(() -> !first.isAlive() && applet.nativeThread != first && NativeGameThread.current == applet.nativeThread);
    }

    /**
     * Right after destroy returns, the thread must be dead, the canvas detached and the folder
     * lock free again. close then calls stop and destroy a second time, so a repeated destroy must
     * not fail.
     */
    @Test
    void destroyStopsGameThreadReleasesLockAndRemovesComponents() throws Exception
    {
        startRunning();
        NativeGameThread thread = applet.nativeThread;
        applet.destroy();
        assertFalse(thread.isAlive());
        assertNull(applet.gameCanvas.getParent());
        SingleInstanceLock lock = new SingleInstanceLock(dataPath);
        assertTrue(lock.tryAcquire());
        lock.release();
    }

    /**
     * mkdirs is needed because the lock is taken inside the data folder before any applet creates
     * it. The lock is released in finally so later tests can acquire it.
     */
    @Test
    void secondInstanceShowsAlreadyRunning() throws Exception
    {
        new File(dataPath).mkdirs();
        SingleInstanceLock running = new SingleInstanceLock(dataPath);
        assertTrue(running.tryAcquire());
        try
        {
            start();
            JTextArea message = (JTextArea) applet.getContentPane().getComponent(0);
            assertEquals("Another instance of the game is already running!", message.getText());
        }
        finally
        {
            running.release();
        }
    }

    /**
     * The second applet gets no stub or frame. Its init must show the message and leave the static
     * instance and the first game thread untouched.
     */
    @Test
    void secondAppletInSameProcessShowsAlreadyRunningAndLeavesFirstRunning() throws Exception
    {
        startRunning();
        TibiaMeApplet second = new TibiaMeApplet();
        second.init();
        assertEquals("Another instance of the game is already running!", ((JTextArea) second.getContentPane().getComponent(0)).getText());
        assertSame(applet, TibiaMeApplet.instance);
        assertTrue(applet.nativeThread.isAlive());
    }
}
