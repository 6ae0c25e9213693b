/*
 * Static helpers for the engine. They cover colour and alpha constants, lazily created SWT
 * cursors, rectangle resize animations, traversal of a scene's clickable sprites, z-order changes
 * for a dragged item, and a double-click fade animation. Each animation is an EaseIterator, either
 * queued on the engine's renderer or returned for the caller to run.
 */
package com.evvelio.base.graphics.engine;

import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.EaseIterator;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.graphics.engine.controls.BaseEngineSpriteObject;
import com.evvelio.base.graphics.engine.controls.BaseEntity;
import com.evvelio.base.graphics.engine.controls.DraggableTarget;
import com.evvelio.base.graphics.engine.controls.EntityContainer;
import com.evvelio.base.graphics.engine.controls.IDraggableTarget;
import com.evvelio.base.graphics.shapes.RectangleShape;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.KeyValuePair;
import com.evvelio.base.sharp.LinkedList;
import com.evvelio.base.sharp.Property;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

public class BaseEngineUtil {

	public static final int SpriteTextForeColorAlphaDisabled=0x80000000;
	public static final int SpriteTextForeColorAlphaEnabled=0xff000000;
	public static final int SpriteTextImageAlphaDisabled=0x80;
	public static final int SpriteTextImageAlphaEnabled=0xff;
	public static final int SpriteRectangleSelectedBlendColor=0x80307CF8;
	public static final int SpriteBackColorWhite=0xffffffff;
	public static final int SpriteTextForeColorMask=0xffffff;
	public static final int SpriteTextForeColor=0x80000000;
	
	/**
	 * Returns an independent Rectangle, so the copy can be changed without touching the source.
	 */
	public static Rectangle clone(Rectangle rect){
		return new Rectangle(rect.x,rect.y,rect.width,rect.height);
	}
	
