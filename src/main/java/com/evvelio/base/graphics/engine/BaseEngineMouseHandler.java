/*
 * Turns SWT mouse events on an engine canvas into hover, selection, dragging, dropping,
 * double-click entry, panning and zoom. Every handler first resolves the active engine through
 * Parent.getCurrentInstance() and that engine's mouse handler (pthis), so the press, drag and
 * selection state it reads and writes may belong to a different handler than this one. A press
 * hit-tests overlay tools first, then scene objects, and stores the hit as the selection. Later
 * moves with the button held promote the selection to dragItem, then either move that item or pan
 * the world through worldDraggable. Release sends dragItem through MouseUpDropItem, which guards
 * against re-entry and lets the scene accept or cancel the drop.
 */
package com.evvelio.base.graphics.engine;

import com.evvelio.base.Def;
import com.evvelio.base.Tracer;
import com.evvelio.base.UtilSwt;
import com.evvelio.base.UtilSys;
import com.evvelio.base.events.GlobalEvents;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.CanvasComposite;
import com.evvelio.base.graphics.EaseIterator;
import com.evvelio.base.graphics.engine.controls.BaseEntity;
import com.evvelio.base.graphics.engine.controls.DraggableTarget;
import com.evvelio.base.graphics.engine.controls.IDraggableTarget;
import com.evvelio.base.graphics.engine.controls.SizerClazz;
import com.evvelio.base.graphics.shapes.RectangleShape;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.IGetter;
import com.evvelio.base.sharp.LinkedList;

