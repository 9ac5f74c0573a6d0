/*
 * Hosts the game in a Swing applet. init registers a single static instance, locks the application
 * directory, prepares resources and libraries, reads integer applet parameters into settings,
 * builds manually positioned controls (hidden text inputs, a game canvas, top and bottom bars) and
 * starts a NativeGameThread with them. Resizes re-pick bar heights by orientation and lay
 * everything out again, key events go to the thread, and applet focus is passed to the active text
 * box or the canvas. cleanUp undoes init, and any failure in init replaces the content with an
 * error message.
 */
package com.lorlenex.tibiame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

/**
 * The applet is its own component and focus listener, registered in init and removed in cleanUp.
 */
public class TibiaMeApplet extends JApplet implements ShutdownListener, TextBoxListener, ComponentListener, FocusListener
{
    public static String defaultFontName = "SansSerif";
    /**
     * The active applet; init sets it and cleanUp clears it, and start, stop and cleanUp do
     * nothing for any other applet, so a second applet in the same JVM fails the already-running
     * check.
     */
    public static TibiaMeApplet instance = null;
    /**
     * Cleared at the start of cleanUp so onShutdown stops posting work; volatile so a write on one
     * thread is seen by a caller on another.
     */
    private volatile boolean running = true;
    /**
     * Holds ViewLayout defaults until init overwrites the fields whose applet parameters are
     * present; refreshLayout reads the bar heights from it.
     */
    ViewLayout settings = new ViewLayout(this);
    String appDataPath = null;
    /**
     * Position and size of the text controls, relative to the area below the top bar; it starts as
     * an empty rectangle at 0,0, so those controls get zero size until setContentBounds is called.
     */
    private Rectangle contentBounds = new Rectangle();
    NativeCallback nativeLibrary = null;
    private SingleInstanceLock instanceLock = null;
    NativeGameThread nativeThread;
    ImagePanel gameCanvas = null;
    private JPanel topBar = null;
    private JPanel bottomBar = null;
    private TextBoxWrapper textBoxWrapper = null;
    private JLabel label = null;
    private JTextField textField = null;
    private JPasswordField passwordField = null;
    private JScrollPane scrollPane = null;
    private JTextArea textArea = null;

    public TibiaMeApplet()
    {
        setRootPane(new AppletRootPane(this));
    }

    /**
     * Only the top bar is toggled; the relayout then moves the canvas and text controls down or up
     * by its height.
     */
    public final void setOverlayVisible( boolean aVisible )
    {
        if (topBar != null)
            topBar.setVisible(aVisible);
        layoutComponents();
    }

    /**
     * Reports false before init has created the bar, including when init failed before that point.
     */
    public final boolean isOverlayVisible()
    {
        if (topBar != null)
            return topBar.isVisible();
        return false;
    }

    /**
     * validate after resizing makes the container lay out again; refreshLayout also passes through
     * here.
     */
    @Override
    public void setSize( int width, int height )
    {
        Logger.debug("TibiaMeApplet", "setSize - size: " + width + "x" + height);
        super.setSize(width, height);
        validate();
    }

