/*
 * Two-state MultiStatusWidget: both constructors register false at index 0 with the unchecked
 * image and true at index 1 with the checked image, in that order.
 */
package com.evvelio.base.graphics.controls;

import com.evvelio.base.Resource;
import com.evvelio.base.graphics.CanvasComposite;

import org.eclipse.swt.widgets.Composite;

public class ImageCheckBox extends MultiStatusWidget<Boolean>
{

	public static Composite newComposite(Composite parent,int style)
	{
		return BaseCanvasWidget.newComposite(ImageCheckBox.class,parent, style);
	}	
	public ImageCheckBox(CanvasComposite parentComposite, int style) {
		super(parentComposite, style);

		addStatus(false, Resource.imageUncheck16);
		addStatus(true, Resource.imageCheck16);
	}

	public ImageCheckBox() {
		addStatus(false, Resource.imageUncheck16);
		addStatus(true, Resource.imageCheck16);

	}

	/**
	 * Maps the Boolean straight to index 0 or 1 instead of looking it up in statusMap.
	 */
	@Override
	public void setSelection(Boolean selected) {
		if (!selected)
			super.setSelection(0);
		else
			super.setSelection(1);
	}

}
