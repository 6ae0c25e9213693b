/*
 * Canvas widget that renders a single LabelShape. Text, font, colors, alignment and background
 * image are passed to the shape, and every change to the widget's rect is copied onto it. With
 * auto-sizing on, setText resizes the width to the measured text. Drawing dims the image while
 * disabled unless an image provider chooses an image from the enabled flag, and any overlay is
 * painted after the label.
 */
package com.evvelio.base.graphics.controls;

import com.evvelio.base.graphics.CanvasComposite;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.graphics.shapes.LabelShape;
import com.evvelio.base.sharp.Delegates;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class LabelWidget  extends BaseCanvasWidget
{
	

	/**
	 * A null color clears the back color's hasValue flag instead of storing a value.
	 */
	public void setBackColor(Integer val)
	{
		if(val==null)
			label.BackColor.hasValue = false;
		else
			label.BackColor.set(val);
	}
	
	
	/**
	 * Runs only when auto-sizing is on and the parent exists and is not disposed; the measured
	 * text width goes into the GridData width hint and the label width, and the label keeps its
	 * current height.
	 */
	private void autoSize()
	{
		if(autoSized==false)
			return;
		if(parentComposite==null||parentComposite.isDisposed()){ return;}
		Point x = parentComposite.measureText(getText(),this.getFont());
		GridData gd = this.getLayoutData();
		if(gd!=null&&x!=null)
		{
			gd.widthHint = x.x;
			label.setSize(x.x,label.rect.get().height);
		}	
	}
	boolean autoSized = false;
	
	public void setAutoSized(boolean value)
	{
		autoSized = value;
		autoSize();
	}
	public void setHAlign(int value)
	{
		if(this.label!=null)
		{
			this.label.hAlign = value;
		}
	}
	
	public Integer getForeColor() {
		return label.ForeColor.get();
	}
	public void setForeColor(Integer color) {
		label.ForeColor.set(color);
	}

	LabelShape label;
	
	/**
	 * When set, every draw replaces the background image with the provider's result for the
	 * current enabled flag, and the alpha setting below is skipped.
	 */
	public Delegates.Func1< Boolean, Image> EnableImageProvider	;
	private void init()
	{
		label = new LabelShape("");
		label.imageStretch = false;
		// Keeps the label bounds equal to the widget bounds whenever the widget's rect changes.
		rect.onValueChanged.addDelegate((sender,e)->
		{
			label.rect.set(e.getValue());
		});
		label.vCenter = true;
	}
	public static Composite newComposite(Composite parent,int style)
	{
		return BaseCanvasWidget.newComposite(LabelWidget.class,parent, style);
	}	
	public LabelWidget() 
	{
		init();
	}

	public LabelWidget(CanvasComposite parent, int style) 
	{
		super(parent, style);
		init();
	}

	public void setFont(Font font) {
		label.Font = font;
	}
	public Font getFont() {
		return label.Font;
	}
	public void setBackgroundImage(Image image) {
		boolean doInvalidate = false;
		// The background image is invalidated only when a different image reference is passed.
		if(label.BackgroundImage!=image)
			doInvalidate = true;
		label.BackgroundImage = image;
		if(doInvalidate)
			label.invalidateBackgroundImage();
		
	}

	public void setLayoutData(GridData gdBtnCDUpper) 
	{
		
		super.setLayoutData(gdBtnCDUpper);
		
		this.resize();
	}
	public void setText(String text) 
	{
		label.Text.set(text);
		autoSize();
	}

	public String getText() 
	{
		return label.Text.get();
	}
	
	@Override
	public void draw(IGraphics gc) {

		if (visible == false)
			return;

		if(this.EnableImageProvider!=null)
			this.setBackgroundImage(EnableImageProvider.Invoke(this.enabled));
		else
		{
			if(enabled==false)
				label.imageAlpha = 64;
			else
				label.imageAlpha = 255;
			
		}
		label.draw(gc);
	
		if (compositeBlock.overlay != null) {
			if(compositeBlock.overlay.get()!=null)
			{
				compositeBlock.overlay.get().draw(gc);
			}
		}
	}

	@Override
	public boolean isHit(int x, int y)
	{
		return label.isHit(x, y);
	}
	
}
