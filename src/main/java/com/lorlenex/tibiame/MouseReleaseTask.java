/*
 * Delivers a button release to the game thread as pointer type 1 with button 1 to 3; y is flipped
 * to count from the bottom, so height 480 and y 100 give 380.
 */
package com.lorlenex.tibiame;

import java.awt.event.MouseEvent;

final class MouseReleaseTask implements Runnable
{
   private NativeGameThread owner;
   private final MouseEvent event;
   private final int button;

   MouseReleaseTask(NativeGameThread owner, MouseEvent event, int button)
   {
      this.owner = owner;
      this.event = event;
      this.button = button;
   }

   public final void run()
   {
      owner.handleMouseEvent(1,
                             event.getX(),
                             owner.canvas.getHeight() - event.getY(),
                             button,
                             NativeGameThread.convertModifiers(event.getModifiersEx()));
   }
}