	/**
	 * Each cursor is created on the first get with Display.getCurrent() and then cached. That
	 * first get must run on the SWT UI thread, where getCurrent is non-null.
	 */
	public final static Property<Cursor> defaultCursor=new Property<Cursor>(){
		@Override
		public Cursor get(){
			if (value == null) {
				value = new Cursor(Display.getCurrent(), SWT.CURSOR_ARROW);				
			}
			return (Cursor)value;
		}
	};
	public final static Property<Cursor> handCursor=new Property<Cursor>(){
		@Override
		public Cursor get(){
			if (value == null) {
				value = new Cursor(Display.getCurrent(), SWT.CURSOR_HAND);				
			}
			return (Cursor)value;			
		}
	};
	public final static Property<Cursor> bothResizeCursor=new Property<Cursor>(){
		@Override
		public Cursor get(){
			if (value == null) {
				value = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZENWSE);				
			}
			return (Cursor)value;			
		}
	};
	public final static Property<Cursor> heightResizeCursor=new Property<Cursor>(){
		@Override
		public Cursor get(){
			if (value == null) {
				value = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZENS);				
			}
			return (Cursor)value;			
		}
	};	
	public final static Property<Cursor> widthResizeCursor=new Property<Cursor>(){
		@Override
		public Cursor get(){
			if (value == null) {
				value = new Cursor(Display.getCurrent(), SWT.CURSOR_SIZEWE);				
			}
			return (Cursor)value;			
		}
	};	
	/**
	 * Twelve frames that resize the rectangle around its centre, from 50% up to 130% and back to
	 * 100%. For a 100×40 rectangle, the first frame is 50×20 and the ninth is 130×52.
	 */
	public static EaseIterator<Rectangle> createRectEaseIterator(Rectangle rect){
		EaseIterator<Rectangle> ret=new EaseIterator<Rectangle>(){
			double[] sizes={
					0.5,0.6,0.7,0.8,0.9,1,1.1,
					1.2,1.3,1.2,1.1,1
			};
			int idx=0;
			@Override
			public boolean hasNext() {
				if(idx<sizes.length){
					return true;					
				}
				return false;
			}

			@Override
			public Rectangle next() {
				Rectangle ret=BaseEngineUtil.resizeRectangleAnchorCenter(rect, null,
						(int)(rect.width*sizes[idx]), (int)(rect.height*sizes[idx]));
				idx++;
				return ret;
			}
			
		};
		return ret;

	}
	/**
	 * With a null center, the rectangle's own centre is used, and integer division rounds both the
	 * centre and the half-sizes down. Example: (10,10,100,40) resized to 50×20 has centre (60,30)
	 * and gives (35,20,50,20).
	 */
	public static Rectangle resizeRectangleAnchorCenter(Rectangle rect,Point center,
			int newWidth,int newHeight){
		int cx=0,cy=0;
		if(center==null){
			cx=rect.x+rect.width/2;
			cy=rect.y+rect.height/2;
			center=new Point(cx,cy);
		}else{
			cx=center.x;
			cy=center.y;
		}
		int x=cx-newWidth/2;
		int y=cy-newHeight/2;
		return new Rectangle(x,y,newWidth,newHeight);
	}
	/**
	 * Queued as an after-effect through the single-argument animate. The original rectangle is
	 * captured when the iterator is built. Each step sets the shape's rectangle to the next eased
	 * size and draws the shape.
	 */
	public static void enqueueRectangleGrowthAnimation(IBaseEngine blkEditor,
			RectangleShape rect,Delegates.Action after){
		blkEditor.getRenderer().animate(new EaseIterator<Object>(){
			Rectangle origRect;
			EaseIterator<Rectangle> rectIter;
			{
				origRect=rect.rect.get();
				rectIter=BaseEngineUtil.createRectEaseIterator(rect.rect.get());
			}
			@Override
			public boolean hasNext() {
				if (rectIter.hasNext()&&(!this.skipToEnd)) {
					
					return true;
				}
				return false;
			}
			public Object next() {
				rect.rect.set(rectIter.next());
				// On the last step, or when skipping, the original rectangle is restored before
				// drawing, so the final frame shows the true size, and the after action runs.
				if(this.skipToEnd||!rectIter.hasNext()){
					rect.rect.set(origRect);
					rect.invalidateBackgroundImage();
					if(after!=null)
						after.Invoke();
				}
				rect.draw(blkEditor.getCanvas());
				return null;
			}

		});
	}
	/**
	 * Visits sprites back to front and stops as soon as the action returns true. Tool-overlay
	 * objects come first, flagged true, followed by scene or layer objects, flagged false. Null
	 * entries, null tags and disposed tags are skipped.
	 */
	public static void ForeachSpriteObject(IBaseEngineScene scene,boolean includeToolOverlay,
			Delegates.Func2<Boolean,DraggableTarget,Boolean> action){
		Iterable<KeyValuePair<Boolean,BaseEntity<DraggableTarget>>> iter=null;
		
		
		LinkedList<IObjectLayer>layers=scene.getLayers();
		Iterable<BaseEntity<DraggableTarget>> target=
				scene.getClickableObjects().backiterable();
		
		// Use the layers' clickable objects unless there are no layers or only one empty layer
		if(layers.IsEmpty.get()||(layers.Count.get()==1&&
				layers.First.get().Value.getClickableObjects().IsEmpty.get())){
		}else{			
			// Flattens every layer's clickable objects, walking both the layers and each layer's
			// objects from back to front, and unwraps each list node to its value.
			target=Delegates.forall(Delegates.iterator(Delegates.forall(
				Delegates.EnumerateNestedIterator(layers.backiterator(), 
				layer -> layer.getClickableObjects().backiterator()
				)),
			obj-> obj==null?null : obj.Value));
		}
		if(includeToolOverlay){
			iter=Delegates.forall(
					Delegates.forall(
					Delegates.iterator(scene.getOverlayToolObjects().backiterable()
							,t->new KeyValuePair<Boolean,BaseEntity<DraggableTarget>>(
									true,t))),					
					Delegates.forall(
					Delegates.iterator(target,t->new KeyValuePair<Boolean,BaseEntity<DraggableTarget>>(
							false,t) ))
					);
		}else{
			iter=Delegates.forall(Delegates.forall(Delegates.iterator(target,t->new KeyValuePair<Boolean,BaseEntity<DraggableTarget>>(
					false,t))));
			
		}
		Vector<KeyValuePair<Boolean,BaseEntity<DraggableTarget>>> borders=
				new Vector<KeyValuePair<Boolean,BaseEntity<DraggableTarget>>>();
		LinkedList<Iterable<KeyValuePair<Boolean,BaseEntity<DraggableTarget>>>> queue=
				new LinkedList<Iterable<KeyValuePair<Boolean,BaseEntity<DraggableTarget>>>>();
		// A work queue of passes: after the first pass, the borders vector is appended once, and
		// only if it is non-empty.
		queue.AddLast(iter);
		boolean handleBorder=false;
		while((!queue.IsEmpty.get())){
			iter=queue.RemoveFirst().Value;
			for(KeyValuePair<Boolean,BaseEntity<DraggableTarget>> kventry:iter){
				Boolean fromToolPanel=kventry.Key;
				BaseEntity<DraggableTarget> entry=kventry.Value;
				if(entry==null)continue;
				DraggableTarget attr=entry.Tag.get();
				if(attr!=null&&
						!attr.isDisposed()){
					if(action!=null&&action.Invoke( fromToolPanel,attr))
						return;
				}
			}
			if(!handleBorder&&!borders.isEmpty()){
				handleBorder=true;
				queue.AddLast(borders);
			}
			
		}
	}
	
	/**
	 * First, when both parent containers share a view group, the dragged item's container is moved
	 * after the other container's image handle, and within their shared layer if they are in the
	 * same one. Then the dragged sprite's own handle is moved after attr's when the two share a
	 * view group.
	 */
	public static void BringStencilToFront(IDraggableTarget dragItem,BaseEngineSpriteObject attr){
		if(attr.parent!=null&&dragItem.getSpriteObject()!=null&&dragItem.getSpriteObject().parent!=null&&dragItem.getSpriteObject().parent.getImageLayerHandle()!=null){
			if(EntityContainer.isSameViewGroupParent(attr.parent, 
					dragItem.getSpriteObject().parent)){
				dragItem.getSpriteObject().parent.getImageLayerHandle()
					.MoveAfter(attr.parent.getImageLayerHandle());
				
				IObjectLayer layer=dragItem.getSpriteObject().BelongLayer.get();			
				IObjectLayer attrLayer=attr.BelongLayer.get();
				if(attrLayer!=null&&attrLayer==layer){
					layer.moveObjectAfter(dragItem.getSpriteObject().parent ,attr.parent);
				}
			}
		}
		if(attr.parent!=null&&dragItem.getSpriteObject()!=null&&
				dragItem.getSpriteObject().getImageLayerHandle()!=null&&
			IDraggableTarget.isSameViewGroupParent(attr, dragItem)){
			dragItem.getSpriteObject().getImageLayerHandle().MoveAfter(attr.getImageLayerHandle());
		}
	}

	 public static double getDistance(Point point,Point pt) {  
	        double distance=0;  
	          
	        // Euclidean distance; for example, (0,0) to (3,4) gives 5.
	        distance=Math.sqrt((point.x-pt.x)*(point.x-pt.x)+(point.y-pt.y)*(point.y-pt.y));  
	        return distance;  
	    }  
	/**
	 * Up to 25 frames in which the shape grows while fading. hasNext invokes the action each time
	 * it reports the end.
	 */
	public static EaseIterator<Object> newDoubleClickAnimation(IBaseEngineScene scene,
			RectangleShape shape,Delegates.Action action){
		Point sceneOffset=scene.getOffset();
		IGraphics canvas=scene.getCanvas();
		Point canvasOffset=canvas.getOffset();
		Var<Long> clickTime=new Var<Long>(System.currentTimeMillis());
		EaseIterator<Object> animate=new EaseIterator<Object>(){
			int upperbound=25;
			int index=0;
			@Override
			public boolean hasNext() {
				boolean ret=(index<upperbound)&&(!this.skipToEnd);
				if(!ret&&action!=null)
					action.Invoke();
				return ret;
			}
			public Object next() {
				index++; 
				long now=System.currentTimeMillis();
				// Ends the animation once 500 ms have passed since it was created, even if frames
				// remain.
				if(now-clickTime.get()>=500){
					index=upperbound;
					this.skipToEnd=true;
					return null;
				}
				// Example at index 5: alpha = 1 − 5/25 = 0.8 and size = 1.2. A 100×40 shape is
				// drawn as 120×48, shifted by −10 and −4 so it stays centred.
				double alpha=(1-1d/upperbound*((index)));
				double sizeRatio=1+1d/upperbound*index;
				Rectangle origRect=null;
				if(shape!=null){
					// For a sub-scene, drawing is shifted to the scene's offset and then put back
					// to the canvas offset captured when the animation was created.
					if(scene.IsSubScene())
						 BaseEngineRenderer.CanvasEnqueueOffset(canvas,sceneOffset.x,sceneOffset.y);
					origRect=shape.rect.get();
					Rectangle newRect=new Rectangle( 
							origRect.x,
							origRect.y,
							(int)(origRect.width*sizeRatio),
							(int)(origRect.height*sizeRatio)
							);
					newRect.x-=(newRect.width-origRect.width)/2;
					newRect.y-=(newRect.height-origRect.height)/2;
					if(shape.BackgroundImage!=null)
						canvas.drawImage(shape.BackgroundImage,
							newRect,(int)(0xFF*alpha));
					else{
						Color color=canvas.COLOR((int)(0xFF*alpha), shape.ForeColor.get());
						canvas.drawRectangle(newRect, color,1);
					}
					if(scene.IsSubScene())
						BaseEngineRenderer.CanvasEnqueueOffset(canvas,canvasOffset.x,canvasOffset.y);
				}

				return null;
			}
		};
		return animate;
	}
}
