/*
 * Repaints an engine's canvas on a java.util.Timer. start schedules, at a fixed 16 ms rate, a task
 * built by AutoTunedTimerDispatcher around PaintBody. Each frame clears the canvas to white, steps
 * the pre-effect animation, paints the current scene, steps the after-effect animation, refreshes
 * the mouse position, draws mouse overlays and flushes. Scenes sit in a lazy Var that falls back
 * to the parent engine's root scene, and they form a stack through parent links managed by
 * PushScene and PopScene. Animations are EaseIterators advanced one step per frame, and dispose
 * cancels them, stops the timer and drops listeners and references.
 */
package com.evvelio.base.graphics.engine;

import com.evvelio.base.Tracer;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.EaseIterator;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.sharp.Delegates;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class BaseEngineRenderer {
	public IBaseEngine Parent;
	public BaseEngineRenderer me;	
	/**
	 * Animation stepped before the scene body each frame; null means no pre-effect is running.
	 */
	protected EaseIterator<Object> animationIteratorPreEffect;
	
	
	/**
	 * Animation stepped after the scene body, so it draws over the scene; null when idle.
	 */
	EaseIterator<Object> animationIteratorAfterEffect;

	/**
	 * Grabs the canvas as an image when constructed and redraws it each frame before delegating to
	 * the wrapped iterator. Used as a pre-effect, it also makes PaintBody skip the scene body, so
	 * the frozen snapshot shows under the wrapped animation's drawing.
	 */
	public static class SnapshotAdditionEffect extends EaseIterator<Object> {
		public BaseEngineRenderer parent;
		EaseIterator<Object> iter;
		Image img;
		public SnapshotAdditionEffect(BaseEngineRenderer parent,EaseIterator<Object> iter){
			this.parent=parent;
			this.img=parent.Parent.getCanvas().flushToImage();
			this.iter=iter;
		}
		@Override
		public void finalize(){
			if(img!=null){
				img.dispose();
				img=null;
			}
		}
		/**
		 * Ends once the wrapped iterator ends or skipToEnd is set. The snapshot is disposed as
		 * soon as the wrapped iterator reports no more steps, and skipToEnd is copied down so the
		 * wrapped animation can finish too.
		 */
		public boolean hasNext() {
			boolean ret=iter.hasNext();
			if(!ret&&img!=null){
				img.dispose();
				img=null;
			}
			if(this.skipToEnd){
				iter.skipToEnd=true;				
			}
			if(ret&&!this.skipToEnd){
				return true;
			}
			return false;
		}
		public Object next() {
			if(img!=null&&!img.isDisposed()){
				// Scale metrics are skipped only around this draw and switched back on, so later
				// drawing in the frame keeps normal scaling.
				parent.Parent.getCanvas().skipScaleMetrics(true);
				parent.Parent.getCanvas().drawImage(img);
				parent.Parent.getCanvas().skipScaleMetrics(false);
			}
			if(this.skipToEnd){
				iter.skipToEnd=true;				
			}
			return iter.next();
		}
		
	}

	
	/**
	 * Set by CancelAnimate from any thread. The paint steps turn it into skipToEnd on the running
	 * iterator and reset it once that iterator has ended.
	 */
	volatile boolean animationCancelled=false;
	synchronized public void CancelAnimate(){
		animationCancelled=true;
	}
	
	public SnapshotAdditionEffect createSnapshotAdditionEffect(EaseIterator<Object> iter){
		return new SnapshotAdditionEffect(this, iter);
	}
	public double getZoom() {
		return this.scene.get().getZoom();
	}
	public void setZoom(double level){
		this.scene.get().setZoom(level);
	}
	public boolean isAnimating() {
		if(this.animationIteratorAfterEffect==null&&this.animationIteratorPreEffect==null)
			return false;
		return true;
	}
	/**
	 * When the slot is busy, the new iterator is chained onto the running one's afterActions: the
	 * previous after action runs first, then this call is retried. Example: with A running, queue
	 * B, then C. When A ends, animate(B) fills the emptied slot, then animate(C) chains onto B, so
	 * the order is A, B, C.
	 */
	public void animate(EaseIterator<Object>iter,boolean isPreAffect){
		if(isPreAffect){
			if(this.animationIteratorPreEffect!=null){				
				final Delegates.Action prevPre=this.animationIteratorPreEffect.afterActions;
				this.animationIteratorPreEffect.afterActions=new Delegates.Action(){
					public void Invoke() {
						if(prevPre!=null)
							prevPre.Invoke();
						BaseEngineRenderer.this.animate(iter, isPreAffect);
					}
				};
			}else{
				this.animationIteratorPreEffect=iter;
			}
		}else{
			if(this.animationIteratorAfterEffect!=null){
				final Delegates.Action prevAfter=this.animationIteratorAfterEffect.afterActions;
				this.animationIteratorAfterEffect.afterActions=new Delegates.Action(){
					public void Invoke() {
						if(prevAfter!=null)
							prevAfter.Invoke();
						BaseEngineRenderer.this.animate(iter,isPreAffect);						
					}
				};			
			}else{			
				this.animationIteratorAfterEffect=iter;
			}
		}
	}
	public void animate(EaseIterator<Object> iter){
		animate(iter,false);
	}
	
	public IBaseEngineScene getCurrentScene(){
		return scene.get();
	}
	public void setCurrentScene(IBaseEngineScene scene){
		this.scene.set(scene);
	}
	
	
	/**
	 * get falls back to the parent engine's root scene whenever no value is set. After ClearScene,
	 * the next read therefore yields the root scene again if Parent is still set.
	 */
	protected Var<IBaseEngineScene> scene=new Var<IBaseEngineScene>(){
		@Override
		public IBaseEngineScene get() {
			if(this.value==null&&BaseEngineRenderer.this.Parent!=null){
				this.value=BaseEngineRenderer.this.Parent.getRootScene();
			}
			return (IBaseEngineScene)this.value;
		}
	};

	public EventDelegate onSceneChanged=new EventDelegate<>();
	protected boolean skipPainter=false;
	/**
	 * Pushing the current scene does nothing. The new scene's parent link is set before the
	 * current scene is ended. A null scene ends the current one but leaves it in place and fires
	 * no event. The event field is checked because dispose nulls it.
	 */
	public void PushScene(IBaseEngineScene newScene){
		IBaseEngineScene currentScene=this.scene.get();
		if(newScene==currentScene)
			return;
		if(newScene!=null)
			newScene.setParentScene(currentScene);
		if(currentScene!=null)
			currentScene.end();
		if(newScene==null)
			return;
		this.scene.set(newScene);
		newScene.start();
		if(onSceneChanged!=null){
			onSceneChanged.invoke(this, newScene);
		}
	}
	public void ClearScene(){
		this.scene.set(null);
	}
	/**
	 * Ends the current scene and makes its parent current. The parent is started again only when
	 * the popped scene was not a sub-scene.
	 */
	public void PopScene(){
		IBaseEngineScene currentScene=this.scene.get();
		boolean prevIsSubScene=false;
		if(currentScene!=null){
			currentScene.end();
			prevIsSubScene=currentScene.IsSubScene();
			this.scene.set(currentScene.getParentScene());
		}
		if(!prevIsSubScene)
			this.scene.get().start();
		onSceneChanged.invoke(this, this.scene.get());
	}	
	
	/**
	 * Cancels animations and stops the timer before clearing iterators, listeners and the scene,
	 * then cuts the links to the engine.
	 */
	public void dispose(){
		CancelAnimate();
		this.stop();
		this.animationIteratorAfterEffect=null;
		this.animationIteratorPreEffect=null;
		this.scene.onValueChanged.clear();
		this.onSceneChanged.clear();
		this.onSceneChanged=null;
		this.ClearScene();		
		Parent=null;
		me=null;
	}
	public volatile boolean updated = false;
	TimerTask boundTimerTask;
	/**
	 * Runs one pre-effect step per frame. Exceptions are traced here because an uncaught exception
	 * in a TimerTask ends the Timer's thread and stops all repainting.
	 */
	private void paintAnimationPreEffect(){
		try {
			if(animationIteratorPreEffect!=null){
				if(animationCancelled)
					animationIteratorPreEffect.skipToEnd=true;
				if(animationIteratorPreEffect.hasNext()){
					if(animationIteratorPreEffect instanceof BaseEngineRenderer.SnapshotAdditionEffect)
						this.skipPainter=true;
					animationIteratorPreEffect.next();
				}
				else {
					// The slot is emptied before the after action runs, so the action can place a
					// queued animation straight into it.
					Delegates.Action action=animationIteratorPreEffect.afterActions;
					animationIteratorPreEffect.afterActions=null;
					animationIteratorPreEffect=null;
					animationCancelled=false;
					if(action!=null)
						action.Invoke();
				}
			}
		}catch(Exception ee) { Tracer.D(ee); }
	}
	
	protected void paintSceneBody() {		
		if(scene!=null&&!this.skipPainter){
			IBaseEngineScene topScene=this.scene.get();
			if(null==topScene)
				return;
			topScene.paintBody();
		}
	}
	
	protected void paintDragStencil(){
		try{
			if(this.Parent==null)return;
			IBaseEngine blkEditor=this.Parent.getCurrentInstance();
			if(blkEditor==null)return;
		}catch(Exception ee) { Tracer.D(ee); }
	}
	
	private void paintAnimationAfterEffect(){
		try{
			if(animationIteratorAfterEffect!=null){
				if(animationCancelled)
					animationIteratorAfterEffect.skipToEnd=true;
				if(animationIteratorAfterEffect.hasNext()){
					animationIteratorAfterEffect.next();
				}else if(!animationIteratorAfterEffect.hasNext()){
					Delegates.Action action=animationIteratorAfterEffect.afterActions;
					animationIteratorAfterEffect.afterActions=null;
					animationIteratorAfterEffect=null;
					animationCancelled=false;
					if(action!=null)
						action.Invoke();
				}
			}
		}catch(Exception ee) { Tracer.D(ee); }
	}
	
	/**
	 * The control-key pulse is drawn at the mouse position regardless of the ShowMousePosition
	 * flag.
	 */
	private void paintMousePosition() {
		try {
			if(this.Parent!=null){
				
				if(this.Parent.isControlKeyHold()){
					Point mouse=this.Parent.getMouseLocation();
					int radius=20;
					// Pulsing radius with a one-second period: t = (ms mod 1000) / 1000 × 2,
					// radius = 20 + sin(tπ)×5. At 250 ms, sin(0.5π) = 1 gives 25; at 750 ms it
					// gives 15.
					double millis=(int)(System.currentTimeMillis() % 1000);
					millis=millis/1000;
					millis*=2;
					int iterRadius=(int)(radius+Math.sin(millis*Math.PI)*5);
					this.Parent.getCanvas().fillCircle(mouse.x, mouse.y, iterRadius,
							this.Parent.getCanvas().COLOR(0x44FFFF00));
					this.Parent.getCanvas().drawCircle(mouse.x, mouse.y, iterRadius+2,
							this.Parent.getCanvas().COLOR(0x44FFFF00),1);					
				}
			}
			
			
			// Coordinates are drawn unscaled at the canvas origin; "%-3d" left-justifies each
			// value in three columns.
			if(IBaseEngine.ShowMousePosition.get()){
			
						
				Point mouse=this.Parent.getMouseLocation();
				String text=String.format("%-3d,%-3d", mouse.x,mouse.y);
				this.Parent.getCanvas().skipScaleMetrics(true);
				this.Parent.getCanvas().drawString(text,0,0,this.Parent.getCanvas().COLOR(0xFF000000),this.Parent.getFont());
				this.Parent.getCanvas().skipScaleMetrics(false);
				
			}
		} catch (Exception ee) { Tracer.D(ee); }
	}
	
	private void paintClearCanvas(){
		try {
			// Any failure, such as a missing parent, is ignored so that the rest of the frame
			// still runs.
			this.Parent.getCanvas().clear(this.Parent.getCanvas().COLOR(0xFFFFFFFF));
		}catch (Exception e) {
		}
	}
	
	/**
	 * Hook for subclasses: returning true skips the entire frame, including the flush.
	 */
	protected boolean isSkipPaint() {
		return false;
	}
	
	/**
	 * Converts the global pointer location into canvas coordinates each frame and passes it to the
	 * mouse handler. It returns early when there is no parent, the parent is disposing, or there
	 * is no handler.
	 */
	protected void updateMouseStamp(){
		if(this.Parent==null)return;
		if(this.Parent.isDisposing())return;
		BaseEngineMouseHandler mouseHandler=this.Parent.getMouseHandler();
		if(mouseHandler==null)return;
		Point mouse=this.Parent.getCanvas().toControl(UtilSwt.getMouseLocation());
		mouseHandler.updateCurrentMousePosition(mouse,true);				
	}

	
	/**
	 * The order sets the layering: background, pre-effect, scene, after-effect, then mouse
	 * overlays. The flush at the end pushes the frame out.
	 */
	private void PaintBody(){
		skipPainter=false;
		if(isSkipPaint())
			return;

		
		paintClearCanvas();

		paintAnimationPreEffect();
		paintSceneBody();
		paintDragStencil();
		paintAnimationAfterEffect();

		updateMouseStamp();
		
		paintMousePosition();	
			
		if(this.Parent!=null&&this.Parent.getCanvas()!=null)
			this.Parent.getCanvas().flush();
	}	
	/**
	 * The timer is created only once, so later calls just fire onSceneChanged again for the
	 * current scene.
	 */
	public void start(){
		if(timer==null){
			timer = new Timer();
			if(boundTimerTask!=null)
				boundTimerTask.cancel();
			boundTimerTask=(new AutoTunedTimerDispatcher(this)).job(new Runnable() {
				@Override
				public void run() {
					PaintBody();
				}
			});
			timer.scheduleAtFixedRate(boundTimerTask, 0, 16);
		}
		onSceneChanged.invoke(this, scene.get());
	}
	
	
	

	
	/**
	 * Queues the offset change on the graphics context instead of applying it at once, so it takes
	 * effect in order with other queued drawing.
	 */
	public static void CanvasEnqueueOffset(IGraphics gc,int x,int y){
		gc.enqueue((that)->gc.setOffset(x,y));
	}
	
	public void invalidate(){
		updated=true;
	}

	Timer timer;
	/**
	 * Can be called repeatedly: the task and timer are cancelled only if present, and both are set
	 * to null.
	 */
	public void stop(){
		if(boundTimerTask!=null)
			boundTimerTask.cancel();
		boundTimerTask=null;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
