package com.evvelio.base.graphics.controls;

import com.evvelio.base.graphics.CanvasComposite;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

/**
 * The composite that hosts one canvas widget: the widget's block follows the
 * composite's client area, and SWT layouts ask the widget for its size.
 */
public class BaseCanvasWidgetComposite extends CanvasComposite {

	public BaseCanvasWidget baseCanvasWidget;

	public BaseCanvasWidgetComposite(Class<? extends BaseCanvasWidget> clazz, Composite parent, int style) {
		super(parent, style);
		try {
			baseCanvasWidget = clazz.getConstructor(CanvasComposite.class, int.class).newInstance(this, style);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(clazz.getName(), e);
		}
		SizeChanged.addDelegate((s, e) -> {
			Point size = e.get_1();
			baseCanvasWidget.compositeBlock.rect.set(new Rectangle(0, 0, size.x, size.y));
			invalidate();
		});
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		if (baseCanvasWidget != null && baseCanvasWidget.ComputeSizeDelegate != null)
			return baseCanvasWidget.ComputeSizeDelegate.Invoke(wHint, hHint, changed);
		return super.computeSize(wHint, hHint, changed);
	}
}
