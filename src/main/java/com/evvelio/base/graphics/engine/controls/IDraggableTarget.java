/*
 * Declares a mouse-driven target that can be selected and dragged, is placed in an image layer
 * list through a linked-list node handle, and offers disposal and containment checks.
 */
package com.evvelio.base.graphics.engine.controls;

import com.evvelio.base.graphics.controls.IMouseHandler;
import com.evvelio.base.sharp.LinkedListNode;

public interface IDraggableTarget extends IMouseHandler
{
	public void setSelected(boolean selected);
	public boolean supportDrag();
	public BaseEngineSpriteObject getSpriteObject();

	public EntityContainer<BaseEngineSpriteObject> getSpriteHolder();
	public LinkedListNode<BaseEntity<BaseEngineSpriteObject>> getImageLayerHandle();

	public void setImageLayerHandle(LinkedListNode<BaseEntity<BaseEngineSpriteObject>> imageLayerHandle);
	public void removeImageLayerHandle();

	public boolean canEnter();
	public boolean isDisposed();
	public void dispose();
	public boolean contains(IDraggableTarget that);
	/**
	 * True when both sprite objects' layer nodes share a parent; each target needs a sprite object
	 * that has a handle.
	 */
	public static boolean isSameViewGroupParent(IDraggableTarget first,IDraggableTarget second)
	{
		if(first.getSpriteObject().getImageLayerHandle().getParent()==second.getSpriteObject().getImageLayerHandle().getParent())
		return true;
		else return false;
	}

	public void mouseHover(boolean isOn, int x, int y);

}