    /**
     * Positions every child by hand, since init sets a null layout. Bar heights are read from the
     * bars' current sizes, so refreshLayout must size them first. Example with zero insets, a
     * 480x800 applet, a visible 20-high top bar and a 40-high bottom bar: the top bar gets
     * (0,0,480,20), the bottom bar (0,760,480,40) and the canvas (0,20,480,740).
     */
    private void layoutComponents()
    {
        // prepare calculation
        Insets insets = getInsets();
        int paddingX = insets.left + insets.right;
        int paddingY = insets.top + insets.bottom;
        int w = getWidth() - paddingX;
        int h = getHeight() - paddingY;
        int topH = 0;
        if (topBar != null && topBar.isVisible())
        {
            topH = topBar.getHeight();
            topBar.setBounds(insets.left, insets.top, w, topH);
        }
        int bottomH = 0;
        if (bottomBar != null && bottomBar.isVisible())
        {
            bottomH = bottomBar.getHeight();
            // Anchored to the bottom edge: insets.top plus the inner height minus its own height.
            bottomBar.setBounds(insets.left, insets.top + h - bottomH, w, bottomH);
        }
        if (gameCanvas != null && gameCanvas.isVisible())
        {
            // A hidden top bar leaves topH at 0, so the canvas then starts at the top inset.
            gameCanvas.setBounds(insets.left, insets.top + topH, w, h - (topH + bottomH));
        }
        if (scrollPane != null && scrollPane.isVisible())
        {
            // Text controls all use contentBounds shifted by the insets and the top bar;
            // contentBounds (10,30,200,24) under a 20-high bar gives (10,50,200,24).
            scrollPane.setBounds(insets.left + contentBounds.x, insets.top + topH + contentBounds.y, contentBounds.width, contentBounds.height);
        }
        // The label is positioned whether or not it is visible.
        if (label != null)
        {
            label.setBounds(insets.left + contentBounds.x, insets.top + topH + contentBounds.y, contentBounds.width, contentBounds.height);
        }
        if (textField != null && textField.isVisible())
        {
            textField.setBounds(insets.left + contentBounds.x, insets.top + topH + contentBounds.y, contentBounds.width, contentBounds.height);
        }
        if (passwordField != null && passwordField.isVisible())
        {
            passwordField.setBounds(insets.left + contentBounds.x, insets.top + topH + contentBounds.y, contentBounds.width, contentBounds.height);
        }
    }

