package com.lorlenex.tibiame;

public interface NativeCallback
{
    public void drawSprite( Object sprite, int x, int y, int rop, int alpha );

    public void showMessage( String message );

    public void pause();

    public void resume();

    public void updateViewport( int x, int y, int width, int height, int clipX, int clipY,
            int clipWidth, int clipHeight );

    public boolean handleMouseEvent( int type, int x, int y, int modifiers, int clickCount );

    public boolean hitTest( int type, int x, int y, int regionWidth );

}
