/*
 * Canvas widget that cycles through an ordered list of statuses, each paired with an image, and
 * draws that image followed by a text label. addStatus appends a status and its image at the next
 * index, and setSelection, by index or by value, chooses the image to show. A click on the image
 * moves to the next index from nextStatusMap, or to index plus one, and wraps to 0. An optional
 * check delegate may cancel the change with a warning. Sizes come from measuring the text through
 * the parent composite.
 */
package com.evvelio.base.graphics.controls;

import com.evvelio.base.Resource;
import com.evvelio.base.Tracer;
import com.evvelio.base.Ui;
import com.evvelio.base.Util;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.CanvasComposite;
import com.evvelio.base.graphics.ICanvasComposite;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.graphics.shapes.IClip;
import com.evvelio.base.graphics.shapes.LabelShape;
import com.evvelio.base.graphics.shapes.RectangleShape;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Dictionary;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class MultiStatusWidget<T> extends BaseCanvasWidget {
	
	public static Composite newComposite(Composite parent,int style)
	{
		return BaseCanvasWidget.newComposite(MultiStatusWidget.class,parent, style);
	}	
	
	
	/**
	 * Status image area at x=3, 16 wide and 16 high; draw places the text from x=23.
	 */
	RectangleShape image = new RectangleShape(new Rectangle(3,0, 16, 16));
	int selectedIndex = 0;
    /**
     * statusArray and statusImageArray are index-aligned, and statusMap maps each status value
     * back to its index.
     */
    ArrayList<T> statusArray = new ArrayList<T>();
    ArrayList<Image> statusImageArray = new ArrayList<Image>();
    /**
     * Explicit transitions from one status index to the next; an index not listed advances by one.
     */
    public Dictionary<Integer, Integer> nextStatusMap = new Dictionary<Integer, Integer>();
    public Dictionary<T,Integer> statusMap = new Dictionary<T,Integer>();
    /**
     * Single slot: addCheckDelegate replaces any earlier delegate and clearCheckDelegate sets it
     * to null.
     */
    protected com.evvelio.base.sharp.Delegates.Func3<T, T,ICanvasComposite, String> checkDelegate = null;

    public void addCheckDelegate(com.evvelio.base.sharp.Delegates.Func3<T, T,ICanvasComposite, String> delegate) {
    	checkDelegate = delegate;
    }
    public void clearCheckDelegate() {
        addCheckDelegate(null);
    }
    /**
     * Takes from,to pairs; an odd count returns false and stores nothing. Example:
     * setStatusMap(0,2,2,0) sends index 0 to 2 and index 2 back to 0, while index 1 still goes to
     * 2.
     */
    public boolean setStatusMap(int... ts)
    {
    	if((ts.length)%2 !=0)
    			return false;
    	for(int i=0;i<ts.length;i+=2)
    	{
    		int left = ts[i];
    		int right = ts[i+1];
    		this.nextStatusMap.set(left, right);
    	}
		return true;
    }
    public T getSelection() {
    	if(statusArray!=null&&statusArray.isEmpty()==false)
    		return statusArray.get(selectedIndex);
    	else
    		return null;
    }
    public Integer getSelectedIndex() {
        return selectedIndex;
    }
    public void setImage(Image img)
    {
    	image.BackgroundImage = img;
    	image.invalidateBackgroundImage();
    	redraw();
    }
    public void redraw() {
    	if(this.parentComposite!=null)
    		this.parentComposite.invalidate();
    	
    }
    
    public Image getImage() {
    	return image.BackgroundImage;
	}

	
    /**
     * The index must lie within the added statuses, or ArrayList.get throws.
     */
    public void setSelection(int selected) {
        selectedIndex = selected;
        setImage(statusImageArray.get(selectedIndex));
    }
    /**
     * A value that was never added is ignored, and the selection stays as it was.
     */
    public void setSelection(T selected)  {
        if(statusMap.containsKey(selected))
        {
        	selectedIndex = statusMap.get(selected);
        	setImage(statusImageArray.get(selectedIndex));
        }
        
    }
    String text = "CheckBox";
    
    public void setText(String text)
    {
    	this.text = text;
    	redraw();
    }
    public String getText() 
    {
		return this.text;
    }
    Font font;
    @Override
    public void setFont(Font font)
    {
    	super.setFont(font);
    	this.font = font;
    	redraw();
    }
  	public Point getSize() {
		return GetSizeDelegate.Invoke();
	}
    public Point computeSize(int x,int y,boolean changed)
    {
    	return ComputeSizeDelegate.Invoke(x,y,changed);
    }
  	
  	final Delegates.Action1<Rectangle> resizer = rect->
  	{
  		
  	};
    

    
	public int getStyle() {
		return SWT.CHECK;
	}
	
	public MultiStatusWidget(CanvasComposite parentComposite, int style)
	{
		super(parentComposite,style);

		init();
		
	}
	
	public MultiStatusWidget()
	{
		init();
	}
	

	LabelShape.DrawLabelParam parms = new LabelShape.DrawLabelParam();
	@Override
	public void draw(IGraphics gc) {
		
		if(this.getVisible()==false)
			return;
		gc.setAntialias(true);
		// The caller's clip is saved here and restored at the end, after drawing has been limited
		// to this widget's block.
		Var<IClip> clip = gc.getCurrentClip();
		gc.setClip(this.compositeBlock);
		
		Color rgba = parentComposite.getBackground();
		
		
		gc.fillRectangle(compositeBlock.rect.get(), rgba);
		
		image.draw(gc);
		// Packs the parent background as ARGB; opaque white (alpha, red, green and blue all 255)
		// gives 0xFFFFFFFF.
		parms.bgcolor = (rgba.getAlpha()<<24)|(rgba.getRed()<<16)|(rgba.getGreen()<<8)|rgba.getBlue();
		if(font!=null)
			parms.font		= font;
		else
			parms.font		= parentComposite.getFont();
		parms.color		= 0xff000000;
		LabelShape.drawLabel(gc, text, new Rectangle(23,0,compositeBlock.rect.get().width,compositeBlock.rect.get().height), parms);
		gc.setAntialias(false);
		gc.setClip(clip);
	}

	@Override
	public boolean isHit(int x, int y) {
		parentComposite.invalidate();
		return this.compositeBlock.isHit(x, y);
	}

	
	/**
	 * A click whose mouse-down point lies outside the status image is ignored; if no point was
	 * recorded, the click still goes ahead.
	 */
	protected void onHandleMouseClick() {
		
		// only clicks on the status image switch the status
		Point pt = this.mouseDownPosition.get();
		if(pt!=null&&image!=null)
		{
			if(image.isHit(pt.x, pt.y)==false)
				return ;
		}
        int nextStatus = this.selectedIndex+1;
        if (nextStatusMap.containsKey(selectedIndex))
        {
            nextStatus = nextStatusMap.get(selectedIndex);
        }
        // Example with two statuses: index 0 goes to 1, and index 1 gives 2, which wraps to 0.
        if (nextStatus >= statusArray.size())
            nextStatus = 0;

        if (checkDelegate != null)
        {
        	try {
                T oldStatus = statusArray.get(selectedIndex);
                T newStatus = statusArray.get(nextStatus);
                // A non-empty message cancels the change and is shown with the title Warning; an
                // exception is only traced, and the change still happens.
                String checkResult = checkDelegate.Invoke(oldStatus, newStatus,this.parentComposite);
                if (Util.CString.IsNullOrEmpty(checkResult) == false)
                {
                    Ui.showMessage(checkResult,"Warning");
                    return;
                }		
			} catch (Exception e) {
				Tracer.D(e);
			}

        }
        // Virtual call, so subclass overrides such as the radio group handling run here.
        this.setSelection(nextStatus);

    }

	public int addStatus(final T status,final Image img)
	{
		int ret = statusArray.size();
		statusArray.add(status);
		statusImageArray.add(img);
		statusMap.set(status, ret);
		
		return ret;
	}
	
	/**
	 * The rect listener is added before the initial 100x16 rect is set, so that rect passes
	 * through it; the default image set here stays until the first setSelection replaces it.
	 */
	protected void init() {
		
		compositeBlock.rect.onValueChanged.addDelegate((sender,e)->{resizer.Invoke(e.getValue());});
		compositeBlock.rect.set(new Rectangle(0, 0, 100, 16));
        
		setImage(Resource.imageCheck16Smaller);

        //override the methods
        GetSizeDelegate = () -> { return this.getSizeInternal(); };
        ComputeSizeDelegate = (x,y,changed) -> { return this.ComputeSizeInternal(x,y,changed); };

        // Clicks reach onHandleMouseClick through this delegate.
        MouseClicked.addDelegate((IMouseHandler.MouseEventHandler)(s, e) -> { this.onHandleMouseClick(); });
		
        font = UtilSwt.getFont(9, false, 0);
    }
	
	/**
	 * SWT.DEFAULT is -1, so getSizeInternal computes both sides; width is image width plus 10 plus
	 * text width, for example 16 + 10 + 60 = 86 for text measuring 60 pixels.
	 */
	private Point ComputeSizeInternal(int x, int y, boolean changed) {
        Font font = this.font;
        if (this.font == null)
        	font = parentComposite.getFont();
        Point txtSize = parentComposite.measureText(this.getText(), font);
        if (x == SWT.DEFAULT)
            x = image.rect.get().width + 10 + txtSize.x;
        if (y == SWT.DEFAULT)
            y = txtSize.y;
        return new Point(x, y);
    }

    private Point getSizeInternal() {
        
        // Used only if measuring returns null.
        Point ret = new Point(100, 16);
            Point nextRet = ComputeSizeInternal(-1, -1, true);
            if (nextRet != null)
                ret = nextRet;
        
        return ret;
    }
	
}
