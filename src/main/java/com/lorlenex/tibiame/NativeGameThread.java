/*
 * Runs the game loop on its own daemon thread and bridges AWT input to a native callback. Listener
 * methods, called on the AWT event thread, record mouse state and post small Runnable tasks to a
 * synchronized FIFO; each frame the loop drains that queue, applies any pending resize, calls
 * render, copies the pixel buffer into the canvas image and sleeps out the rest of a 15 ms budget.
 * Two timers run alongside: one turns the frame counter into an fps figure each second, the other
 * checks for hovering every half second.
 */
package com.lorlenex.tibiame;

import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.concurrent.Semaphore;

import javax.swing.SwingUtilities;

final public class NativeGameThread extends Thread implements ComponentListener, FocusListener, KeyListener, MouseListener, MouseMotionListener, MouseWheelListener
{
    /**
     * Set to the running instance once it holds threadLock, and cleared in run's finally block
     * before the lock is released.
     */
    public static NativeGameThread current = null;

    private int terminalType;
    private int packSize;
    private int dpi;
    private int keyMethod;
    private int touchMethod;
    private int deviceOrientation;
    private int screenX;
    private int screenY;

    /**
     * Incremented once per frame by the loop and reset by FpsTask each second, so fps holds the
     * frames counted in the last full second.
     */
    int frameCount = 0;
    int fps = 0;

    private Timer fpsTimer = null;
    private Timer hoverTimer = null;

    /**
     * Set by mousePressed and cleared by mouseReleased; mouseDragged posts drag tasks only while
     * it is true.
     */
    private boolean buttonDown = false;
    private ShutdownListener shutdownListener = null;
    private String dataPath = null;
    private NativeCallback callback = null;
    private int[] pixels = null;
    private int bufferWidth = 0;
    private int bufferHeight = 0;
    private BufferedImage image = null;
    ImagePanel canvas = null;
    /**
     * Starts true so the first frame allocates the buffers; resize sets it together with
     * pendingWidth and pendingHeight under the monitor on this.
     */
    private boolean resizePending = true;
    private int pendingWidth = 0;
    private int pendingHeight = 0;
    private boolean stopRequested = false;
    /**
     * Shared with HoverTask under the monitor on this: the newest pointer event, with mouseChanged
     * marking presses, releases, drags and exits since HoverTask last looked, and hoverEvent the
     * event a hover was started for, or null.
     */
    MouseEvent lastMouseEvent = null;
    MouseEvent hoverEvent = null;
    boolean mouseChanged = false;
    /**
     * FIFO of input tasks; post appends and pollRunnable removes from the front, both under the
     * monitor on this.
     */
    private ArrayList pendingTasks = new ArrayList();

    /**
     * Static, so shared by every instance: a second thread blocks in run until the first releases
     * it in its finally block, keeping one loop running at a time.
     */
    private final static Semaphore threadLock = new Semaphore(1);
    /**
     * AWT key codes currently held, used to tell a first keyPressed from the repeats sent while a
     * key stays down.
     */
    private Set pressedKeys = new HashSet();

    NativeGameThread(
            NativeCallback nativeCallback,
            ImagePanel aCanvas,
            String aThreadName,
            String dataPath,
            int terminalType,
            int packSize,
            int dpi,
            int keyMethod,
            int touchMethod,
            int deviceOrientation,
            int screenX,
            int screenY,
            ShutdownListener listener)
    {
        // setName below replaces this name with aThreadName; as a daemon the thread does not keep
        // the JVM alive on its own.
        super("NativeTibiaMEThread");
        this.setDaemon(true);
        callback = nativeCallback;
        shutdownListener = listener;
        canvas = aCanvas;
        setName(aThreadName);
        this.dataPath = dataPath;
        this.terminalType = terminalType;
        this.packSize = packSize;
        this.dpi = dpi;
        this.keyMethod = keyMethod;
        this.touchMethod = touchMethod;
        this.deviceOrientation = deviceOrientation;
        this.screenX = screenX;
        this.screenY = screenY;
    }