    /**
     * Every failure inside the try block, including parsing of applet parameters, ends in the
     * error panel instead of propagating.
     */
    @Override
    public void init()
    {
        // A repeated init on the active applet tears down first, so the instance check below
        // passes for it.
        if (TibiaMeApplet.instance == this)
            cleanUp();
        Logger.debug("TibiaMeApplet", "init");
        // A null layout leaves all positioning to layoutComponents.
        this.setLayout(null); // set manual layout
        try
        {
            // Another applet already registered as active is reported with the already-running
            // message.
            if (TibiaMeApplet.instance != null)
            {
                throw new AlreadyRunningException();
            }
            // Registered before any step that can fail, so a later destroy still runs cleanUp for
            // this applet and releases whatever lock it obtained.
            TibiaMeApplet.instance = this;
            appDataPath = NativeLibraries.getApplicationDirectory();
            Logger.info("TibiaMeApplet", "create application directory");
            // The directory is created before the lock is built from its path and before files are
            // extracted into it.
            File applicationDirectory = new File(appDataPath);
            if (!applicationDirectory.exists())
                applicationDirectory.mkdirs();
            Logger.debug("TibiaMeApplet", "set application path to" + appDataPath);
            instanceLock = new SingleInstanceLock(appDataPath);
            // A refused lock is reported the same way as a second applet in this JVM.
            if (!instanceLock.tryAcquire())
                throw new AlreadyRunningException();
            // extract resource files into the application directory
            NativeLibraries.extractResource(appDataPath, "splashscreen_load_ui.png");
            NativeLibraries.extractResource(appDataPath, "logfilesender.xml");
            NativeLibraries.installLibraries(appDataPath);
            // create library instance
            nativeLibrary = new NativeLibrary();
            Logger.debug("TibiaMeApplet", "TestApplet ctor - size: " + getWidth() + "x" + getHeight());
            TibiaMeApplet.instance = this;
            // read applet parameters
            String terminalType = getParameter("terminalType");
            String packSize = getParameter("packSize");
            String dpi = getParameter("dpi");
            String keyMethod = getParameter("keyMethod");
            String touchMethod = getParameter("touchMethod");
            String deviceOrientation = getParameter("deviceOrientation");
            String screenX = getParameter("screenX");
            String screenY = getParameter("screenY");
            String statusBarHeight = getParameter("statusBarHeight");
            String bottomBarHeight = getParameter("bottomBarHeight");
            String statusBarHeightLandscape = getParameter("statusBarHeightLandscape");
            String bottomBarHeightLandscape = getParameter("bottomBarHeightLandscape");
            // set config; if null then take default
            if (terminalType != null)
                settings.terminalType = Integer.parseInt(terminalType);
            if (packSize != null)
                settings.packSize = Integer.parseInt(packSize);
            if (dpi != null)
                settings.dpi = Integer.parseInt(dpi);
            if (keyMethod != null)
                settings.keyMethod = Integer.parseInt(keyMethod);
            if (touchMethod != null)
                settings.touchMethod = Integer.parseInt(touchMethod);
            if (deviceOrientation != null)
                settings.deviceOrientation = Integer.parseInt(deviceOrientation);
            if (screenX != null)
                settings.screenX = Integer.parseInt(screenX);
            if (screenY != null)
                settings.screenY = Integer.parseInt(screenY);
            if (statusBarHeight != null)
                settings.statusBarHeight = Integer.parseInt(statusBarHeight);
            if (bottomBarHeight != null)
                settings.bottomBarHeight = Integer.parseInt(bottomBarHeight);
            if (statusBarHeightLandscape != null)
                settings.statusBarHeightLandscape = Integer.parseInt(statusBarHeightLandscape);
            if (bottomBarHeightLandscape != null)
                settings.bottomBarHeightLandscape = Integer.parseInt(bottomBarHeightLandscape);
            // initialize controls
            TibiaMeApplet self = this;
            // With traversal keys disabled, Tab and Shift+Tab arrive as key events instead of
            // moving focus; the text inputs, canvas and bars below do the same.
            self.setFocusTraversalKeysEnabled(false);
            self.addComponentListener(self);
            self.addFocusListener(self);
            self.setFocusable(true);
            // One empty 10-pixel border instance is shared by the label and the text inputs.
            Border border = BorderFactory.createEmptyBorder(10, 10, 10, 10);
            // do label
            self.label = new JLabel();
            self.label.setOpaque(false);
            self.label.setBackground(null);
            self.label.setBorder(border);
            self.label.setFocusable(false);
            self.label.setFocusTraversalKeysEnabled(false);
            self.label.setVisible(false);
            self.add(self.label);
            // do single line
            self.textField = new JTextField();
            self.textField.setOpaque(false);
            self.textField.setBackground(null);
            self.textField.setBorder(border);
            self.textField.setVisible(false);
            self.textField.setFocusTraversalKeysEnabled(false);
            self.add(self.textField);
            // do text area
            JTextArea jTextArea = new JTextArea();
            jTextArea.setOpaque(false);
            jTextArea.setBackground(null);
            jTextArea.setBorder(border);
            jTextArea.setLineWrap(true);
            jTextArea.setFocusTraversalKeysEnabled(false);
            jTextArea.setVisible(false);
            // do password field
            self.passwordField = new JPasswordField();
            self.passwordField.setOpaque(false);
            self.passwordField.setBackground(null);
            self.passwordField.setBorder(border);
            self.passwordField.setFocusTraversalKeysEnabled(false);
            self.passwordField.setVisible(false);
            self.add(self.passwordField);
            // do scrolled text area
            self.scrollPane = new JScrollPane(jTextArea);
            self.scrollPane.setOpaque(false);
            self.scrollPane.setBackground(null);
            self.scrollPane.setBorder(null);
            // The viewport is made non-opaque as well, so its background does not cover the
            // transparent text area.
            self.scrollPane.getViewport().setOpaque(false);
            self.scrollPane.setVisible(false);
            self.add(self.scrollPane);
            // initialize controller
            self.textBoxWrapper
                    = new TextBoxWrapper(self, self.scrollPane, self.textField, jTextArea, self.passwordField, self.label);
            // setup canvas
            self.gameCanvas = new ImagePanel();
            // Focusable so focusCanvas and focusGained can move keyboard focus to it.
            self.gameCanvas.setFocusable(true);
            self.gameCanvas.setFocusTraversalKeysEnabled(false);
            self.add(self.gameCanvas);
            // setup top area
            self.topBar = new JPanel();
            // The 20-pixel height is a placeholder; refreshLayout replaces it with the configured
            // bar height for the current orientation.
            self.topBar.setSize(new Dimension(self.getWidth(), 20));
            self.topBar.setBackground(Color.DARK_GRAY);
            // The top bar stays hidden until setOverlayVisible(true), while the bottom bar is
            // visible and takes space in the layout from the start.
            self.topBar.setVisible(false);
            self.topBar.setFocusable(false);
            self.topBar.setFocusTraversalKeysEnabled(false);
            self.add(self.topBar);
            // setup bottom area
            self.bottomBar = new JPanel();
            self.bottomBar.setSize(new Dimension(self.getWidth(), 20));
            self.bottomBar.setBackground(Color.DARK_GRAY);
            self.bottomBar.setVisible(true);
            self.bottomBar.setFocusable(false);
            self.bottomBar.setFocusTraversalKeysEnabled(false);
            self.add(self.bottomBar);
            Logger.debug("TibiaMeApplet", "TestApplet set config terminal type: " + settings.terminalType
                    + " packSize: " + settings.packSize
                    + " dpi: " + settings.dpi
                    + " key: " + settings.keyMethod
                    + " touch: " + settings.touchMethod
                    + " device orientation: " + settings.deviceOrientation);
            Logger.debug("TibiaMeApplet", "create native thread");
            // prepare and start native thread
            nativeThread
                    = new NativeGameThread(nativeLibrary, gameCanvas, "nativeTibiaMeThread", appDataPath, settings.terminalType, settings.packSize,
                            settings.dpi, settings.keyMethod, settings.touchMethod, settings.deviceOrientation,
                            settings.screenX, settings.screenY, this);
            if (nativeThread != null)
            {
                nativeThread.start();
            }
            // Must follow control creation, because refreshLayout uses topBar and bottomBar
            // without null checks.
            refreshLayout();
        }
        catch (Throwable ex)
        {
            // Show error in panel
            this.setLayout(new BorderLayout());
            JTextArea errorArea = new JTextArea();
            errorArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            errorArea.setLineWrap(true);
            errorArea.setBackground(new Color(235, 238, 255, 255));
            errorArea.setEditable(false);
            StringBuffer text = new StringBuffer();
            // Classes are compared exactly, so a subclass of these exceptions falls through to the
            // generic branch.
            if (ex.getClass().equals(AlreadyRunningException.class))
            {
                text.append("Another instance of the game is already running!");
            }
            else if (ex.getClass().equals(UnsupportedPlatformException.class))
            {
                text.append("Your operating system is not supported!");
            }
            else if (ex.getClass().equals(ArchitectureNotSupportedException.class))
            {
                text.append("Architecture not supported! Only 32-bit browser/JVMs supported");
            }
            else
            {
                // An exception without a message shows as Error followed by the word null.
                text.append("Error: " + ex.getMessage());
            }
            errorArea.setText(text.toString());
            this.add(errorArea, BorderLayout.CENTER);
        }
    }

