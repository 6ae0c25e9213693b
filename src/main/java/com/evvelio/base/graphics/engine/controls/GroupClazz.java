/*
 * A rectangle shape that groups sprite objects by their Id and hands its mouse handling and its
 * Parent and mouse-position properties to an embedded DraggableTarget. When the group's own
 * rectangle changes, a listener set up in the constructor shifts each child by the same x/y delta
 * and then stores the new bounds as the baseline for the next change. A map of per-shape rectangle
 * listeners lets callers detach one of them or all of them. Layer-handle calls go through the
 * group's sprite object to its container, and add/remove raise OnChildrenAdded/OnChildrenRemoved.
 */
package com.evvelio.base.graphics.engine.controls;

import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.INotification;
import com.evvelio.base.events.INotificationEventArgs;
import com.evvelio.base.events.ValueChangedEventArgs;
import com.evvelio.base.graphics.engine.BaseEngineUtil;
import com.evvelio.base.graphics.shapes.RectangleShape;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Dictionary;
import com.evvelio.base.sharp.LinkedListNode;
import com.evvelio.base.sharp.Property;

import java.util.Vector;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

public class GroupClazz extends RectangleShape implements IDraggableTarget
{
	public EventDelegate<INotification<INotificationEventArgs.INotificationEventArg1<BaseEngineSpriteObject>>> OnChildrenAdded=new EventDelegate<>();
	public EventDelegate<INotification<INotificationEventArgs.INotificationEventArg1<BaseEngineSpriteObject>>> OnChildrenRemoved=new EventDelegate<>();
	public boolean isFolder=false;

	/**
	 * Holds the state that Parent, mouseDownPosition and mouseDownOffset read and write, and
	 * receives the group's mouse events.
	 */
	DraggableTarget draggableTarget=new DraggableTarget();
	

	@Override
	public boolean canEnter()
	{
		return false;
	}
	
	/**
	 * Maps each hooked shape to the listener registered on its rect, so unhooking can remove that
	 * same delegate instance.
	 */
	Dictionary<RectangleShape,INotification<ValueChangedEventArgs<Rectangle>>> hooks=new Dictionary<>();
	
	/**
	 * Wraps action in a listener that passes on only the new rectangle from the change args,
	 * records it in hooks, then registers it on the shape's rect.
	 */
	public void hookRectangleShapeValueChange(RectangleShape shape,final Delegates.Action1<Rectangle> action)
	{
		INotification<ValueChangedEventArgs<Rectangle>> notify=new INotification<ValueChangedEventArgs<Rectangle>>()
		{
			@Override
			public void perform(Object from, ValueChangedEventArgs<Rectangle> args)
			{
				action.Invoke(args.getValue());
			}
		};
		hooks.set(shape,notify);
		shape.rect.onValueChanged.addDelegate(notify);
	}
		
	public void unhookRectangleShapeValueChange(RectangleShape shape)
	{
		// A shape that was never hooked is ignored, so unhooking twice does nothing.
		if(!hooks.ContainsKey(shape))return;
		INotification<ValueChangedEventArgs<Rectangle>> notify=hooks.get(shape);
		shape.rect.onValueChanged.removeDelegate(notify);
		hooks.Remove(shape);
	}
	
	public void unhookAllShapeChange()
	{
		// Each listener is detached before the map is cleared, because the map entries are what
		// removeDelegate needs.
		Vector<RectangleShape> shapes=hooks.Keys();
		for(RectangleShape shape:shapes)
		{
			INotification<ValueChangedEventArgs<Rectangle>> notify=hooks.get(shape);
			shape.rect.onValueChanged.removeDelegate(notify);
		}
		hooks.Clear();
	}

	/**
	 * getSpriteObject returns this value, so whatever is set here becomes the group's sprite
	 * object.
	 */
	public Property<BaseEngineSpriteObject> Parent=new Property<BaseEngineSpriteObject>()
	{
		@Override
		public BaseEngineSpriteObject get()
		{
			return draggableTarget.attribute.get();
		}

		@Override
		public void set(BaseEngineSpriteObject value)
		{
			draggableTarget.attribute.set(value);
		}
	};
	public Property<Point> mouseDownPosition=new Property<Point>()
	{
		@Override
		public Point get()
		{
			return draggableTarget.mouseDownPosition.get();
		}

		@Override
		public void set(Point value)
		{
			draggableTarget.mouseDownPosition.set(value);
		}
	};

	public Property<Point> mouseDownOffset=new Property<Point>()
	{
		@Override
		public Point get()
		{
			return draggableTarget.mouseDownOffset.get();
		}

		@Override
		public void set(Point value)
		{
			draggableTarget.mouseDownOffset.set(value);
		}
	};

	/**
	 * Last known group bounds, which serve as the baseline for child offsets.
	 */
	Rectangle origRect;

