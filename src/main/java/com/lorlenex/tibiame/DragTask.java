/*
 * Carries a mouse drag from the AWT listener to the game thread, which reports it as pointer event
 * type 2 with the chosen button and y measured from the canvas bottom.
 */
package com.lorlenex.tibiame;

import java.awt.event.MouseEvent;

final class DragTask implements Runnable
{
   private NativeGameThread owner;
   private final MouseEvent event;
   private final int button;

   DragTask(NativeGameThread owner, MouseEvent event, int button)
   {
      this.owner = owner;
      this.event = event;
      this.button = button;
   }

   public final void run()
   {
      owner.handleMouseEvent(2,
                             event.getX(),
                             owner.canvas.getHeight() - event.getY(),
                             button,
                             NativeGameThread.convertModifiers(event.getModifiersEx()));
   }
}