    @Override
    public void start()
    {
        // Lifecycle calls for an applet that is not the active instance are ignored.
        if (TibiaMeApplet.instance != this)
            return;
        Logger.debug("TibiaMeApplet", "start");
    }

    @Override
    public void stop()
    {
        if (TibiaMeApplet.instance != this)
            return;
        Logger.debug("TibiaMeApplet", "stop");
    }

    /**
     * Tears down the active instance in order: the thread is stopped first, the finally block
     * clears instance and releases the lock even if stopping throws, and only then are children
     * and listeners removed; an exception from stop skips that removal and reaches the caller.
     */
    private void cleanUp()
    {
        if (TibiaMeApplet.instance != this)
            return;
        Logger.debug("TibiaMeApplet", "cleanUp");
        // stop the native thread and release the instance lock
        try
        {
            // Set before stopping the thread so onShutdown posts nothing more during teardown.
            running = false;
            if (nativeThread != null)
            {
                nativeThread.stop(10000);
                nativeThread = null;
            }
        }
        finally
        {
            TibiaMeApplet.instance = null;
            if (instanceLock != null)
            {
                instanceLock.release();
                instanceLock = null;
            }
        }
        // remove components
        if (topBar != null)
            this.remove(topBar);
        if (bottomBar != null)
            this.remove(bottomBar);
        if (gameCanvas != null)
            this.remove(gameCanvas);
        if (scrollPane != null)
            this.remove(scrollPane);
        if (passwordField != null)
            this.remove(passwordField);
        if (textField != null)
            this.remove(textField);
        if (label != null)
            this.remove(label);
        // Removing the listeners keeps later resize and focus events from relaying out or moving
        // focus to removed components.
        removeComponentListener(this);
        removeFocusListener(this);
        Logger.debug("TibiaMeApplet", "destroy finished");
    }