    public final void run()
    {
        try
        {
            Logger.debug("NativeThread", "native thread started");

            try
            {
                // If interrupted while waiting, run returns without registering anything, and the
                // finally block skips cleanup because current never became this.
                threadLock.acquire();
            }
            catch (InterruptedException e)
            {
                return; // let the thread die
            }

            current = this;

            // Display window initialization
            canvas.addComponentListener(this);
            canvas.addMouseListener(this);
            canvas.addMouseMotionListener(this);
            canvas.addKeyListener(this);
            canvas.addMouseWheelListener(this);
            canvas.addFocusListener(this);
            // Queues the canvas's current size so the first frame builds buffers to match.
            resize(canvas.getWidth(), canvas.getHeight());
            fpsTimer = new Timer();
            // Both timers start after a delay equal to their period: fps every 1000 ms, hover
            // checks every 500 ms.
            fpsTimer.scheduleAtFixedRate(new FpsTask(this), 1000, 1000);
            hoverTimer = new Timer();
            hoverTimer.scheduleAtFixedRate(new HoverTask(this), 500, 500);

            // main loop
            stopRequested = false;
            // Frame budget in nanoseconds, 15 ms, or about 66 frames per second when frames finish
            // early.
            final int refreshDelay = 15000000;
            long lastSysGCTime = 0;
            resizePending = true;
            // Configuration is passed before init, and both run on this thread before the first
            // frame.
            callback.configurationChanged(terminalType, packSize, dpi, keyMethod, touchMethod, deviceOrientation, screenX, screenY);
            callback.init(dataPath);
            while (!stopRequested)
            {
                long startTime = System.nanoTime();
                synchronized (this)
                {
                    // Queued input runs here on the game thread while holding the monitor, so
                    // listener calls to post wait until the queue is drained.
                    for (Runnable task = pollRunnable(); task != null; task = pollRunnable())
                    {
                        task.run();
                    }

                    if (resizePending)
                    {
                        resizePending = false;
                        // Sizes of zero or below, such as a canvas not yet laid out, are clamped
                        // to 1 so the image can be created.
                        if (pendingWidth <= 0)
                        {
                            pendingWidth = 1;
                        }
                        if (pendingHeight <= 0)
                        {
                            pendingHeight = 1;
                        }

                        // The applet size is reported as 0 when no applet instance exists.
                        int appletWidth = 0;
                        if (TibiaMeApplet.instance != null)
                        {
                            appletWidth = TibiaMeApplet.instance.getWidth();
                        }

                        int appletHeight = 0;
                        if (TibiaMeApplet.instance != null)
                        {
                            appletHeight = TibiaMeApplet.instance.getHeight();
                        }

                        image = new BufferedImage(pendingWidth, pendingHeight, BufferedImage.TYPE_INT_ARGB);
                        // Multiplication binds before the shift, so the array holds four ints per
                        // pixel: 100 by 50 gives 5000 << 2 = 20000 entries, of which setRGB below
                        // reads the first width times height.
                        pixels = new int[pendingWidth * pendingHeight << 2];
                        bufferWidth = pendingWidth;
                        bufferHeight = pendingHeight;
                        canvas.setImage(image);

                        callback.renderTest(pixels, pendingWidth, pendingHeight, appletWidth, appletHeight);
                    }
                }

                // main logic
                callback.render();

                // render runs outside the monitor on this so listeners can keep posting; the copy
                // into the image holds the image's own monitor.
                synchronized (image)
                {
                    image.setRGB(0, 0, bufferWidth, bufferHeight, pixels, 0, bufferWidth);
                }

                if (TibiaMeApplet.instance != null)
                {
                    TibiaMeApplet.instance.repaint();
                }

                // Do we need to pause the thread?
                frameCount++;
                // timeDiff is what remains of the budget: a 6 ms frame leaves 9,000,000 ns, while
                // a negative value means the frame overran and no sleep follows.
                long updateTime = System.nanoTime() - startTime;
                long timeDiff = refreshDelay - updateTime;

                // Calls the garbage collector every 2 minutes if there is
                // spare time left in the frame, and at least every 5 minutes.
                long thisTime = System.currentTimeMillis();
                // After 3 minutes, 2 ms of spare time triggers a collection, while under 1 ms
                // waits until the 5 minute mark; lastSysGCTime starts at 0, so a collection runs
                // on the first frame.
                if ((thisTime - lastSysGCTime >= 2 * 60 * 1000 && timeDiff >= 1000000) || (thisTime - lastSysGCTime >= 5 * 60 * 1000))
                {
                    System.gc();
                    lastSysGCTime = thisTime;

                    // Recomputed so the sleep accounts for the time spent collecting.
                    timeDiff = refreshDelay - (System.nanoTime() - startTime);
                }

                if (timeDiff > 0)
                {
                    // Split into whole milliseconds and leftover nanoseconds: 9,500,000 ns becomes
                    // 9 ms and 500000 ns, and since timeDiff is positive the nanos stay within 0
                    // to 999999.
                    int millis = (int) (timeDiff / 1000000);
                    int nanos = (int) (timeDiff % 1000000);
                    try
                    {
                        // An interrupt from stop ends the sleep early; the exception is swallowed
                        // and the loop re-checks stopRequested.
                        Thread.sleep(millis, nanos);
                    }
                    catch (Exception ex)
                    {
                    }
                }
            }
            
            // Reached only when stopRequested ends the loop; destroy runs first, then the shutdown
            // listener, both on this thread.
            callback.destroy();
            if (shutdownListener != null)
            {
                shutdownListener.onShutdown();
            }
            
            callback = null;
        }
        catch (Exception ex)
        {
            // An exception from setup or any callback ends the loop without calling destroy or the
            // shutdown listener; it is only logged.
            Logger.debug("NativeThread", ex.toString());
        }
        finally
        {
            // current is this only once the lock is taken
            if (current == this)
            {
                fpsTimer.cancel();
                hoverTimer.cancel();
                canvas.removeComponentListener(this);
                canvas.removeMouseListener(this);
                canvas.removeMouseMotionListener(this);
                canvas.removeKeyListener(this);
                canvas.removeMouseWheelListener(this);
                canvas.removeFocusListener(this);
                current = null;
                threadLock.release();
            }
            Logger.debug("NativeThread", "native thread destroyed");
        }
    }

