/*
 * A draggable sprite that carries a rectangle shape, an optional label, a resizer, and the layer
 * and scene it belongs to. It tests whether its shape falls inside a canvas by caching the shape's
 * scaled rectangle.
 */
package com.evvelio.base.graphics.engine.controls;

import com.evvelio.base.Tracer;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.graphics.engine.IObjectLayer;
import com.evvelio.base.graphics.shapes.LabelShape;
import com.evvelio.base.graphics.shapes.RectangleShape;

import org.eclipse.swt.graphics.Rectangle;

public class BaseEngineSpriteObject extends DraggableTarget {

	public GroupClazz parentGroup;

	public Var<IObjectLayer> BelongLayer = new Var.Builder<IObjectLayer>().unsetOnNull(true).build();

	public Var<Long> BelongSceneId = new Var.Builder<Long>().unsetOnNull(true).build();

	public EntityContainer<BaseEngineSpriteObject> parent;

	public LabelShape label;

	public ResizerClazz Resizer;

	public RectangleShape shape;

	public boolean selectable = true;

	/**
	 * Disabling dims the shape and label to alpha 128 and sets the label colour's top byte to 0x80
	 * while keeping the low 24 bits, so 0xFF112233 becomes 0x80112233; enabling restores 255 and
	 * 0xFF. A null value is stored but changes nothing, and shape must be set before a non-null
	 * value arrives.
	 */
	public Var<Boolean> enabled = new Var<Boolean>(true) {

		@Override
		public void set(Boolean value) {
			this.value = value;
			super.set(value);
			if (value == null)
				return;
			if (!value) {
				shape.imageAlpha = 128;
				if (label != null) {
					label.imageAlpha = 128;
					label.ForeColor.set(0x80000000 | label.ForeColor.get() & 0xFFFFFF);
				}
			} else {
				shape.imageAlpha = 255;
				if (label != null) {
					label.imageAlpha = 255;
					label.ForeColor.set(0xFF000000 | label.ForeColor.get() & 0xFFFFFF);
				}
			}
		}
	};

	GCScaleMetric gcScaleMetrics;
	public Rectangle cachedScaledRect;

	/**
	 * Any exception is logged through Tracer and reported as false.
	 */
	public boolean isShapeIntersectsCanvas(IGraphics gc, Rectangle clientArea) {
		try {
			if (isDisposed() || shape == null)
				return false;
			boolean updated = false;
			if (clientArea == null)
				clientArea = gc.getClientArea();
			if (clientArea == null)
				return false;
			if (gcScaleMetrics == null) {
				gcScaleMetrics = new GCScaleMetric(gc);
				updated = true;
			} else {
				updated = gcScaleMetrics.update(gc);
			}

			Rectangle rectCache = cachedScaledRect;
			// The cached rectangle is rebuilt when the canvas offset or zoom has changed since the
			// last call, or after notifyRectChanged cleared it.
			if (rectCache == null || updated) {
				rectCache = gc.toScaledOffsetRectangle(shape.rect.get());
				cachedScaledRect = rectCache;
			}
			if (rectCache == null)
				return false;
			return clientArea.intersects(rectCache);
		} catch (Exception ee) {
			Tracer.D(ee);
		}
		return false;
	}

	/**
	 * Call after moving or resizing shape.rect, because only a canvas offset or zoom change
	 * refreshes the cache on its own.
	 */
	public void notifyRectChanged() {
		cachedScaledRect = null;
	}

	public RectangleShape ClickableRange;

	public BaseEngineSpriteObject() {

		Resizer = new ResizerClazz(this);
		Resizer.attribute.set(this);

	}
}
