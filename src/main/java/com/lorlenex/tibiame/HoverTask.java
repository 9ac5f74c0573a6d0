/*
 * Timer task that detects the pointer resting and posts hover start and end tasks to the game
 * thread.
 */
package com.lorlenex.tibiame;

import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

final class HoverTask extends TimerTask
{
   NativeGameThread owner;

   HoverTask(NativeGameThread owner)
   {
      this.owner = owner;
   }

   public final void run()
   {
      MouseEvent event = null;
      boolean changed = false;
      // The change flag is read and cleared under the monitor the listeners use, so each press or
      // drag since the last run is seen once.
      synchronized (owner)
      {
         event = owner.lastMouseEvent;
         changed = owner.mouseChanged;
         owner.mouseChanged = false;
      }
      
      if (event != null)
      {
         // A hover ends on any press, release, drag or exit, or when the newest event lies over 10
         // pixels away on either axis: from (100,100), (108,105) keeps it, (112,100) ends it.
         if (owner.hoverEvent != null &&
            (changed || event != owner.hoverEvent) &&
            (changed || Math.abs(owner.hoverEvent.getX() - event.getX()) > 10 || Math.abs(owner.hoverEvent.getY() - event.getY()) > 10))
         {
            MouseEvent previousEvent = owner.hoverEvent;
            owner.post(new HoverEndTask(this, previousEvent));
            owner.hoverEvent = null;
         }

         // A new hover needs the newest event to be over a second old and to report no left,
         // middle or right button.
         if (owner.hoverEvent == null && ((new Date()).getTime() - event.getWhen() > 1000))
         {
            if (!SwingUtilities.isLeftMouseButton(event) &&
                !SwingUtilities.isMiddleMouseButton(event) &&
                !SwingUtilities.isRightMouseButton(event))
            {
               owner.post(new HoverStartTask(this, event));
               owner.hoverEvent = event;
            }
         }
      }
   }
}
