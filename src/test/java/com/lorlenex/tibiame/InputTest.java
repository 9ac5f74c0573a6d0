/*
 * The test class is itself the callback: pointerEvent and keyEvent append strings of the form
 * "mouse type x,y button modifiers" or "key type code modifiers". render counts frames and can be
 * made to throw, and configurationChanged marks that the loop was reached. Each test starts a
 * fresh thread on a 200x100 canvas, waits for that mark and stops the thread afterwards with a
 * 1000 ms limit. Checks wait for the expected number of events instead of reading the list at
 * once.
 */
package com.lorlenex.tibiame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A running NativeGameThread with a recording NativeCallback in the engine's place.
 */
class InputTest implements NativeCallback
{
    /**
     * Read by the test thread while callbacks add to it, hence a thread-safe list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final ImagePanel canvas = new ImagePanel();
    private NativeGameThread thread;
    /**
     * The three flags are shared between the game thread and the test thread, hence volatile.
     */
    private volatile boolean looping = false;
    private volatile int frames = 0;
    private volatile boolean fault = false;

    public void renderTest( Object buffer, int bufferWidth, int bufferHeight, int appletWidth, int appletHeight ) { }

    public void init( String dataPath ) { }

    /**
     * Only the game thread increments frames; setting fault makes the next frame throw.
     */
    public void render()
    {
        frames++;
        if (fault)
            throw new IllegalStateException("engine fault");
    }

    public void destroy() { }

    public void configurationChanged( int terminalType, int packSize, int dpi, int keyMethod, int touchMethod, int deviceOrientation, int screenX, int screenY ) { looping = true; }

    public boolean pointerEvent( int type, int x, int y, int button, int modifiers )
    {
        events.add("mouse " + type + " " + x + "," + y + " " + button + " " + modifiers);
        return true;
    }

    public boolean keyEvent( int type, int keyCode, int character, int modifiers )
    {
        events.add("key " + type + " " + keyCode + " " + modifiers);
        return true;
    }

    /**
     * instance is set before the thread starts and cleared after it stops. The 100-pixel canvas
     * height is what the y values below are flipped against: engine y = 100 - AWT y.
     */
    @BeforeEach
    void startThread() throws InterruptedException
    {
        TibiaMeApplet.instance = new TibiaMeApplet();
        canvas.setSize(200, 100);
        thread = new NativeGameThread(this, canvas, "test", "data", 1, 2, 3, 4, 5, 6, 7, 8, null);
        thread.start();
        // a stop requested before the main loop begins is lost
        AppletTest.waitFor(() -> looping);
    }

    /**
     * For a thread that already died from an engine fault, the stop has nothing left to end.
     */
    @AfterEach
    void stopThread()
    {
        thread.stop(1000);
        TibiaMeApplet.instance = null;
    }

    /**
     * Builds an event with a click count of 1 that is not a popup trigger.
     */
    private MouseEvent mouse( int id, int x, int y, int modifiers, int button, long when )
    {
        return new MouseEvent(canvas, id, when, modifiers, x, y, 1, false, button);
    }

    private void waitForEvents( int count ) throws InterruptedException
    {
        AppletTest.waitFor(() -> events.size() >= count);
    }

