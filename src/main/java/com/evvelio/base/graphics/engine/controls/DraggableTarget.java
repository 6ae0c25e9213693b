/*
 * A canvas widget that can be selected, can be asked whether something may enter it, and points
 * through attribute to the sprite it stands for. GCScaleMetric keeps a snapshot of a canvas offset
 * and zoom, so sprites can tell when their cached screen rectangle is out of date.
 */
package com.evvelio.base.graphics.engine.controls;

import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.graphics.controls.BaseCanvasWidget;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.LinkedListNode;
import com.evvelio.base.sharp.Property;

import org.eclipse.swt.graphics.Point;

public class DraggableTarget extends BaseCanvasWidget implements IDraggableTarget {

	LinkedListNode<BaseEntity<BaseEngineSpriteObject>> imageLayerHandle;

	public LinkedListNode<BaseEntity<BaseEngineSpriteObject>> getImageLayerHandle() {
		return imageLayerHandle;
	}

	/**
	 * Only stores the node; unlike BaseEntity, it registers no handler for the list being cleared.
	 */
	public void setImageLayerHandle(LinkedListNode<BaseEntity<BaseEngineSpriteObject>> imageLayerHandle) {
		this.imageLayerHandle = imageLayerHandle;
	}

	public void removeImageLayerHandle() {
		LinkedListNode<BaseEntity<BaseEngineSpriteObject>> parentSequenceIndex = getImageLayerHandle();
		if (parentSequenceIndex != null) {
			parentSequenceIndex.Remove();
			setImageLayerHandle(null);
		}
	}

	protected Delegates.Func1<DraggableTarget, Boolean> CanEnterDelegate;

	public void OverrideCanEnterDelegate(Delegates.Func1<DraggableTarget, Boolean> delegate) {
		CanEnterDelegate = delegate;
	}

	@Override
	public void setSelected(boolean selected) {
		Selected.set(selected);
	}

	public Var<Boolean> Selected = new Var<>(false);

	public Property<BaseEngineSpriteObject> attribute = new Property<BaseEngineSpriteObject>();

	@Override
	public boolean supportDrag() {
		return false;
	}

	/**
	 * A delegate set through OverrideCanEnterDelegate decides; without one, every target accepts.
	 */
	@Override
	public boolean canEnter() {
		if (CanEnterDelegate != null)
			return CanEnterDelegate.Invoke(this);
		return true;
	}

	@Override
	public BaseEngineSpriteObject getSpriteObject() {
		return attribute.get();
	}

	/**
	 * Returns the container that holds the sprite, or null when no sprite is attached.
	 */
	@Override
	public EntityContainer<BaseEngineSpriteObject> getSpriteHolder() {
		BaseEngineSpriteObject attr = getSpriteObject();
		if (attr == null)
			return null;
		return attr.parent;
	}

	public void mouseHover(boolean isOn, int x, int y) {

	}

	static public class GCScaleMetric {
		public GCScaleMetric(IGraphics gc) {
			this.offset = gc.getOffset();
			zoom = gc.getZoom();
		}

		/**
		 * Reports true if the offset or zoom differs from the stored snapshot, and records the new
		 * value; zoom is compared exactly, so any change counts.
		 */
		public boolean update(IGraphics gc) {
			Point pt = gc.getOffset();
			double zoom = gc.getZoom();
			boolean updated = false;

			if (offset == null)
				updated = true;
			else {
				if (offset != null && !offset.equals(pt)) {
					offset = pt;
					updated = true;
				}
			}

			if (this.zoom != zoom) {
				this.zoom = zoom;
				updated = true;
			}

			return updated;
		}

		public Point offset;
		double zoom;
	}

	/**
	 * Only the same instance counts.
	 */
	@Override
	public boolean contains(IDraggableTarget that) {
		if (that == this)
			return true;
		return false;
	}

	@Override
	public boolean isDisposed() {
		return false;
	}

	/**
	 * Guards against re-entry while super.dispose runs and is reset afterwards, so a later call
	 * disposes again.
	 */
	volatile boolean disposing = false;

	public void dispose() {
		if (disposing)
			return;
		disposing = true;
			
		
		imageLayerHandle = null;
		CanEnterDelegate = null;
		if (Selected != null) {
			Selected.dispose();
		}
		Selected = null;
		super.dispose();
		disposing=false;
	}

	/**
	 * Releases references when the object is collected, reusing dispose.
	 */
	@Override
	protected void finalize() throws Throwable {
		dispose();
		super.finalize();
	}
}
