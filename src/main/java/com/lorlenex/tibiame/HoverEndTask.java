/*
 * Posted by HoverTask to report on the game thread that hovering ended at this event's position:
 * pointer type 5, no button, y measured from the canvas bottom.
 */
package com.lorlenex.tibiame;

import java.awt.event.MouseEvent;

final class HoverEndTask implements Runnable
{
   private HoverTask task;
   private final MouseEvent event;

   HoverEndTask(HoverTask task, MouseEvent event)
   {
      this.task = task;
      this.event = event;
   }

   public final void run()
   {
      task.owner.handleMouseEvent(5,
                                  event.getX(),
                                  task.owner.canvas.getHeight() - event.getY(),
                                  0,
                                  NativeGameThread.convertModifiers(event.getModifiersEx()));
   }
}
