/*
 * Builds three resize handles for one target sprite, changing its width, its height, or both, from
 * the pointer's offset to where the mouse went down. On each mouse action a handle records the
 * target's current rectangle; while dragging it adds the offset to that record and sets the
 * target's rect, with width and height clamped to at least 5. Selecting any handle selects the
 * target, and setting the resizer's attribute passes the value to all three handles.
 */
package com.evvelio.base.graphics.engine.controls;

import com.evvelio.base.graphics.engine.BaseEngineUtil;
import com.evvelio.base.sharp.OverrideInitializer;
import com.evvelio.base.sharp.Property;

import org.eclipse.swt.graphics.Rectangle;

public class ResizerClazz extends DraggableTarget
{
	public BaseEngineSpriteObject Target;
	ResizerClazz me;
	public ResizerClazz(final BaseEngineSpriteObject Target)
	{
		this.Target=Target;
		me=this;
	}

	@Override
	public void setSelected(boolean selected)
	{
		this.Target.setSelected(selected);
	}

	/**
	 * Replaces attribute with a property whose setter only forwards the value to the three
	 * handles.
	 */
	OverrideInitializer initializer=new OverrideInitializer(()->
	{
		attribute=new Property<BaseEngineSpriteObject>()
		{
			@Override
			public void set(BaseEngineSpriteObject value)
			{
				WidthAdjuster.attribute.set(value);
				HeightAdjuster.attribute.set(value);
				BothAdjuster.attribute.set(value);
			}
		};
	});

	public SizerClazz WidthAdjuster =new SizerClazz()
	{
		Rectangle origRect;
		@Override
		public void setSelected(boolean selected)
		{
			me.setSelected(selected);
		}

		@Override
		public boolean mouseMoved(boolean on,int x,int y)
		{
			if(!on) return super.mouseMoved(on, x, y);
			// Example: mouse down at x=200, pointer now at 170 and origRect.width=40 give width
			// 10; at x=160 it would be 0, which is clamped to 5.
			final int width=x-(int)mouseDownPosition.get().x;
			Rectangle rect=BaseEngineUtil.clone(origRect);
			rect.width+=width;
			if(rect.width<5)
			rect.width=5;
			Target.shape.rect.set(rect);
			return true;
		}

		@Override
		public boolean mouseAction(boolean isDown, int x, int y)
		{
			boolean ret= super.mouseAction(isDown,x,y);
			// The rectangle is recorded on both press and release and becomes the base that the
			// next drag adds to.
			origRect=BaseEngineUtil.clone(Target.shape.rect.get());
			return ret;
		}



	};
	public SizerClazz HeightAdjuster =new SizerClazz()
	{
		Rectangle origRect;
		@Override
		public void setSelected(boolean selected)
		{
			me.setSelected(selected);
		}

		@Override
		public boolean mouseMoved(boolean on, int x, int y)
		{
			if(!on) return super.mouseMoved(on, x, y);
			final int height=y-(int)mouseDownPosition.get().y;
			Rectangle rect=BaseEngineUtil.clone(origRect);
			rect.height+=height;
			if(rect.height<5)
			rect.height=5;
			Target.shape.rect.set(rect);
			return true;
		}
		@Override
		public boolean mouseAction(boolean isDown, int x, int y)
		{
			boolean ret= super.mouseAction(isDown,x,y);
			origRect=BaseEngineUtil.clone(Target.shape.rect.get());
			return ret;
		}

	};

	public SizerClazz BothAdjuster =new SizerClazz()
	{
		Rectangle origRect;
		@Override
		public void setSelected(boolean selected)
		{
			me.setSelected(selected);
		}

		@Override
		public boolean mouseMoved(boolean on, int x, int y)
		{
			if(!on) return super.mouseMoved(on, x, y);
			// Only this handle checks for a missing shape and returns false; the other two use
			// Target.shape directly.
			if(Target.shape==null) return false;
			final int width=x-(int)mouseDownPosition.get().x;
			final int height=y-(int)mouseDownPosition.get().y;
			Rectangle rect=BaseEngineUtil.clone(origRect);
			rect.width+=width;
			rect.height+=height;
			if(rect.width<5)
			rect.width=5;
			if(rect.height<5)
			rect.height=5;
			Target.shape.rect.set(rect);
			return true;
		}
		@Override
		public boolean mouseAction(boolean isDown, int x, int y)
		{
			if(Target.shape==null) return false;
			boolean ret= super.mouseAction(isDown,x,y);
			origRect=BaseEngineUtil.clone(Target.shape.rect.get());
			return ret;
		}

	};
}
