/*
 * A draggable handle whose hit test is its own rect; a null rect never counts as a hit.
 */
package com.evvelio.base.graphics.engine.controls;

import org.eclipse.swt.graphics.Rectangle;

public class SizerClazz extends DraggableTarget
{
	public Rectangle rect;
	public SizerClazz() {}

	@Override
	public boolean isHit(int x,int y)
	{
		if(rect==null)return false;
		if(rect.contains(x,y))
		{
			return true;
		}
		return false;
	}
}
