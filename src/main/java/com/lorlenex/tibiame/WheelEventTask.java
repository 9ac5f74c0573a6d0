/*
 * Delivers a wheel turn as pointer type 3; the signed scroll amount goes in the button slot, and y
 * counts from the canvas bottom, so height 480 and y 100 give 380.
 */
package com.lorlenex.tibiame;

import java.awt.event.MouseWheelEvent;

final class WheelEventTask implements Runnable
{
   private NativeGameThread owner;
   private final MouseWheelEvent event;
   private final int units;

   WheelEventTask(NativeGameThread owner, MouseWheelEvent event, int units)
   {
      this.owner = owner;
      this.event = event;
      this.units = units;
   }

   public final void run()
   {
      owner.handleMouseEvent(3,
                             event.getX(),
                             owner.canvas.getHeight() - event.getY(),
                             units,
                             NativeGameThread.convertModifiers(event.getModifiersEx()));
   }
}
