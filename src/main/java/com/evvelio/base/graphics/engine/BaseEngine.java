package com.evvelio.base.graphics.engine;

import com.evvelio.base.Tracer;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.graphics.CanvasComposite;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.graphics.NullableCanvas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Generic class that implement layout section of a visual engine. Keyboard and
 * mouse events are forwarded to the current scene and the mouse handler.
 */
public class BaseEngine extends CanvasComposite implements IBaseEngine,
		KeyListener, MouseListener, MouseWheelListener {
	protected BaseEngineMouseHandler mouseHandler;
	protected BaseEngineRenderer renderer;

	public BaseEngine(Composite parent, int style) {
		super(parent, style);

		// The renderer's Parent must be set before start(), since its timer reads the engine
		// through it.
		mouseHandler = new BaseEngineMouseHandler(this);
		renderer = new BaseEngineRenderer();
		renderer.Parent = this;
		addKeyListener(this);
		addMouseWheelListener(this);
		renderer.start();
		// Stops the renderer when this widget is disposed.
		addDisposeListener(e -> renderer.dispose());
	}

	@Override
	public Font getFont() {
		return super.getFont();
	}

	@Override
	public void invalidateRenderer() {
		if (renderer != null)
			renderer.invalidate();
	}

	@Override
	public BaseEngineRenderer getRenderer() {
		return renderer;
	}

	@Override
	public BaseEngineMouseHandler getMouseHandler() {
		return mouseHandler;
	}

	/**
	 * Defaults to the engine itself, the same target setCanvas(null) restores.
	 */
	IGraphics targetCanvas = this;

	/**
	 * Sets the canvas for all draw operations; null restores the engine itself
	 * as the target.
	 * 
	 * @param gc
	 */
	@Override
	public void setCanvas(IGraphics gc) {
		if (gc == null)
			targetCanvas = this;
		else
			targetCanvas = new NullableCanvas(gc);
	}

	@Override
	public IGraphics getCanvas() {
		return targetCanvas;
	}

	protected IBaseEngineScene rootScene;
	/**
	 * Optional redirection for the root scene, if provided, this scene is the
	 * root scene and would be used for rendering and UI handling, however the
	 * rootScene variable is still pointing to the principal scene, and any
	 * element linked there will still be visible (or updatable).
	 *
	 * This redirected scene can be used by subclasses to reference toolbar
	 * (navi, buttons)
	 */
	protected IBaseEngineScene redirectedRootScene;
	KeyEvent currentKey;

	@Override
	public KeyEvent getCurrentKey() {
		return currentKey;
	}

	@Override
	public IBaseEngineScene getRootScene() {
		if (redirectedRootScene == null)
			return rootScene;
		return redirectedRootScene;
	}

	@Override
	public IBaseEngineScene setRootScene(IBaseEngineScene scene) {
		// Returns the previous redirected scene, which is null on the first call. The first scene
		// ever set also becomes rootScene and stays there.
		IBaseEngineScene ret = redirectedRootScene;

		redirectedRootScene = scene;

		if (rootScene == null)
			rootScene = scene;
		return ret;
	}

	/**
	 * get the scene embedded in current renderer
	 * 
	 * @return
	 */
	@Override
	public IBaseEngineScene getCurrentScene() {
		if (renderer != null)
			return renderer.scene.get();
		else
			return null;
	}

	@Override
	public void setZoomValue(double zoom) {
		if (renderer != null) {
			renderer.setZoom(zoom);
		}
	}

	@Override
	public void setZoomEnabled(boolean bEnabled) {

	}

	@Override
	public Point getMouseLocation() {
		// Display coordinates are made relative to this control, then passed through
		// toScaledOffsetPoint.
		return toScaledOffsetPoint(toControl(UtilSwt.getMouseLocation()));
	}

	@Override
	public boolean isDisposed() {
		return false;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void registerScene(IBaseEngineScene ret) {

	}

	@Override
	public void enterStencil(Object stencil) {

	}

	@Override
	public void setCurrentKey(KeyEvent object) {
		currentKey = object;
	}

	@Override
	public boolean isControlKeyHold() {
		KeyEvent key = getCurrentKey();
		// Counts as held when the key is Ctrl itself or any key pressed with the Ctrl modifier.
		// The repaint timer reads this to force repaints.
		if (key != null && (key.keyCode == SWT.CTRL || ((key.stateMask & SWT.CTRL) != 0)))
			return true;
		return false;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Clearing the key ends the Ctrl hold.
		currentKey = null;
	}

	@Override
	public void keyPressed(KeyEvent e) {
		currentKey = e;
		try {
			// A handled key stays as currentKey until release. An unhandled one is cleared after
			// the repaint request. If there is no current scene, the failure is logged and
			// currentKey stays set.
			if (getCurrentScene().handleKey(e)) {
				invalidateRenderer();
				return;
			}
			invalidateRenderer();
			currentKey = null;
		} catch (Exception ee) {
			Tracer.D(ee);
		}

	}

	@Override
	public void mouseMove(MouseEvent e) {
		mouseHandler.mouseMove(e);
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		mouseHandler.mouseDoubleClick(e);
	}

	@Override
	public void mouseDown(MouseEvent e) {
		mouseHandler.mouseDown(e);
	}

	@Override
	public void mouseUp(MouseEvent e) {
		mouseHandler.mouseUp(e);
	}

	@Override
	public void mouseScrolled(MouseEvent e) {
		mouseHandler.mouseScrolled(e);
	}
}
