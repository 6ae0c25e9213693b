/*
 * Contract that an engine host fulfils for its renderer, scenes and mouse handling. It supplies
 * the canvas, font, root and current scenes, mouse and key state, zoom settings and lifecycle
 * calls. Default methods report not disposing and not busy, and return the engine itself as the
 * current instance.
 */
package com.evvelio.base.graphics.engine;

import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.sharp.Property;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;

public interface IBaseEngine {
	
	/**
	 * Global switch, false until set. The renderer reads it every frame to decide whether to draw
	 * the mouse coordinates.
	 */
	public static Property<Boolean> ShowMousePosition=new Property<Boolean>(){
		@Override
		public Boolean get() { if(this.value==null) this.value=false; return (Boolean)this.value;}
	};
	public static double MinZoom=0.1;
	public static double MaxZoom=4;
	public static double ZoomParts=39;
	public BaseEngineRenderer getRenderer();
	public IGraphics getCanvas();

	public BaseEngineMouseHandler getMouseHandler();
	
	
	public IBaseEngineScene getRootScene();
	public IBaseEngineScene setRootScene(IBaseEngineScene scene);
	
	public void setCanvas(IGraphics canvas);
	
	public KeyEvent getCurrentKey();
	public Font getFont();
	public void invalidateRenderer();
	public IBaseEngineScene getCurrentScene();
	public void setZoomValue(double zoom);
	public void setZoomEnabled(boolean enabled);
	public Point getMouseLocation();
	default boolean isDisposing(){return false;};
	default boolean isBusy(){return false;};
	boolean isDisposed();
	void dispose();
	void registerScene(IBaseEngineScene scene);
	void enterStencil(Object dropItem);
	void setCurrentKey(KeyEvent currentKey);
	boolean isControlKeyHold();
	default IBaseEngine getCurrentInstance(){return this;}
}
