/*
 * Runs a BaseEngine with a small scene built for the test and checks painting, hit testing,
 * dragging, resizing and Ctrl+wheel zoom. Scene keeps one list of sprites. That list is painted in
 * order and also returned as the clickable objects, so what is drawn is exactly what can be hit.
 * Most of the scene interface is fixed answers or delegation to the engine. The engine is created
 * and given the scene before the shell opens, and the shell is disposed after each test.
 */
package com.evvelio.base.graphics.engine;

import static com.evvelio.base.graphics.SwtTestKit.*;
import static org.junit.Assert.*;

import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.graphics.engine.controls.BaseEngineSpriteObject;
import com.evvelio.base.graphics.engine.controls.BaseEntity;
import com.evvelio.base.graphics.engine.controls.DraggableTarget;
import com.evvelio.base.graphics.engine.controls.EntityContainer;
import com.evvelio.base.graphics.engine.controls.GroupClazz;
import com.evvelio.base.graphics.engine.controls.IDraggableTarget;
import com.evvelio.base.graphics.shapes.RectangleShape;
import com.evvelio.base.sharp.GenericDataSet;
import com.evvelio.base.sharp.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BaseEngineTest {

	/** A sprite whose block in the scene is its shape. */
	static class Sprite extends BaseEngineSpriteObject {
		/**
		 * The shape is both what is drawn and the composite block the engine hit-tests, so clicks
		 * match the painted pixels.
		 */
		Sprite(RectangleShape shape) {
			this.shape = shape;
			this.compositeBlock = shape;
		}
	}

	/** The test's own small scene: one list of sprites painted in order; dragging a sprite moves its shape. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static class Scene implements IBaseEngineScene {
		final BaseEngine engine;
		// Keyed by each target's Id. paintBody draws it and getClickableObjects returns it, so an
		// added sprite is both visible and hittable.
		final LinkedList<BaseEntity<DraggableTarget>> objects = new LinkedList<>();
		final LinkedList<IObjectLayer> layers = new LinkedList<>();
		final LinkedList<BaseEntity<DraggableTarget>> overlay = new LinkedList<>();
		IDraggableTarget selection;
		double zoom = 1;
		// Counts paintBody calls so a test can prove no frame is painted after the shell is gone.
		int paints;

		Scene(BaseEngine engine) { this.engine = engine; }
		void add(DraggableTarget t) { objects.AddLast(new BaseEntity<>(t.Id, t)); }

		public void paintBody() {
			paints++;
			for (BaseEntity<DraggableTarget> e : objects)
				if (e.Tag.get() instanceof Sprite)
					((Sprite) e.Tag.get()).shape.draw(engine.getCanvas());
		}
		// Only sprites move. The shape is placed at the mouse minus the offset saved at mouse
		// down, so the grabbed point stays under the cursor.
		public boolean handleDragOver(IDraggableTarget d, int x, int y) {
			if (!(d instanceof Sprite))
				return false;
			Sprite s = (Sprite) d;
			Point off = s.mouseDownOffset.get();
			s.shape.setPosition(x - off.x, y - off.y);
			return true;
		}
		// Claims only the Ctrl key; other keys are left to the engine.
		public boolean handleKey(KeyEvent e) { return e.keyCode == SWT.CTRL; }
		// The raw cast lets the single typed list satisfy the generic signature for any T.
		public <T extends DraggableTarget> LinkedList<BaseEntity<T>> getClickableObjects() { return (LinkedList) objects; }
		public <T extends DraggableTarget> LinkedList<BaseEntity<T>> getOverlayToolObjects() { return (LinkedList) overlay; }
		public LinkedList<IObjectLayer> getLayers() { return layers; }
		// Offset and scaling are delegated to the engine, so scene and engine share one offset.
		public Point toScaledOffsetPoint(Point p) { return engine.toScaledOffsetPoint(p); }
		public Point toScaledOffsetPoint(Point p, int x, int y, double z) { return engine.toScaledOffsetPoint(p, x, y, z); }
		public Point getOffset() { return engine.getOffset(); }
		public void setOffset(int x, int y) { engine.setOffset(x, y); }
		public void setOffset(Point pt) { engine.setOffset(pt.x, pt.y); }
		public double getZoom() { return zoom; }
		public void setZoom(double zoom) { this.zoom = zoom; }
		public IGraphics getCanvas() { return engine.getCanvas(); }
		public void setCanvas(IGraphics canvas) { }
		public IDraggableTarget getSelection() { return selection; }
		public void setSelection(IDraggableTarget target) { selection = target; }
		public boolean isWorldDraggable() { return true; }
		public boolean isWorldResizable() { return true; }
		public boolean handleWorldDrag(Point mousePosition, int xDelta, int yDelta) { return false; }
		public boolean CanDragItem() { return true; }
		public boolean handleDrop(IDraggableTarget dropper, int x, int y) { return false; }
		public void cancelDrag() { }
		public boolean isControlKeyHold() { return engine.isControlKeyHold(); }
		public boolean isEnteredByUser() { return false; }
		public void setEnteredByUser(boolean enteredByUser) { }
		public <T extends BaseEngineSpriteObject> void enterItem(EntityContainer<T> sprite) { }
		public String getName() { return "test"; }
		public IBaseEngineScene getParentScene() { return null; }
		public void setParentScene(IBaseEngineScene parent) { }
		public EntityContainer<BaseEngineSpriteObject> getDirectory() { return null; }
		public void setVirtualDirectory(EntityContainer<BaseEngineSpriteObject> vdir) { }
		public void start() { }
		public void start(GenericDataSet args) { }
		public void end() { }
		public int getBottom() { return 0; }
		// Returns the drag delta unchanged, which puts no constraint on movement.
		public Point getConstraintOffset(int xDelta, int yDelta) { return new Point(xDelta, yDelta); }
		public boolean isEmptyScene() { return objects.isEmpty(); }
		public void performSearch() { }
		public boolean IsSubScene() { return false; }
		// Every point counts as inside the scene's mouse range.
		public boolean IsInMouseEventRange(int x, int y) { return true; }
		public IObjectLayer addLayer() { return null; }
		public void removeLayer(IObjectLayer layer) { }
		public long getId() { return 1; }
		public boolean isOverlayToolVisible() { return false; }
		public void setOverlayToolVisible(boolean visible) { }
	}

	Shell shell = shell(300, 240);
	BaseEngine engine;
	Scene scene;

	@Before
	public void start() {
		engine = new BaseEngine(shell, SWT.NONE);
		scene = new Scene(engine);
		// The root scene is set before the shell opens, so the first paint already has a scene to
		// draw.
		engine.setRootScene(scene);
		open(shell);
	}

	@After
	public void close() {
		shell.dispose();
	}

	static RectangleShape box(int x, int y, int w, int h, int color) {
		RectangleShape r = new RectangleShape(new Rectangle(x, y, w, h));
		r.BackColor.set(color);
		return r;
	}

	@Test
	public void paintsTheSceneHitTestsItsSpritesAndStopsWithItsShell() {
		Sprite a = new Sprite(box(20, 20, 60, 40, 0xFFFF0000));
		scene.add(a);
		// Asks the renderer for a frame; the pump lets its frames run before the pixels are
		// grabbed.
		engine.invalidateRenderer();
		pump(400);
		assertTrue(scene.paints > 0);
		ImageData px = grab(engine);
		// (40, 40) lies inside the red box at x 20..80, y 20..60, and (150, 150) shows the white
		// background.
		assertEquals(0xFF0000, rgb(px, 40, 40));
		assertEquals(0xFFFFFF, rgb(px, 150, 150));

		assertSame(a, engine.getMouseHandler().GetDraggableTarget(30, 30));
		assertNull(engine.getMouseHandler().GetDraggableTarget(150, 150));
		mouse(engine, SWT.MouseDown, 30, 30, 1, 0);
		mouse(engine, SWT.MouseUp, 30, 30, 1, 0);
		// A press and release on the sprite makes it the scene's selection.
		assertSame(a, scene.getSelection());

		shell.dispose();
		int paints = scene.paints;
		pump(400);
		assertEquals("no frame after the shell is gone", paints, scene.paints);
		// Disposing the shell has to stop rendering: the paint count stays fixed and the
		// renderer's timer field is cleared.
		assertNull("the renderer's timer thread has ended", engine.getRenderer().timer);
	}

	@Test
	public void dragsAGroupWithItsChildrenAndResizesWithTheResizer() {
		// The group covers x 20..120, y 20..80. The child at (30, 30) sits inside it and is also
		// listed in the scene, and its parent is set to a container.
		GroupClazz group = new GroupClazz(new Rectangle(20, 20, 100, 60));
		Sprite g = new Sprite(group);
		Sprite child = new Sprite(box(30, 30, 20, 20, 0xFF00FF00));
		child.parent = new EntityContainer<>("dir");
		group.add(child);
		scene.add(g);
		scene.add(child);

		// The press at (100, 70) hits the group but not the child at 30..50. The drag adds (30,
		// 20), so the group moves to (50, 40) and the child moves with it to (60, 50).
		mouse(engine, SWT.MouseDown, 100, 70, 1, 0);
		mouse(engine, SWT.MouseMove, 110, 80, 0, SWT.BUTTON1);
		mouse(engine, SWT.MouseMove, 130, 90, 0, SWT.BUTTON1);
		mouse(engine, SWT.MouseUp, 130, 90, 1, 0);
		assertEquals(new Rectangle(50, 40, 100, 60), group.rect.get());
		assertEquals(new Rectangle(60, 50, 20, 20), child.shape.rect.get());

		// The resize handle is placed as a 6-pixel square over the child's new bottom-right corner
		// at (80, 70) and added to the scene so it can be hit.
		child.Resizer.BothAdjuster.rect = new Rectangle(78, 68, 6, 6);
		scene.add(child.Resizer.BothAdjuster);
		mouse(engine, SWT.MouseDown, 80, 70, 1, 0);
		mouse(engine, SWT.MouseMove, 85, 75, 0, SWT.BUTTON1);
		mouse(engine, SWT.MouseMove, 90, 80, 0, SWT.BUTTON1);
		mouse(engine, SWT.MouseUp, 90, 80, 1, 0);
		// The handle is dragged from (80, 70) to (90, 80), so width and height grow by 10 each,
		// from 20 to 30, and the position stays (60, 50).
		assertEquals(new Rectangle(60, 50, 30, 30), child.shape.rect.get());
	}

	@Test
	public void ctrlWheelZoomsAnimated() {
		Event key = new Event();
		key.keyCode = SWT.CTRL;
		// A Ctrl key-down sets the engine's control-held state, which the wheel handler below
		// checks.
		engine.notifyListeners(SWT.KeyDown, key);
		assertTrue(engine.isControlKeyHold());
		Event wheel = new Event();
		wheel.count = 1;
		engine.notifyListeners(SWT.MouseWheel, wheel);
		// Zooming is animated, so events are pumped before the zoom is read. One wheel notch gives
		// 1.1, and the engine passes it on to the scene.
		pump(800);
		assertEquals(1.1, engine.getZoom(), 1e-9);
		assertEquals(1.1, scene.getZoom(), 1e-9);
		engine.notifyListeners(SWT.KeyUp, key);
		assertFalse(engine.isControlKeyHold());
	}
}