	public GroupClazz(Rectangle wraprect)
	{
		super(wraprect);
		this.origRect=BaseEngineUtil.clone(wraprect);
		// Moving the group moves every child by the same offset
		rect.onValueChanged.addDelegate((s,e)->{
			final Rectangle shapeRect=(Rectangle)rect.get();
			// Example: origRect.x=100 and new x=130 give dx=-30, so a child at x=40 moves to
			// 40-(-30)=70, shifting by +30 like the group.
			int dx=origRect.x-shapeRect.x;
			int dy=origRect.y-shapeRect.y;
			for(BaseEngineSpriteObject attr:namedChildren.Values())
			{
				// A child with no shape, or whose rect has no value, is skipped and keeps its
				// position.
				if(attr.shape==null)continue;
				if(!attr.shape.rect.hasValue)
					continue;
				Rectangle rectChild=BaseEngineUtil.clone(attr.shape.rect.get());
				rectChild.x-=dx;
				rectChild.y-=dy;
				attr.shape.rect.set(rectChild);
				
				attr.notifyRectChanged();
			}
			// The baseline is updated only after the children move, so each change is measured
			// from the previous bounds; a width or height change alone moves no child.
			origRect.x=shapeRect.x;
			origRect.y=shapeRect.y;
			origRect.width=shapeRect.width;
			origRect.height=shapeRect.height;
		});
	}

	/**
	 * Children keyed by Id; getChildren and Count both read from this map.
	 */
	public Dictionary<String,BaseEngineSpriteObject> namedChildren=new Dictionary<>();
	public Vector<BaseEngineSpriteObject> getChildren()
	{
		return namedChildren.Values();
	}

	/**
	 * Returns silently when the child has no parent container, is the group's own sprite object,
	 * or has this group as its shape; otherwise it stores the child, links it back and raises
	 * OnChildrenAdded.
	 */
	public void add(BaseEngineSpriteObject d)
	{
		if(d.parent==null)return;
		String name=d.Id;
		if(d==getSpriteObject())return;
		if(d.shape==this)return;
		namedChildren.set(name,d);
		d.parentGroup=this;
		OnChildrenAdded.invoke(this,d);
	}

	@Override
	public boolean mouseMoved(boolean on,int x,int y)
	{
		return draggableTarget.mouseMoved(on, x,y);
	}

	@Override
	public boolean mouseAction(boolean isDown, int x, int y)
	{
		return draggableTarget.mouseAction(isDown, x, y);
	}

	/**
	 * Does not check membership: parentGroup is cleared and OnChildrenRemoved is raised even when
	 * the Id was not present.
	 */
	public void remove(BaseEngineSpriteObject d)
	{
		String name=d.Id;
		namedChildren.Remove(name);
		d.parentGroup=null;
		OnChildrenRemoved.invoke(this,d);
	}

	public Property<Integer> Count=new Property<Integer>()
	{
		@Override
		public Integer get()
		{
			return namedChildren.Count.get();
		}
	};
	
	@Override
	public BaseEngineSpriteObject getSpriteObject()
	{
		return Parent.get();
	}

	/**
	 * Null when no Parent is set; the layer-handle methods below then return null or do nothing.
	 */
	@Override
	public EntityContainer<BaseEngineSpriteObject> getSpriteHolder()
	{
		BaseEngineSpriteObject attr=getSpriteObject();
		if(attr==null)return null;
		return attr.parent;
	}
	@Override
	public LinkedListNode<BaseEntity<BaseEngineSpriteObject>> getImageLayerHandle()
	{
		EntityContainer<BaseEngineSpriteObject> dir=getSpriteHolder();
		if(dir==null)return null;
		return dir.getImageLayerHandle();
	}

	@Override
	public void setImageLayerHandle(LinkedListNode<BaseEntity<BaseEngineSpriteObject>> node)
	{
		EntityContainer<BaseEngineSpriteObject> dir=getSpriteHolder();
		if(dir==null)return;
		dir.setImageLayerHandle(node);
	}

	@Override
	public void removeImageLayerHandle()
	{
		// Unlinks the node from its list and then clears the holder's handle, so the handle does
		// not point at a detached node.
		LinkedListNode<BaseEntity<BaseEngineSpriteObject>> parentSequenceIndex=getImageLayerHandle();
		if(parentSequenceIndex!=null)
		{
			parentSequenceIndex.Remove();
			setImageLayerHandle(null);
		}
	}

	/**
	 * The group cannot be selected, double-clicked, dragged or disposed, and contains only itself.
	 */
	@Override
	public void setSelected(boolean selected) {}
	@Override
	public boolean mouseDoubleClick(int x,int y){return false;}
	@Override
	public boolean supportDrag(){return false;}
	@Override
	public boolean isDisposed(){return false;}
	@Override
	public void dispose(){}
	@Override
	public boolean contains(IDraggableTarget that)
	{
		if(that==this)return true;
		return false;
	}
	@Override
	public void mouseHover(boolean isOn, int x, int y)
	{
	}
}
