/*
 * Declares what a scene offers the engine: it paints through an IGraphics canvas, holds sprite
 * entries under an EntityContainer directory, keeps a list of IObjectLayer layers, and answers
 * mouse drags, drops and key events under a view offset and zoom. Scenes can be chained through a
 * parent scene, and a scene runs between start, optionally given a GenericDataSet, and end.
 */
package com.evvelio.base.graphics.engine;

import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.graphics.engine.controls.BaseEngineSpriteObject;
import com.evvelio.base.graphics.engine.controls.BaseEntity;
import com.evvelio.base.graphics.engine.controls.DraggableTarget;
import com.evvelio.base.graphics.engine.controls.EntityContainer;
import com.evvelio.base.graphics.engine.controls.IDraggableTarget;
import com.evvelio.base.sharp.GenericDataSet;
import com.evvelio.base.sharp.LinkedList;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Point;

public interface IBaseEngineScene {
	boolean isEnteredByUser();

	void setEnteredByUser(boolean enteredByUser);

	public abstract IDraggableTarget getSelection();

	public abstract boolean isWorldDraggable();

	public boolean isWorldResizable();

	/**
	 * Takes the mouse position plus how far it moved, as separate x and y deltas.
	 */
	public abstract boolean handleWorldDrag(Point mousePosition, int xDelta, int yDelta);

	public abstract void setCanvas(IGraphics canvas);

	public abstract IGraphics getCanvas();

	/**
	 * Generic in the sprite subtype, so a container typed to any BaseEngineSpriteObject subclass
	 * can be passed without a cast.
	 */
	public abstract <T extends BaseEngineSpriteObject> void enterItem(EntityContainer<T> sprite);

	public abstract void setSelection(IDraggableTarget target);

	public abstract String getName();

	public abstract IBaseEngineScene getParentScene();

	public abstract void setParentScene(IBaseEngineScene parent);

	public abstract EntityContainer<BaseEngineSpriteObject> getDirectory();

	public abstract void paintBody();

	public abstract void setVirtualDirectory(EntityContainer<BaseEngineSpriteObject> vdir);

	public abstract void start();

	public abstract void start(GenericDataSet args);

	public abstract void end();

	/**
	 * The caller picks T, so the returned list is not checked against the entities actually held.
	 */
	@SuppressWarnings("unchecked")
	public abstract <T extends DraggableTarget> LinkedList<BaseEntity<T>> getClickableObjects();

	public abstract Point getOffset();

	public abstract void setOffset(int x, int y);

	public abstract void setOffset(Point pt);

	public abstract double getZoom();

	public abstract void setZoom(double zoom);

	public abstract boolean handleDragOver(IDraggableTarget dropper, int x, int y);

	public abstract boolean handleDrop(IDraggableTarget dropper, int x, int y);

	public abstract void cancelDrag();

	public abstract boolean handleKey(KeyEvent e);

	public abstract int getBottom();

	public abstract Point getConstraintOffset(int xDelta, int yDelta);

	public abstract boolean CanDragItem();

	/**
	 * Takes the offset and zoom as explicit arguments; the one-argument form below leaves them
	 * out.
	 */
	public abstract Point toScaledOffsetPoint(Point p, int xoff, int yoff, double zoom);

	public Point toScaledOffsetPoint(Point p);

	public abstract boolean isEmptyScene();

	public abstract void performSearch();

	public abstract boolean isControlKeyHold();

	public abstract boolean IsSubScene();

	public abstract boolean IsInMouseEventRange(int x, int y);

	/**
	 * Layers handed out by addLayer belong to this list; each IObjectLayer names its scene through
	 * getBelongScene.
	 */
	public abstract LinkedList<IObjectLayer> getLayers();

	public abstract IObjectLayer addLayer();

	public abstract void removeLayer(IObjectLayer layer);

	public abstract long getId();

	/**
	 * A list kept apart from getClickableObjects, paired with the visibility flag below.
	 */
	@SuppressWarnings("unchecked")
	public <T extends DraggableTarget> LinkedList<BaseEntity<T>> getOverlayToolObjects();

	public boolean isOverlayToolVisible();

	public void setOverlayToolVisible(boolean ovivisible);

}