    /**
     * Only records the size; the loop rebuilds buffers at the start of the next frame, so several
     * resizes between frames collapse into the last one.
     */
    private void resize(int width, int height)
    {
        synchronized (this)
        {
            pendingWidth = width;
            pendingHeight = height;
            resizePending = true;
        }
    }

    /**
     * Returns at once; the loop exits after finishing its current frame.
     */
    public final void requestStop()
    {
        synchronized (this)
        {
            stopRequested = true;
            this.notify();
        }
    }

    /**
     * Waits up to 10 seconds for the loop to exit, then interrupts the thread if it is still
     * alive; if the caller is interrupted while waiting, its interrupt status is restored and no
     * interrupt is sent.
     */
    public final void stop(int arg)
    {
        synchronized (this)
        {
            stopRequested = true;
            this.notify();
        }
        try
        {
            join(10000);
            if (!isAlive())
            {
                return;
            }
            interrupt();
        }
        catch (InterruptedException ex)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Callable from any thread; the task runs on the game thread at the start of the next frame,
     * after those already queued.
     */
    public final void post(Runnable task)
    {
        synchronized (this)
        {
            pendingTasks.add(task);
        }
    }

    /**
     * Returns the oldest task, or null when the queue is empty, which ends the drain loop in run.
     */
    private Runnable pollRunnable()
    {
        synchronized (this)
        {
            if (pendingTasks.size() > 0)
            {
                return (Runnable) pendingTasks.remove(0);
            }

            return null;
        }
    }

    /**
     * Called by the queued tasks on the game thread; the result is always true.
     */
    public final boolean handleMouseEvent(int type, int x, int y, int button, int modifiers)
    {
        callback.pointerEvent(type, x, y, button, modifiers);
        return true;
    }

    public final boolean handleKeyEvent(int type, int keyCode, int keyChar, int modifiers)
    {
        callback.keyEvent(type, keyCode, keyChar, modifiers);
        return true;
    }

    //
    //------------------ Events handlers ----------------------
    //
    public final void componentResized(ComponentEvent e)
    {
        // Takes the canvas's own size rather than the event's, then leaves it for the loop to
        // apply.
        resize(canvas.getWidth(), canvas.getHeight());
    }

    public final void componentMoved(ComponentEvent e)
    {
    }

    public final void componentShown(ComponentEvent e)
    {
    }

    public final void componentHidden(ComponentEvent e)
    {
    }

    /**
     * Maps extended AWT modifier bits to flags OR-ed together, Alt 0x02, Ctrl 0x04, Shift 0x08, so
     * Ctrl+Shift gives 0x0C; with none held the result is 0x01 rather than 0, and other modifiers
     * such as Meta are ignored.
     */
    static int convertModifiers(int modifiers)
    {
        int uiModifiers = 0x00;
        if ((modifiers & KeyEvent.ALT_DOWN_MASK) == KeyEvent.ALT_DOWN_MASK)
        {
            uiModifiers |= 0x02;
        }

        if ((modifiers & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK)
        {
            uiModifiers |= 0x04;
        }

        if ((modifiers & KeyEvent.SHIFT_DOWN_MASK) == KeyEvent.SHIFT_DOWN_MASK)
        {
            uiModifiers |= 0x08;
        }

        if (uiModifiers == 0)
        {
            uiModifiers = 0x01;
        }

        return uiModifiers;
    }

    /**
     * Marks the mouse as changed so HoverTask ends any hover, then posts a drag only while a press
     * is outstanding.
     */
    public final void mouseDragged(MouseEvent e)
    {
        synchronized (this)
        {
            lastMouseEvent = e;
            mouseChanged = true;
        }

        if (buttonDown)
        {
            int button = 1;
            // Right button or popup trigger is checked first, then left, then middle; anything
            // else stays 1.
            if (SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger())
            {
                button = 3;
            }
            else if (SwingUtilities.isLeftMouseButton(e))
            {
                button = 1;
            }
            else if (SwingUtilities.isMiddleMouseButton(e))
            {
                button = 2;
            }

            post(new DragTask(this, e, button));
        }
    }

    /**
     * Does not set mouseChanged, so plain movement ends a hover only past HoverTask's 10 pixel
     * threshold, while the new timestamp restarts the one second idle wait.
     */
    public final void mouseMoved(MouseEvent e)
    {
        synchronized (this)
        {
            lastMouseEvent = e;
        }
    }

    /**
     * Arrows, Escape, Alt, Control, Shift and Enter map to fixed codes; every other key passes
     * through its AWT key code unchanged.
     */
    private static int toNativeKey(KeyEvent e)
    {
        int nativeKey;
        switch (e.getKeyCode())
        {
            case KeyEvent.VK_UP:
                nativeKey = 260;
                break;
            case KeyEvent.VK_DOWN:
                nativeKey = 261;
                break;
            case KeyEvent.VK_LEFT:
                nativeKey = 262;
                break;
            case KeyEvent.VK_RIGHT:
                nativeKey = 263;
                break;
            case KeyEvent.VK_ESCAPE:
                nativeKey = 256;
                break;
            case KeyEvent.VK_ALT:
                nativeKey = 274;
                break;
            case KeyEvent.VK_CONTROL:
                nativeKey = 273;
                break;
            case KeyEvent.VK_SHIFT:
                nativeKey = 272;
                break;
            case KeyEvent.VK_ENTER:
                nativeKey = 13;
                break;
            default:
                nativeKey = e.getKeyCode();
                break;
        }
        return nativeKey;
    }

    /**
     * Typed events are not forwarded; press and release tasks carry the key character instead.
     */
    public final void keyTyped(KeyEvent e)
    {
    }

    public final void keyPressed(KeyEvent e)
    {
        int nativeKey = toNativeKey(e);

        // Keyed on the raw AWT code, not the mapped one: the first press posts a press task and
        // records the key, and later presses while it is held post repeat tasks.
        if (!pressedKeys.contains(new Integer(e.getKeyCode())))
        {
            post(new KeyPressTask(this, nativeKey, e));
            pressedKeys.add(new Integer(e.getKeyCode()));
        }
        else
        {
            post(new KeyRepeatTask(this, nativeKey, e));
        }
    }

    public final void keyReleased(KeyEvent e)
    {
        // Removing the code lets the next press of this key count as a new press.
        pressedKeys.remove(new Integer(e.getKeyCode()));

        int nativeKey = toNativeKey(e);
        post(new KeyReleaseTask(this, nativeKey, e));
    }

    public final void mouseClicked(MouseEvent e)
    {
    }

    public final void mousePressed(MouseEvent e)
    {
        synchronized (this)
        {
            lastMouseEvent = e;
            mouseChanged = true;
        }

        // request keyboard focus on Linux
        if (Platform.isLinux && canvas != null)
        {
            // The key listener is on the canvas, so without focus it would get no key events.
            if (!canvas.hasFocus())
            {
                canvas.requestFocus();
            }
        }

        // Buttons are checked left, middle, right, defaulting to 1; setting buttonDown lets
        // mouseDragged post drag tasks.
        buttonDown = true;
        int button = 1;
        if (SwingUtilities.isLeftMouseButton(e))
        {
            button = 1;
        }
        else if (SwingUtilities.isMiddleMouseButton(e))
        {
            button = 2;
        }
        else if (SwingUtilities.isRightMouseButton(e))
        {
            button = 3;
        }
        post(new MousePressTask(this, e, button));
    }

    public final void mouseReleased(MouseEvent e)
    {
        synchronized (this)
        {
            lastMouseEvent = e;
            mouseChanged = true;
        }

        // Cleared even if another button is still held, which stops drag tasks until the next
        // press.
        buttonDown = false;
        int button = 1;
        if (SwingUtilities.isLeftMouseButton(e))
        {
            button = 1;
        }
        else if (SwingUtilities.isMiddleMouseButton(e))
        {
            button = 2;
        }
        else if (SwingUtilities.isRightMouseButton(e))
        {
            button = 3;
        }

        post(new MouseReleaseTask(this, e, button));
    }

    public final void mouseEntered(MouseEvent e)
    {
    }

    public final void mouseExited(MouseEvent e)
    {
        // Setting mouseChanged makes the next HoverTask run end any active hover.
        synchronized (this)
        {
            lastMouseEvent = e;
            mouseChanged = true;
        }
    }

    public final void mouseWheelMoved(MouseWheelEvent e)
    {
        int scrollType = e.getScrollType();
        // Block scrolls use a fixed 5 units; unit scrolls use the event's own unit count.
        int units = 5;
        if (scrollType == MouseWheelEvent.WHEEL_UNIT_SCROLL)
        {
            units = e.getUnitsToScroll();
        }

        // fix scrolling direction
        if (e.getWheelRotation() < 0 && units > 0)
        {
            // Makes the sign follow the rotation: rotation -1 with a block scroll turns 5 into -5.
            units = -units;
        }

        post(new WheelEventTask(this, e, units));
    }

    public final void focusGained(FocusEvent e)
    {
        try
        {
            // Focus sets thread priority, normal with focus and 3 without; a SecurityException
            // leaves the priority unchanged.
            setPriority(Thread.NORM_PRIORITY);
        }
        catch (SecurityException ex)
        {
        }
    }

    public final void focusLost(FocusEvent e)
    {
        try
        {
            setPriority(3);
        }
        catch (SecurityException ex)
        {
        }
    }
}
