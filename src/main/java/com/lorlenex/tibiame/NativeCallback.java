/*
 * Declares the calls into the game code: setup with a data path, rendering and a render test with
 * buffer and applet sizes, teardown, configuration changes, and pointer and key input answered
 * with a boolean.
 */
package com.lorlenex.tibiame;

public interface NativeCallback
{
    public void renderTest( Object buffer, int bufferWidth, int bufferHeight, int appletWidth, int appletHeight );

    public void init( String dataPath );

    public void render();

    public void destroy();

    public void configurationChanged( int terminalType, int packSize, int dpi, int keyMethod, int touchMethod,
            int deviceOrientation, int screenX, int screenY );

    public boolean pointerEvent( int action, int x, int y, int button, int modifiers );

    public boolean keyEvent( int action, int keyCode, int character, int modifiers );

}
