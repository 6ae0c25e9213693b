/*
 * Declares mouse callbacks for movement, button press or release, and double-click at x,y, each
 * returning a boolean; CMouseEventArgs carries a Point payload and a mutable handled flag.
 */
package com.evvelio.base.graphics.controls;

import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;

import org.eclipse.swt.graphics.Point;

public interface IMouseHandler {
	

	boolean mouseMoved(boolean mousedown, int x, int y);
	boolean mouseAction(boolean down,int x, int y);
	boolean mouseDoubleClick(int x,int y);

	public static class CMouseEventArgs extends INotificationEventArgs.INotificationEventArg1<Point>
	{
		public boolean handled;
	}
	
	interface MouseEventHandler extends INotification<CMouseEventArgs>{

		
	}

}