    /**
     * Alt 0x02, Ctrl 0x04 and Shift 0x08 combine by OR to 0x0E; no modifier gives 0x01, not 0.
     */
    @Test
    void convertModifiersMapsAltCtrlShiftAndNone()
    {
        assertEquals(0x02, NativeGameThread.convertModifiers(InputEvent.ALT_DOWN_MASK));
        assertEquals(0x04, NativeGameThread.convertModifiers(InputEvent.CTRL_DOWN_MASK));
        assertEquals(0x08, NativeGameThread.convertModifiers(InputEvent.SHIFT_DOWN_MASK));
        assertEquals(0x0E, NativeGameThread.convertModifiers(InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
        assertEquals(0x01, NativeGameThread.convertModifiers(0));
    }

    /**
     * Press at (30, 20) with Shift gives "mouse 0 30,80 3 8". A drag at (40, 30) holding button 1
     * reports button 1 and modifiers 1, as the button mask is not counted as a modifier. Release
     * gives type 1 at y 70. The wheel at (50, 60) with amount 3 and rotation -1 gives type 3, y
     * 40, value -3.
     */
    @Test
    void mouseTasksSendYFromCanvasBottomAndButton() throws Exception
    {
        long now = System.currentTimeMillis();
        thread.mousePressed(mouse(MouseEvent.MOUSE_PRESSED, 30, 20, InputEvent.BUTTON3_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, MouseEvent.BUTTON3, now));
        thread.mouseDragged(mouse(MouseEvent.MOUSE_DRAGGED, 40, 30, InputEvent.BUTTON1_DOWN_MASK, MouseEvent.NOBUTTON, now));
        thread.mouseReleased(mouse(MouseEvent.MOUSE_RELEASED, 40, 30, 0, MouseEvent.BUTTON2, now));
        thread.mouseWheelMoved(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, now, 0, 50, 60, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 3, -1));
        waitForEvents(4);
        assertEquals(List.of("mouse 0 30,80 3 8", "mouse 2 40,70 1 1", "mouse 1 40,70 2 1", "mouse 3 50,40 -3 1"), events.subList(0, 4));
    }

    /**
     * Ten first presses with Ctrl give type 0 and modifier 4. Pressing the same keys again without
     * release gives type 2 (repeat) and modifier 1. Releasing A gives type 1, making 21 events.
     * VK_ENTER (10) becomes 13; letters keep their AWT code.
     */
    @Test
    void keysMapToEngineCodesAndHeldKeyRepeats() throws Exception
    {
        int[][] keys = { { KeyEvent.VK_UP, 260 }, { KeyEvent.VK_DOWN, 261 }, { KeyEvent.VK_LEFT, 262 }, { KeyEvent.VK_RIGHT, 263 },
                { KeyEvent.VK_ESCAPE, 256 }, { KeyEvent.VK_ALT, 274 }, { KeyEvent.VK_CONTROL, 273 }, { KeyEvent.VK_SHIFT, 272 },
                { KeyEvent.VK_ENTER, 13 }, { KeyEvent.VK_A, 65 } };
        for (int[] key : keys)
            thread.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, key[0], KeyEvent.CHAR_UNDEFINED));
        for (int[] key : keys)
            thread.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, key[0], KeyEvent.CHAR_UNDEFINED));
        thread.keyReleased(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, KeyEvent.CHAR_UNDEFINED));
        waitForEvents(21);
        for (int i = 0; i < keys.length; i++)
        {
            assertEquals("key 0 " + keys[i][1] + " 4", events.get(i));
            assertEquals("key 2 " + keys[i][1] + " 1", events.get(keys.length + i));
        }
        assertEquals("key 1 65 1", events.get(20));
    }

    /**
     * The first move is stamped 1500 ms old and yields one hover start (type 4) at y 100 - 40 =
     * 60. A move of 8 pixels sends nothing. Moving to x 70 (20 past 50, 12 past 58) ends the hover
     * with type 5 at the point where it began.
     */
    @Test
    void pointerAtRestStartsHoverOnceAndMoveOverTenPixelsEndsIt() throws Exception
    {
        thread.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 50, 40, 0, MouseEvent.NOBUTTON, System.currentTimeMillis() - 1500));
        waitForEvents(1);
        Thread.sleep(1100);
        thread.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 58, 40, 0, MouseEvent.NOBUTTON, System.currentTimeMillis()));
        Thread.sleep(600);
        assertEquals(List.of("mouse 4 50,60 0 1"), events);
        thread.mouseMoved(mouse(MouseEvent.MOUSE_MOVED, 70, 40, 0, MouseEvent.NOBUTTON, System.currentTimeMillis()));
        waitForEvents(2);
        assertEquals("mouse 5 50,60 0 1", events.get(1));
    }

    /**
     * The interrupted thread must end without taking the engine, and next must wait while thread
     * still holds it. requestStop is repeated until next dies, because a stop asked before its
     * loop begins is lost.
     */
    @Test
    void threadInterruptedWhileWaitingForTheLockLeavesItToTheRunningThread() throws Exception
    {
        NativeGameThread waiting = new NativeGameThread(this, canvas, "waiting", "data", 1, 2, 3, 4, 5, 6, 7, 8, null);
        waiting.start();
        waiting.interrupt();
        waiting.join();
        NativeGameThread next = new NativeGameThread(this, canvas, "next", "data", 1, 2, 3, 4, 5, 6, 7, 8, null);
        next.start();
        Thread.sleep(300);
        assertSame(thread, NativeGameThread.current);
        thread.stop(1000);
        AppletTest.waitFor(() -> NativeGameThread.current == next);
        AppletTest.waitFor(() ->
        {
            next.requestStop();
            return !next.isAlive();
        });
    }

    /**
     * With no applet the loop must still render frames. A throw from render must then end the
     * thread, clear current and remove all four kinds of listener from the canvas.
     */
    @Test
    void loopRunsWithoutAppletAndAnEngineFaultUnhooksTheThread() throws Exception
    {
        TibiaMeApplet.instance = null;
        int before = frames;
        AppletTest.waitFor(() -> frames > before + 2);
        fault = true;
        AppletTest.waitFor(() -> !thread.isAlive());
        assertNull(NativeGameThread.current);
        assertEquals(0, canvas.getComponentListeners().length + canvas.getMouseListeners().length
                + canvas.getMouseMotionListeners().length + canvas.getKeyListeners().length);
    }
}