    @Override
    public void destroy()
    {
        try
        {
            // Any failure from cleanUp is printed rather than passed on to the applet container.
            cleanUp();
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }

    // /////////////////////////////////////////
    // / Component interface
    // /////////////////////////////////////////

    @Override
    public void componentHidden( ComponentEvent aEvent )
    {
    }

    @Override
    public void componentMoved( ComponentEvent aEvent )
    {

    }

    @Override
    public void componentShown( ComponentEvent aEvent )
    {
    }

    @Override
    public void componentResized( ComponentEvent aEvent )
    {
        // Each resize re-applies orientation-dependent bar heights and lays out again.
        refreshLayout();
    }

    /**
     * Width at most height counts as portrait, so a square applet uses statusBarHeight and
     * bottomBarHeight, while an 800x480 applet uses the landscape heights. Bar sizes are set
     * before layoutComponents, which reads them back.
     */
    private void refreshLayout()
    {
        Logger.debug("TibiaMeApplet", "componentResized " + this.getWidth() + "x" + this.getHeight());
        // Re-setting the current size goes through the setSize override, which logs and validates.
        this.setSize(this.getWidth(), this.getHeight());
        if (this.getWidth() <= this.getHeight())
        {
            // portrait
            topBar.setSize(this.getWidth(), settings.statusBarHeight);
            bottomBar.setSize(this.getWidth(), settings.bottomBarHeight);
        }
        else
        {
            // landscape
            topBar.setSize(this.getWidth(), settings.statusBarHeightLandscape);
            bottomBar.setSize(this.getWidth(), settings.bottomBarHeightLandscape);
        }
        layoutComponents();
    }

    // /////////////////////////////////////////
    // / Notification interface
    // /////////////////////////////////////////
    /**
     * Posts a task to the AWT event thread while the applet is running
     */
    @Override
    public final void onShutdown()
    {
        // Once cleanUp has cleared running, no new starter task is posted.
        if (running)
            SwingUtilities.invokeLater(new NativeThreadStarter(this));
    }

    // /////////////////////////////////////////
    // / Component functions
    // /////////////////////////////////////////
    /**
     * Sets the content bounds
     *
     * @param aRectangle new content bounds
     */
    @Override
    public final void setContentBounds( Rectangle aRectangle )
    {
        // The caller's rectangle is stored as is, so later changes to it take effect at the next
        // layout.
        contentBounds = aRectangle;
        layoutComponents();
    }

    /**
     * This method handles key events
     *
     * @param aType type of the event: 0 = keyPressed, 1 = keyTyped, 2 = keyReleased
     * @param aEvent key event
     */
    @Override
    public final void dispatchKey( int aType, KeyEvent aEvent )
    {
        // Does nothing once cleanUp has cleared the thread or if init failed before creating it;
        // type values other than 0, 1 and 2 are ignored.
        if (nativeThread != null)
        {
            switch (aType)
            {
                case 0 -> nativeThread.keyPressed(aEvent);
                case 1 -> nativeThread.keyTyped(aEvent);
                case 2 -> nativeThread.keyReleased(aEvent);
            }
        }
    }

    /**
     * Focuses the game canvas
     */
    @Override
    public final void focusCanvas()
    {
        // No effect when init did not get as far as creating the canvas.
        if (gameCanvas != null)
        {
            gameCanvas.requestFocus();
        }
    }

    /**
     * When the applet itself gains focus, focus is passed to the active text box or else the
     * canvas, so key input reaches a child that handles it.
     */
    @Override
    public void focusGained( FocusEvent aEvent )
    {
        // focus input box or canvas
        if (this.textBoxWrapper != null && this.textBoxWrapper.isActive())
        {
            this.textBoxWrapper.requestActiveFocus();
        }
        else
        {
            if (this.gameCanvas != null)
            {
                this.gameCanvas.requestFocus();
            }
        }
    }

    @Override
    public void focusLost( FocusEvent aEvent )
    {
    }
}