import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public class BaseEngineMouseHandler implements MouseListener, MouseMoveListener, MouseWheelListener {
	/**
	 * Owner engine used only to reach the current instance; dispose sets it to null, so no handler
	 * may run after dispose.
	 */
	public IBaseEngine Parent;
	public BaseEngineMouseHandler(IBaseEngine parent) {
		Parent = parent;
	}
	/**
	 * Item being dragged: taken from selection on the first held move, cleared on release, on a
	 * scene drop, or on a move without the button.
	 */
	public IDraggableTarget dragItem;

	public void dispose() {
		Parent = null;
		dragItem = null;
		selection = null;
		dragStencil = null;
	}

	/**
	 * Target picked by the last press, or worldDraggable when a left press hits empty space.
	 */
	protected IDraggableTarget selection;

	public IDraggableTarget getSelection() {
		return selection;
	}

	public void setSelection(IDraggableTarget selection) {
		this.selection = selection;
	}

	/**
	 * Resets only drag state; mouseIsDown is left alone, so callers that also end the press call
	 * cancelMouseDown.
	 */
	public void cancelDrag() {
		dragStencil = null;
		dragItem = null;
		dragBySelf = false;
		stencilDragging = false;
	}

	/**
	 * Clearing the flag stops the next mouseMove from dragging; the cursor is set only when it
	 * differs from the default.
	 */
	public void cancelMouseDown() {
		mouseIsDown = false;
		if (Parent.getCanvas().getCursor() != BaseEngineUtil.defaultCursor.get())
			Parent.getCanvas().setCursor(BaseEngineUtil.defaultCursor.get());
	}

	/**
	 * Repaints on enter and leave, repaints during dragOver only while a stencil is being dragged,
	 * and on dropAccept drops the current dragItem at the pointer.
	 */
	public final DropTargetListener nullDropListener = new DropTargetAdapter() {
		@Override
		public void dragEnter(DropTargetEvent event) {
			Parent.invalidateRenderer();
		}

		@Override
		public void dragLeave(DropTargetEvent event) {
			Parent.invalidateRenderer();
		}

		@Override
		public void dragOver(DropTargetEvent event) {
			if (dragStencil == null) {
				return;
			}
		    	Parent.invalidateRenderer();
		}

		@Override
		public void dropAccept(DropTargetEvent event) {
		    	dropStencilOnDiagram();
		}
	};

	/**
	 * A null composite is ignored; any target stored under the "DropTarget" data key is disposed
	 * and the key cleared.
	 */
	public static void clearDropTarget(Composite c) {
		if (c == null)
			return;
		DropTarget dropTarget = (DropTarget) c.getData("DropTarget");
		if (dropTarget != null)
			dropTarget.dispose();
		c.setData("DropTarget", null);
	}

	public static void setDummyTarget(Composite c, DropTargetListener nullDropListener) {
		clearDropTarget(c);
		DropTarget dummyTarget = new DropTarget(c, DND.DROP_MOVE);
		dummyTarget.setTransfer(Def.textTransfer);
		dummyTarget.addDropListener(nullDropListener);
	}

	/**
	 * Returns an undo action; with no composite it returns a no-op, otherwise the action clears
	 * whatever target is stored on the canvas composite when it runs.
	 */
	public Delegates.Action createDragAndDrop(DropTargetListener listener) {
		if (Parent.getCanvas().getComposite() == null) {
			return () -> {
			};
		}
		clearDropTarget(Parent.getCanvas().getComposite());
		DropTarget dropTarget = new DropTarget(Parent.getCanvas().getComposite(), DND.DROP_MOVE);
		dropTarget.setTransfer(Def.textTransfer);
		dropTarget.addDropListener(listener);

		return () -> {
			clearDropTarget(Parent.getCanvas().getComposite());
		};
	}

	/**
	 * The getter is evaluated on each call, so the cursor instance is fetched fresh every time.
	 */
	public void setCursor(IGetter<Cursor> cursor) {
		Parent.getCanvas().setCursor(cursor.get());
	}

	public Cursor getCursor() {
		return Parent.getCanvas().getCursor();
	}

	// MOUSEMOVE HANDLING
	public static final double MouseHoverMillis = 400;

	/**
	 * Reference point for dwell detection, re-based whenever the pointer moves far enough.
	 */
	TimeStampTickMouseInfo tickedMousePosition = new TimeStampTickMouseInfo(new Point(0, 0), false);

	/**
	 * A move of 5 or more by getDistance re-bases the reference; a smaller move with on set fires
	 * a dwell at the stored reference once 400 ms have passed, then re-bases. Example: reference
	 * (100,100) taken at t=0, call with (100,103) at t=450 gives distance 3 and elapsed 450, so
	 * the dwell fires at (100,100).
	 */
	public void updateCurrentMousePosition(Point newDown, boolean on) {
		Point currPos = tickedMousePosition.getPoint();
		long time = tickedMousePosition.getTime();
		long now = System.currentTimeMillis();
		double distance = BaseEngineUtil.getDistance(currPos, newDown);
		if (distance >= 5) { // threshold
			tickedMousePosition.update(newDown, on);
		} else {
			if (on) {
				if ((now - time) >= MouseHoverMillis) {
					onMouseDwelled(currPos);
					tickedMousePosition.update(newDown, on);
				}
			}
		}
	}

	/**
	 * Set by mouseDown; cleared by mouseUp and cancelMouseDown.
	 */
	public volatile boolean mouseIsDown = false;

	protected GlobalEvents.IDisposable statusDisposable;

	/**
	 * Target currently told it is hovered; a repeat dwell over the same target does not notify it
	 * again.
	 */
	protected IDraggableTarget dwellItem;

	/**
	 * Only nulled here; dragOver in nullDropListener repaints only while it is non-null.
	 */
	protected Object dragStencil;

	/**
	 * Tells the hovered target to stop hovering, using -1,-1 as coordinates.
	 */
	public void onMouseCancelDwell() {
		if (dwellItem != null) {
			dwellItem.mouseHover(false, -1, -1);
		}
		dwellItem = null;
	}

	/**
	 * No hover while pressed or animating. The point is converted to scene coordinates before
	 * hit-testing, and empty space leaves dwellItem null.
	 */
	public void onMouseDwelled(Point e) {
		IBaseEngine blkEditor = Parent.getCurrentInstance();
		BaseEngineMouseHandler pthis = blkEditor.getMouseHandler();
		if (pthis.mouseIsDown) {
			onMouseCancelDwell();
			return;
		}
		if (blkEditor.getRenderer().isAnimating()) {
			onMouseCancelDwell();
			return;
		}
		Point origPoint = new Point(e.x, e.y);
		Point refTransPoint = blkEditor.getCurrentScene().toScaledOffsetPoint(origPoint);
		IBaseEngineScene scene = blkEditor.getRenderer().getCurrentScene();
		IDraggableTarget item = this.GetDraggableTarget(refTransPoint.x, refTransPoint.y);
		if (item != null) {
			if (item != dwellItem) {
				item.mouseHover(true, refTransPoint.x, refTransPoint.y);
			}
		}
		dwellItem = item;
	}

	public boolean dragBySelf = false;
	/**
	 * Reset on release and when a move arrives with no button or modifier state.
	 */
	public boolean stencilDragging = false;

	@Override
	public void mouseMove(MouseEvent e) {
		IBaseEngine blkEditor = Parent.getCurrentInstance();
		BaseEngineMouseHandler pthis = blkEditor.getMouseHandler();
        // Moves are ignored while another shell is active, but only when the canvas has a
        // composite to compare with.
        if (blkEditor.getCanvas().getComposite() != null)
        if (Display.getDefault().getActiveShell() != blkEditor.getCanvas().getComposite().getShell()) {
            return;
        }
        
		blkEditor.invalidateRenderer();

		Point origPoint = new Point(e.x, e.y);
		Point refOrigPoint = new Point(e.x, e.y);
		Point refTransPoint = blkEditor.getCurrentScene().toScaledOffsetPoint(origPoint);
		Var<Point> transPoint = new Var<>(blkEditor.getCurrentScene().toScaledOffsetPoint(origPoint));

		IBaseEngineScene scene = blkEditor.getRenderer().getCurrentScene();

		onMouseCancelDwell();

		if (pthis.mouseIsDown) {
			if (blkEditor.getRenderer().isAnimating()) {
				return;
			}

			// When the scene forbids item dragging, the press is turned into world panning:
			// worldDraggable becomes the selection, records its start point, and receives every
			// move.
			if (pthis.dragItem != null) {
				if (!pthis.Parent.getCurrentScene().CanDragItem()) {
					if (pthis.selection != worldDraggable) {
						pthis.selection = worldDraggable;
						if (pthis.selection.mouseAction(true, refTransPoint.x, refTransPoint.y)) {
							pthis.cancelMouseDown();
						}
					}
					pthis.worldDraggable.mouseMoved(true, refTransPoint.x, refTransPoint.y);
				} else {
					// The item moves first, then the scene gets drag-over feedback for it; panning
					// the world gives no such feedback.
					pthis.dragItem.mouseMoved(true, transPoint.get().x, transPoint.get().y);

					if (pthis.dragItem != worldDraggable) {

						pthis.Parent.getRenderer().getCurrentScene().handleDragOver(pthis.dragItem, transPoint.get().x,
								transPoint.get().y);
					}
				}
			} else {
				// The first held move only promotes the selection, so the drag begins on the next
				// move event.
				pthis.dragItem = selection;
			}
		} else {
			// A drag left over after release gets a final mouseMoved(false) and is then dropped.
			if (pthis.dragItem != null) {
				pthis.dragItem.mouseMoved(false, refTransPoint.x, refTransPoint.y);
				pthis.dragItem = null;
			} else {
				Var<Boolean> handled = new Var<>(false);
				// Tool-panel sprites are tested in raw control coordinates and scene sprites in
				// scaled, offset coordinates; a draggable, enterable or tool-panel sprite under
				// the pointer sets the hand cursor.
				BaseEngineUtil.ForeachSpriteObject(blkEditor.getRenderer().getCurrentScene(), true, (fromToolPanel, attr) -> {
					// When D&D , the sprites user data may be disposed
					blkEditor.getCurrentScene();
					if (attr.isDisposed()) {
						return false;
					}
					Point ptSelect = refTransPoint;
					if (fromToolPanel)
						ptSelect = refOrigPoint;
					if (attr.isHit(ptSelect.x, ptSelect.y)) {
						if (attr.supportDrag() || attr.canEnter()) {
							pthis.setCursor(BaseEngineUtil.handCursor);
							handled.set(true);
							return true;
						} else if (fromToolPanel) {
							pthis.setCursor(BaseEngineUtil.handCursor);
							handled.set(true);
							return true;
						}
					}
					return false;
				});

				if (!handled.get()) {
					if (pthis.getCursor() != BaseEngineUtil.defaultCursor.get()) {
						pthis.setCursor(BaseEngineUtil.defaultCursor);
					}
				}
				// A move with zero count, button and state mask while a stencil drag is flagged
				// ends that drag and the press.
				if (e.count == 0 && e.button == 0 && e.stateMask == 0) {
					if (stencilDragging) {
						mouseIsDown = false;
						pthis.cancelDrag();
						pthis.cancelMouseDown();
					}
				}
			}
		}
	}

	/**
	 * Returns the topmost enabled target hit at the given point.
	 */
	public IDraggableTarget GetDraggableTarget(int x, int y) {
		// Tests only scene objects, never the overlay.
		return GetDraggableTarget(x, y, false);
	}

	/**
	 * With selectOverlay set, only overlay tool objects are tested. Otherwise the scene's
	 * clickable list is used, unless the scene has layers. Then the layers' clickable objects are
	 * walked from the last layer back, each from its last entry back, so later entries win. A
	 * single layer with no clickable objects keeps the scene list.
	 */
	public IDraggableTarget GetDraggableTarget(int x, int y, boolean selectOverlay) {
		IBaseEngine blkEditor = Parent.getCurrentInstance();
		BaseEngineMouseHandler pthis = blkEditor.getMouseHandler();
		Iterable<BaseEntity<DraggableTarget>> target = blkEditor.getCurrentScene().getClickableObjects().backiterable();
		if (selectOverlay) {
			target = blkEditor.getCurrentScene().getOverlayToolObjects().backiterable();
		}else {
			
		LinkedList<IObjectLayer> layers = blkEditor.getCurrentScene().getLayers();
		if (!layers.IsEmpty.get()) {
			if(layers.Count.get() != 1 ||
					!layers.First.get().Value.getClickableObjects().IsEmpty.get()){
			target = Delegates.forall(Delegates.iterator(Delegates.forall(
					Delegates.EnumerateNestedIterator(
							layers
							.backiterator(), (layer -> {
						return layer.getClickableObjects().backiterator();
					}))), obj -> obj.Value));
		}}
		}
		// Null tags and disposed or disabled targets are skipped; an exception during one hit test
		// is logged and the walk goes on.
		for (BaseEntity<DraggableTarget> entry : target) {
			try {
				if (entry == null || entry.Tag == null)
					continue;
				DraggableTarget attr = entry.Tag.get();
				if (attr == null || attr.isDisposed() || !attr.getEnabled())
					continue;
				if (attr == null)
					continue;
				if (attr.isHit(x, y)) {
					return attr;
				}
			} catch (Exception ee) {
				Tracer.D(ee);
			}
		}
		return null;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		IBaseEngine blkEditor = Parent.getCurrentInstance();
		BaseEngineMouseHandler pthis = blkEditor.getMouseHandler();
		if (e.button != Def.MOUSE_LEFT) {
			return;
		}
		blkEditor.invalidateRenderer();
		if (blkEditor.getRenderer().isAnimating()) {
			blkEditor.getRenderer().CancelAnimate();
			return;
		}
		Point origPoint = new Point(e.x, e.y);
		Point refTransPoint = blkEditor.getCurrentScene().toScaledOffsetPoint(origPoint);
		IBaseEngineScene scene = blkEditor.getRenderer().getCurrentScene();
		IDraggableTarget item = pthis.GetDraggableTarget(refTransPoint.x, refTransPoint.y);
		if (item != null) {
			// Enterable items animate from their sprite's shape, or from the item itself when it
			// is a RectangleShape. When the animation ends, the sprite's parent is entered on the
			// UI thread.
			if (item.canEnter()) {
				RectangleShape shape = null;
				if (item.getSpriteObject() != null) {
					shape = item.getSpriteObject().shape;
				} else if (item instanceof RectangleShape) {
					shape = (RectangleShape) item;
				}
				EaseIterator<Object> animate = BaseEngineUtil.newDoubleClickAnimation(scene, shape,
						() -> UtilSys.runOnUi(() -> {
							if (item.getSpriteObject() != null)
								blkEditor.getRenderer().getCurrentScene().enterItem(item.getSpriteObject().parent);
						}));
				blkEditor.getRenderer().animate(blkEditor.getRenderer().createSnapshotAdditionEffect(animate), true);
			}
		}
	}

	/**
	 * Same as the four-argument form with triggerGroupAction true.
	 */
	public void MouseUpDropItem(int x, int y, IDraggableTarget e) {
		MouseUpDropItem(x, y, e, true);
	}

	/**
	 * Re-entry guard: a drop started while another drop is being handled is ignored.
	 */
	volatile boolean handlingMouseUpDrop = false;

	public void MouseUpDropItem(int x, int y, IDraggableTarget e, boolean triggerGroupAction) {
		IBaseEngine blkEditor = Parent.getCurrentInstance();
		BaseEngineMouseHandler pthis = blkEditor.getMouseHandler();
		if (pthis.handlingMouseUpDrop)
			return;
		pthis.handlingMouseUpDrop = true;
		try {
			pthis.MouseUpDropItemNoRecursive(x, y, e, triggerGroupAction);
		} catch (Exception e1) {
		}
		pthis.handlingMouseUpDrop = false;
	}

	/**
	 * The item's own release handler runs first and may consume the drop. A sizer ends here
	 * without a scene cancelDrag, and an item without a sprite returns leaving dragItem for the
	 * caller to clear. If the scene accepts the drop, processing stops there. Every other case,
	 * including a logged exception, falls through to clear the drag, reset the cursor and cancel
	 * the scene drag.
	 */
	protected synchronized void MouseUpDropItemNoRecursive(int x, int y, IDraggableTarget e, boolean triggerGroupAction) {
		IBaseEngine blkEditor = Parent.getCurrentInstance();
		BaseEngineMouseHandler pthis = blkEditor.getMouseHandler();
		Point refOrigPoint = new Point(x, y);
		Point origPoint = new Point(x, y);
		Point refTransPoint = blkEditor.getCurrentScene().toScaledOffsetPoint(origPoint);

		IBaseEngineScene scene = blkEditor.getCurrentScene();
		if (e != null) {
			try {
				if (e.mouseAction(false, refOrigPoint.x, refOrigPoint.y))
					return;

				if (e instanceof SizerClazz) {
					pthis.dragItem = null;
					return;
				}

				if (e.getSpriteObject() == null) {
					return;
				}

				if (blkEditor.getRenderer().getCurrentScene().handleDrop(e, origPoint.x, origPoint.y)) {
					pthis.dragItem = null;
					return;
				}
			} catch (Exception ee) {
				Tracer.D(ee);
			}
		}
		pthis.dragItem = null;
		if (blkEditor.getCanvas().getCursor() != BaseEngineUtil.defaultCursor.get())
			blkEditor.getCanvas().setCursor(BaseEngineUtil.defaultCursor.get());
		blkEditor.getRenderer().getCurrentScene().cancelDrag();
	}

	/**
	 * Reads the global pointer position and converts it to canvas coordinates, then drops the
	 * current dragItem there.
	 */
	protected void dropStencilOnDiagram() {
		IBaseEngine blkEditor = Parent.getCurrentInstance();
		BaseEngineMouseHandler pthis = blkEditor.getMouseHandler();
		if (pthis.dragItem == null)
			return;
		Point origPt = blkEditor.getCanvas().toControl(UtilSwt.getMouseLocation());
		MouseUpDropItem(origPt.x, origPt.y, pthis.dragItem);
	}

	@Override
	public void mouseDown(final MouseEvent e) {
		IBaseEngine blkEditor = Parent.getCurrentInstance();
		BaseEngineMouseHandler pthis = blkEditor.getMouseHandler();
		blkEditor.invalidateRenderer();
		pthis.mouseIsDown = true;
		if (blkEditor.getRenderer().isAnimating()) {
			blkEditor.getRenderer().CancelAnimate();
			return;
		}
		Point refOrigPoint = new Point(e.x, e.y);
		Point origPoint = new Point(e.x, e.y);
		Point refTransPoint = blkEditor.getCurrentScene().toScaledOffsetPoint(origPoint);
		Point transPoint = blkEditor.getCurrentScene().toScaledOffsetPoint(origPoint);

		IBaseEngineScene scene = blkEditor.getRenderer().getCurrentScene();

		boolean mouseOutOfRange = false;

		// Overlay tools are tested in raw coordinates first; a hit sends the press only to that
		// tool.
		IDraggableTarget nextSelection = pthis.GetDraggableTarget(refOrigPoint.x, refOrigPoint.y, true);
        if (nextSelection != null) {
            if (nextSelection.mouseAction(true, refOrigPoint.x, refOrigPoint.y))
                cancelMouseDown();
            return;
        }
        nextSelection = pthis.GetDraggableTarget(refTransPoint.x, refTransPoint.y);
		
		if (mouseOutOfRange) {
			nextSelection = null;
		}
		// The selection stays unchanged only when the hit sprite is not selectable; that item
		// still receives the press.
		boolean selectionChanged = true;
		if (nextSelection != null) {
			if (nextSelection.getSpriteObject() != null) {
				if (!nextSelection.getSpriteObject().selectable) {
					selectionChanged = false;
				}
			}
		}
		// Other buttons may change the selection but never start a drag or hover.
		if (e.button != Def.MOUSE_LEFT) {
			if (selectionChanged) {
				pthis.selection = nextSelection;
				blkEditor.getRenderer().getCurrentScene().setSelection(nextSelection);
			}
			cancelMouseDown();
			onMouseCancelDwell();
			return;
		}

		// A left press on a target forwards the press to it. On empty space, worldDraggable
		// records the start point for panning, and a true result from mouseAction ends the press.
		if (selectionChanged) {
			pthis.selection = nextSelection;
			blkEditor.getRenderer().getCurrentScene().setSelection(nextSelection);
			if (selection != null) {
				nextSelection.mouseAction(true, transPoint.x, transPoint.y);
			} else {
				pthis.selection = worldDraggable;
				if (pthis.selection.mouseAction(true, transPoint.x, transPoint.y)) {
					cancelMouseDown();
				}
			}
		} else {
			if (nextSelection != null) {
				if (nextSelection.mouseAction(true, transPoint.x, transPoint.y))
					cancelMouseDown();
			} 
		}
	}

	/**
	 * Panning target. While held and the scene allows world dragging, the scene may handle the
	 * drag itself through handleWorldDrag. Otherwise the canvas offset grows by the distance from
	 * the recorded press point. Example: pressed at (50,50) and moved to (60,45) gives an offset
	 * change of (+10,-5).
	 */
	public DraggableTarget worldDraggable = new DraggableTarget() {
		@Override
		public boolean mouseMoved(boolean on, int x, int y) {
			IBaseEngine blkEditor = BaseEngineMouseHandler.this.Parent.getCurrentInstance();
			if (on) {
				if (blkEditor.getCurrentScene().isWorldDraggable()) {
					Point mouseDown = this.mouseDownPosition.get();
					{
						if (blkEditor.getCurrentScene().handleWorldDrag(mouseDown, x, y)) {
							return true;
						}
						Point newOffset = blkEditor.getCanvas().getOffset();
						newOffset.x += x - mouseDown.x;
						newOffset.y += y - mouseDown.y;
						blkEditor.getCanvas().setOffset(newOffset.x, newOffset.y);
						return true;
					}
				}
			}
			return false;
		}

		@Override
		public boolean mouseAction(boolean on, int x, int y) {
			if (on) {
				mouseDownPosition.set(new Point(x, y));
			}
			return false;
		}
	};

	@Override
	public void mouseUp(final MouseEvent e) {
		IBaseEngine blkEditor = Parent.getCurrentInstance();
		BaseEngineMouseHandler pthis = blkEditor.getMouseHandler();
		if (e.button != Def.MOUSE_LEFT)
			return;
		blkEditor.invalidateRenderer();
		pthis.mouseIsDown = false;
		if (blkEditor.getRenderer().isAnimating()) {
			return;
		}
		if (pthis.dragItem != null) {
			MouseUpDropItem(e.x, e.y, pthis.dragItem);
		}
		pthis.stencilDragging = false;
		pthis.dragItem = null;
	}

	@Override
	public void mouseScrolled(MouseEvent e) {
		IBaseEngine blkEditor = Parent.getCurrentInstance();
		BaseEngineMouseHandler pthis = blkEditor.getMouseHandler();
		blkEditor.invalidateRenderer();
		if (blkEditor.getRenderer().isAnimating()) {
			return;
		}
		if (blkEditor.isControlKeyHold()) {
			if (!blkEditor.getCurrentScene().isWorldResizable()) {
				return;
			}
			double _zoom = Parent.getRenderer().getZoom();
			if (e.count > 0) {
				if (_zoom < 4.0) {
					_zoom += .1;
				} else
					_zoom = 4;

			} else if (e.count < 0) {
				if (_zoom - .1 > 0.1)
					_zoom -= .1;
				else
					_zoom = 0.1;
			}
			// Copy is effectively final so the lambda below can capture it.
			double zoom = _zoom;

			// The zoom animation is installed as the renderer's pre-effect, and the engine's zoom
			// value is stored in its callback.
			blkEditor.getRenderer().animationIteratorPreEffect = ((CanvasComposite) blkEditor.getCanvas().getComposite()).zoomTo(zoom, () -> {
				blkEditor.setZoomValue(zoom);
			});
		} else {
			// Without Control, the scene gets a world drag from the current offset to a point
			// shifted 20 per wheel step vertically; the canvas offset is not set here.
			if (blkEditor.getCurrentScene().isWorldDraggable()) {
				Point offset = Parent.getCanvas().getOffset();
                blkEditor.getCurrentScene().handleWorldDrag(offset, offset.x, offset.y + 20 * e.count);
            }
		}
	}

}
