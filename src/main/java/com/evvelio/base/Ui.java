package com.evvelio.base;

import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.EaseIterator;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.ui.DialogInternalError;
import com.evvelio.base.ui.DialogStatusLine;
import com.evvelio.base.ui.IDialogStatusLine;
import com.evvelio.base.ui.NullableDialogStatusLine;

import java.awt.Robot;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.fieldassist.ContentProposal;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalProvider;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolTip;
import org.eclipse.swt.widgets.Tree;

/**
 * This class is for the shared UI utility functions.
 * 
 */
public class Ui {
	/**
	 * Preference value stored when the user chose not to be asked again.
	 */
	public static final String ALWAYS = "always";
	
	/**
	 * A class for collecting all possible errors including displaying UI error
	 * message.
	 */
	public static class UIErrorMessageBuffer {
		/**
		 * Holding all strings to be displayed in a UI component.
		 */
		public Var<String> msg = new Var<String>();

		/**
		 * Constructor.
		 * 
		 * @param msg
		 *            The bound error variable.
		 */
		public UIErrorMessageBuffer(Var<String> msg) {
			this.msg = msg;
		}

		/**
		 * Show the error message.
		 * 
		 * @param message
		 *            The message.
		 * @param title
		 *            If specified the title.
		 */
		public void showMessage(String message, String... title) {
			// Without a bound variable the message goes to a dialog. Otherwise it is stored in the
			// variable and no dialog appears.
			if (this.msg == null) {
				Ui.showMessage(message, title);
			} else {
				this.msg.set(message);
			}
		}
	}

	/**
	 * A class for handling dropdown combo content proposal.
	 */
	public static class StringArrayContentProposalProvider implements IContentProposalProvider {
		private Combo cboRepo = null;
		private CCombo ccboRepo = null;

		/**
		 * Constructor.
		 * 
		 * @param cboRepo
		 *            The target combo object.
		 */
		public StringArrayContentProposalProvider(Combo cboRepo) {
			this.cboRepo = cboRepo;
		}

		/**
		 * Constructor.
		 * 
		 * @param cboRepo
		 *            The target combo object.
		 */
		public StringArrayContentProposalProvider(CCombo cboRepo) {
			this.ccboRepo = cboRepo;
		}

		@Override
		public IContentProposal[] getProposals(final String contents, final int position) {
			List<IContentProposal> proposals = new ArrayList<IContentProposal>();
			String[] items = null;

			// Ensure that the content assists act on the correct combo box
			if (cboRepo != null) {
				items = cboRepo.getItems();
			} else if (ccboRepo != null) {
				items = ccboRepo.getItems();
			}

			for (String url : items) {
				// Items that contain the contents, ignoring case, are
				// considered matches.
				if (url.toLowerCase().contains(contents.toLowerCase())) {
					proposals.add(new ContentProposal(url, url, null, position));
				}
			}

			// When nothing matches, the typed text itself is offered, labelled as user input, so
			// it can still be accepted.
			if (contents != null && proposals.isEmpty()) {
				proposals.add(new ContentProposal(contents, contents + " (User Input)", null, position));
			}

			return proposals.toArray(new IContentProposal[] {});
		}
	}

	/**
	 * Select the specified radio button and deselect the rest of all.
	 * 
	 * @param btn
	 *            The specified radio button.
	 */
	public static void selectRadioButton(Button btn) {
		Composite parent = btn.getParent();
		for (Control c : parent.getChildren()) {
			// Only sibling radio buttons under the same parent are cleared, and other controls are
			// left untouched.
			if (c != btn && c instanceof Button && (c.getStyle() & SWT.RADIO) != 0) {
				((Button) c).setSelection(false);
			}
		}
		// The target is selected last, so it ends up as the only selected radio button.
		btn.setSelection(true);
	}

	/**
	 * Create an {@link UIErrorMessageBuffer} object to allow displaying the
	 * content given in the parameter.
	 * 
	 * @param errorMessage
	 *            The string to accept the errors.
	 * @return An {@link UIErrorMessageBuffer} object to collect errors.
	 */
	public static UIErrorMessageBuffer ERR(Var<String> errorMessage) {
		return new UIErrorMessageBuffer(errorMessage);
	}

	/**
	 * Let user to select a positive integer from 1 to the maximum value given
	 * in the parameter.
	 * 
	 * @param max
	 *            Maximum.
	 * @return The selected value.
	 */
	public static int selectNumberOfEntry(int max) {
		// A max below 1 returns -1 without showing anything, the same value returned when the user
		// cancels.
		if (max < 1) {
			return -1;
		}

		// For max = 3 the pattern is "c:1,2,3::Number of entries to add". The field between the
		// two colons is empty, so no default is preselected.
		String pattern = "c:1";
		for (int i = 2; i <= max; i++) {
			pattern += "," + String.valueOf(i);
		}
		pattern += "::Number of entries to add";

		CommonTemplateEntry template = new CommonTemplateEntry(pattern);
		return UtilSys.runOnUiSync(() -> {
			SsTemplateInputDialog dialog = new SsTemplateInputDialog(null, null, null, null, template);
			// OK starts enabled, so the dialog can be confirmed without any edit.
			dialog.enableOkByDefault();
			if (dialog.open() == Window.CANCEL) {
				return -1;
			}
			return Util.val(template.getValue());
		});
	}

	/**
	 * Schedule and execute UI animation iterator.
	 * 
	 * @param iter
	 *            The iterator of the animation.
	 * @param period
	 *            The timer period.
	 */
	public static void animateIter(EaseIterator<Integer> iter, int period) {
		// Each timer tick runs one step and reschedules only while steps remain, so the iterator
		// is drained one step per period. This must run on a thread that has a current Display,
		// because Display.getCurrent() is dereferenced directly.
		Display.getCurrent().timerExec(period, () -> {
			if (iter.hasNext()) {
				iter.next();
			}
			if (iter.hasNext()) {
				animateIter(iter, period);
			}
		});
	}

	/**
	 * Animate the mouse cursor from current position to the point given in the
	 * parameters.
	 * 
	 * @param pos
	 *            The target position to move.
	 * @param size
	 *            The size of the area.
	 * @param afterAnimate
	 *            If specified the Action to be executed after animation is done.
	 */
	public static void aniMouseMove(Point pos, Point size, Delegates.Action afterAnimate) {
		aniMouseMove(new Rectangle(pos.x, pos.y, size.x, size.y), afterAnimate);
	}

	/**
	 * Animate the mouse cursor from current position to the point given in the
	 * parameters.
	 * 
	 * @param rect
	 *            The area where the cursor to be moved to.
	 * @param afterAnimate
	 *            If specified the Action to be executed after animation is done.
	 */
	public static void aniMouseMove(Rectangle rect, Delegates.Action afterAnimate) {
		try {
			EaseIterator<Integer> iter = new EaseIterator<Integer>() {
				Robot robot = new Robot();
				int movement = 10;
				Point point = new Point(rect.x, rect.y);
				Point size = new Point(rect.width, rect.height);
				// The target is the centre of the rectangle. For example, x=100, y=50, width 40
				// and height 20 give a target of (120, 60).
				int targetX = point.x + size.x / 2, targetY = point.y + size.y / 2;
				Point currentPos = UtilSwt.getMouseLocation();
				int startX = currentPos.x, startY = currentPos.y;
				// The per-step offset uses integer division, so it truncates toward zero. For
				// example, a start of (0, 0) and a target of (95, 47) give steps of 9 and 4.
				int stepX = (targetX - startX) / movement, stepY = (targetY - startY) / movement;
				int idx = 0;

				@Override
				public Integer next() {
					int ret = idx;
					// The cursor is placed at the current point before the point advances, so the
					// first call leaves the cursor at the start position. With the numbers above,
					// the ten calls visit x = 0, 9, ..., 81.
					robot.mouseMove(startX, startY);
					startX = startX + stepX;
					startY = startY + stepY;
					idx++;

					// After completing action, move to target position.
					if (!hasNext()) {
						// The last step jumps straight to the exact target, which absorbs the
						// truncation lost in each step. afterAnimate runs only after that final
						// move, on the timer callback.
						robot.mouseMove(targetX, targetY);

						// Execute any post-execution action.
						if (afterAnimate != null) {
							afterAnimate.Invoke();
						}
					}
					return ret;
				}

				@Override
				public boolean hasNext() {
					if (idx < movement) {
						return true;
					}
					return false;
				}
			};
			// Ten steps at 100 ms each make the animation take about one second. Any exception
			// while setting it up, including failure to create the Robot, is ignored, and
			// afterAnimate is then never run.
			Ui.animateIter(iter, 100);
		} catch (Exception e) {
		}
	}

	/**
	 * Animate a Control target is selected.
	 * 
	 * @param targetObject
	 *            The object to be targeted.
	 * @param afterAnimate
	 *            If specified the Action to perform after execution is completed.
	 */
	public static void aniMouseMove(Control targetObject, Delegates.Action afterAnimate) {
		if (targetObject == null) {
			return;
		}
		// toDisplay converts the control's origin to screen coordinates, which is what the mouse
		// move expects.
		Point pos = targetObject.toDisplay(0, 0);
		Point size = targetObject.getSize();
		aniMouseMove(pos, size, afterAnimate);
	}

	/**
	 * Create a menuitem on the menu.
	 * 
	 * @param menu
	 *            The menu to add a menuitem.
	 * @param caption
	 *            The string to be displayed.
	 * @param image
	 *            The image to be displayed.
	 * @param handler
	 *            The event handlers to be attached.
	 * @param style
	 *            The style of this menuitem.
	 * @return The created menuitem.
	 */
	public static MenuItem createMenuItem(Menu menu, String caption, Image image, SelectionListener handler,
			Integer... style) {
		return createMenuItem(-1, menu, caption, image, handler, style);
	}

	/**
	 * Create a menuitem on the menu.
	 * 
	 * @param index
	 *            The desired location.
	 * @param menu
	 *            The menu to add a menuitem.
	 * @param caption
	 *            The string to be displayed.
	 * @param image
	 *            The image to be displayed.
	 * @param handler
	 *            The event handlers to be attached.
	 * @param style
	 *            The style of this menuitem.
	 * @return The created menuitem.
	 */
	public static MenuItem createMenuItem(int index, Menu menu, String caption, Image image, SelectionListener handler,
			Integer... style) {
		int itemStyle = 0;
		if (style.length > 0) {
			int givenStyle = style[0];
			if ((givenStyle & SWT.SEPARATOR) != 0) {
				new MenuItem(menu, SWT.SEPARATOR);
				// The separator bit is removed before it is used as the item style, so it only
				// produces a separate separator item. That separator is always appended at the end
				// of the menu, even when the item itself goes in at a given index. For example,
				// SWT.SEPARATOR | SWT.CHECK becomes a separator followed by a check item.
				givenStyle -= SWT.SEPARATOR;
			}
			itemStyle = givenStyle;
		}

		MenuItem result = null;
		// A negative index appends the item, and any other index inserts it at that position.
		if (index < 0) {
			result = new MenuItem(menu, itemStyle);
		} else {
			result = new MenuItem(menu, itemStyle, index);
		}
		result.setText(caption);
		if (image != null) {
			result.setImage(image);
		}
		if (handler != null) {
			result.addSelectionListener(handler);
		}
		return result;
	}

	/**
	 * Get the first {@link SsNode} node in the {@link TreeViewer}.
	 * 
	 * @param viewer
	 *            The {@link TreeViewer} of SsOut.
	 * @return The first {@link SsNode} node.
	 */
	public static SsNode getFirstLeaf(TreeViewer viewer) {
		SsNode result = null;
		SsNode rootNode = getRootNodeFromViewer(viewer);
		if (rootNode != null) {
			result = rootNode.getFistLeaf();
		}
		return result;
	}

	/**
	 * Focus the first {@link SsNode} in the {@link TreeViewer}.
	 * 
	 * @param viewer
	 *            The {@link TreeViewer} of SsOut.
	 */
	public static void focusFirstLeaf(TreeViewer viewer) {
		SsNode leafNode = getFirstLeaf(viewer);
		if (leafNode != null) {
			viewer.setSelection(new StructuredSelection(leafNode), true);
		}
	}

	/**
	 * Show focus on the root node in the element.
	 * 
	 * @param viewer
	 *            The {@link TreeViewer} to be addressed.
	 */
	public static void focusOnRoot(TreeViewer viewer) {
		SsNode rootNode = getRootNodeFromViewer(viewer);
		if (rootNode != null) {
			viewer.setSelection(new StructuredSelection(rootNode), true);
		}
	}

	/**
	 * Get the root {@link SsNode} from the {@link TreeViewer} object.
	 * 
	 * @param viewer
	 *            THe {@link TreeViewer} to provide the root.
	 * @return The root {@link SsNode} of the target {@link TreeViewer} object.
	 */
	public static SsNode getRootNodeFromViewer(TreeViewer viewer) {
		SsNode result = null;
		Tree tree = viewer.getTree();
		// An empty tree yields null. The first top-level item is taken as the root, and data that
		// is not an SsNode is reported as an internal error and also yields null.
		if (tree.getItemCount() > 0) {
			Object obj = tree.getItem(0).getData();
			if (obj instanceof SsNode) {
				result = (SsNode) obj;
			} else {
				Ui.showInternalError(Message.Ui_un_tree_item);
			}
		}

		return result;
	}

	/**
	 * Show focus on the root node in the viewer.
	 * 
	 * @param viewer
	 *            The target SsOut viewer.
	 */
	public static void focusRoot(TreeViewer viewer) {
		SsNode rootNode = getRootNodeFromViewer(viewer);
		if (rootNode != null) {
			viewer.setSelection(new StructuredSelection(rootNode), true);
		}
	}

	/**
	 * Get the selected node from the {@link TreeViewer} of SsOut.
	 * 
	 * @param treeViewer
	 *            The {@link TreeViewer} of SsOut.
	 * @return The selected node.
	 */
	public static SsNode getSelectedNode(TreeViewer treeViewer) {
		// This cast assumes the viewer's selection is always a TreeSelection.
		TreeSelection treeSelection = (TreeSelection) treeViewer.getSelection();
		if (!treeSelection.isEmpty()) {
			Object object = treeSelection.getFirstElement();
			if (object != null && object instanceof SsNode) {
				return (SsNode) object;
			}
		}
		return null;
	}

	/**
	 * Get the selected nodes from the {@link TreeViewer} of SsOut.
	 * 
	 * @param treeViewer
	 *            The {@link TreeViewer} of SsOut.
	 * @return The selected nodes.
	 */
	public static ArrayList<SsNode> getSelectedNodes(TreeViewer treeViewer) {
		ArrayList<SsNode> result = new ArrayList<SsNode>();
		ITreeSelection structuredSelection = treeViewer.getStructuredSelection();
		if (!structuredSelection.isEmpty()) {
			List<?> list = treeViewer.getStructuredSelection().toList();
			for (Object object : list) {
				// Selected elements that are not SsNode are skipped, and an empty selection gives
				// an empty list, never null.
				if (object instanceof SsNode) {
					result.add((SsNode) object);
				}
			}
			return result;
		}
		return result;
	}
	
	/**
	 * Shows InputBox dialog.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param caption
	 *            Dialog caption.
	 * @param defValue
	 *            Default value.
	 * @param validator
	 *            Custom input validator.
	 * @return The trimmed input, or null if cancelled or no caption is given.
	 */
	public static String inputBox(String title, String caption, String defValue, IInputValidator validator) {
		// Calls from other threads re-enter synchronously on the UI thread, and the caller blocks
		// until the user answers.
		if (UtilSys.isInvokeRequired()) {
			return UtilSys.runOnUiSync(() -> {
				return inputBox(title, caption, defValue, validator);
			});
		}
		if (caption != null) {
			// The dialog may change the default window image; restore it afterwards.
			Image oldImage = Window.getDefaultImage();
			InputDialog dialog = new InputDialog(getProperParentShell(), title == null ? Def.getAppTitle() : title,
					caption, defValue == null ? "" : defValue, validator);
			int result = dialog.open();
			// This runs before the result is checked, so the default image is restored on both OK
			// and cancel.
			Window.setDefaultImage(oldImage);
			if (result == Window.OK) {
				// The returned text is trimmed, and a null caption returns null without showing
				// anything.
				return dialog.getValue().trim();
			}
		}
		return null;
	}

	/**
	 * Shows a confirmation message and return true if the user presses OK.
	 * 
	 * @param title
	 *            Dialog's title.
	 * @param message
	 *            Dialog's message.
	 * @return the confirmed
	 */
	public static boolean showConfirm(String title, String message) {
		int result = showGenericDialog(title == null ? "WARNING!!!" : title, null, MessageDialog.CONFIRM,
				Util.autoMark(message, "?"), new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL },
				IDialogConstants.CANCEL_ID);
		// Only the first button, OK, counts as confirmation. Closing the dialog any other way
		// returns false.
		return result == 0 ? true : false;
	}

	/**
	 * Pops up a confirm dialog with the same key validation.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param key
	 *            Preference key.
	 * @return Confirmed or not.
	 */
	public static boolean showConfirmWithToggle(String title, String message, String key) {
		return showConfirmWithToggle(title, message, key, false);
	}

	/**
	 * Pops up a confirm dialog with the same key validation.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param key
	 *            Preference key.
	 * @param temp
	 *            Is a temporary dialog.
	 * @return true if OK was clicked, otherwise false.
	 */
	public static boolean showConfirmWithToggle(String title, String message, String key, boolean temp) {
		return showConfirmWithToggle(title, message, key, null, temp);
	}

	/**
	 * Pops up a confirm dialog with the same key validation.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param key
	 *            Preference key.
	 * @return true if OK was clicked, otherwise false.
	 */
	public static boolean showConfirmWithToggle(String title, String message, String key, String toggleMessage,
			boolean temp) {
		return showToggleDialog(MessageDialog.CONFIRM, title, message, key, temp, toggleMessage);
	}

	/**
	 * Pops up a confirm dialog with the same key validation.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param key
	 *            Preference key.
	 * @return true if OK was clicked, otherwise false.
	 */
	public static boolean showConfirmWithToggle(String title, String message, String key, String toggleMessage,
			IPreferenceStore store) {
		return showToggleDialog(MessageDialog.CONFIRM, title, message, key, store, toggleMessage);
	}

	/**
	 * Pops up a warning dialog with the same key validation.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param key
	 *            Preference key.
	 * @return Following operation shall be continue or not.
	 */
	public static boolean showWarringWithToggle(String title, String message, String key) {
		return showToggleDialog(MessageDialog.WARNING, title, message, key, false);
	}

	/**
	 * Pops up a warning dialog with the same key validation.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param key
	 *            Preference key.
	 * @param temp
	 *            Is a temporary dialog.
	 * @return Following operation shall be continue or not.
	 */
	public static boolean showToggleDialog(int kind, String title, String message, String key, boolean temp) {
		return showToggleDialog(kind, title, message, key, temp, null);
	}

	/**
	 * Pops up a warning dialog with the same key validation.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param key
	 *            Preference key.
	 * @param temp
	 *            Is a temporary dialog.
	 * @return Following operation shall be continue or not.
	 */
	public static boolean showToggleDialog(int kind, String title, String message, String key, boolean temp,
			String toggleMessage) {
		// A temporary dialog keeps its toggle choice in the active project's MemStore, while other
		// dialogs use the plugin store. The two keep separate answers for the same key.
		IPreferenceStore store = temp ? Plugin.getActiveGProject().MemStore : Plugin.getPluginStore();
		return showToggleDialog(kind, title, message, key, store, toggleMessage);
	}

	/**
	 * Sets the status message.
	 * 
	 * @param message
	 *            Status message.
	 */
	public static void showStatus(String message) {
		// A null message is treated as clearing the status.
		if (message == null) {
			message = "";
		}
		
		IDialogStatusLine statusLine = DialogStatusLine.getActiveStatusDialog();
		boolean handled = false;
		// A missing or null status line leaves the message unshown. Only a DialogStatusLine with a
		// shell, reached directly or through the nullable wrapper, receives the message.
		if (statusLine != null && !statusLine.isNull()) {
			// Unwrap the nullable wrapper to reach the real status dialog.
			if (statusLine instanceof NullableDialogStatusLine) {
				NullableDialogStatusLine nullable = (NullableDialogStatusLine) statusLine;
				statusLine = nullable.getInstance();
			}
			
			if (statusLine instanceof DialogStatusLine) {
				DialogStatusLine dlg = (DialogStatusLine) statusLine;
				if (dlg.getShell() != null) {
					statusLine.setStatus(message);
					handled = true;
				}
			}
		}
	}

	/**
	 * Displays a message dialog with toggle for the specific parameter.
	 * 
	 * @param kind
	 *            The kind of the dialog.
	 * @param title
	 *            The title of the dialog.
	 * @param message
	 *            The message to be displayed.
	 * @param key
	 *            The key to be used with this dialog.
	 * @param store
	 *            The preference store object.
	 * @param toggleMessage
	 *            If speicifed the toggle message.
	 * @return The result of this toggle message.
	 */
	public static boolean showToggleDialog(int kind, String title, String message, String key, IPreferenceStore store,
			String toggleMessage) {
		if (UtilSys.isInvokeRequired()) {
			return UtilSys.runOnUiSync(() -> {
				return showToggleDialog(kind, title, message, key, store, toggleMessage);
			});
		} else {
			String setting = store.getString(key);
			// Only the exact stored value "1" skips the dialog. Any other stored value shows the
			// dialog again.
			if (!(Util.CString.IsNullOrEmpty(setting)) && setting.equals("1")) {
				return true;
			}

			MessageDialogWithToggle dialog = MessageDialogWithToggle.open(kind, getProperParentShell(),
					title == null ? "WARNING!!!" : title, message,
					(Util.CString.IsNullOrEmpty(toggleMessage) ? Message.Ui_ask_again : toggleMessage), false /*toggleState*/,
					store, key, SWT.NONE);

			// Avoid the case that the warning dialog is the first dialog and
			// the SsInfo window is floating.
			SsInfo.refreshActiveInfo();

			boolean toggleState = dialog.getToggleState();
			if (toggleState && dialog.getReturnCode() == Window.OK) {
				// "1" is written only when the toggle is checked and OK was pressed. Cancelling
				// with the toggle checked leaves the key unchanged, so the user is asked again
				// next time.
				store.setValue(key, "1");
			}

			if (dialog.getReturnCode() == Window.OK) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Pops up a yes/no dialog.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param yesByDefault
	 *            If specified, the yes button would be the default selection.
	 * @return True if Yes is clicked by the user.
	 */
	public static boolean showQuestion(String title, String message, Boolean... yesByDefault) {
		// No is the default button unless yesByDefault[0] is true.
		int defaultIndex = 1;
		if (yesByDefault.length > 0) {
			defaultIndex = yesByDefault[0] ? 0 : 1;
		}

		int result = showGenericDialog(title == null ? "WARNING!!!" : title, null, MessageDialog.QUESTION,
				Util.autoMark(message, "?"), new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
				defaultIndex);
		// True only for the first button, Yes.
		return result == 0 ? true : false;
	}

	/**
	 * Pops up a question dialog with the same key validation. If this function
	 * is called in non UI thread, it will call an InvokeReuqired method.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param key
	 *            Preference key.
	 * @return True if Yes is clicked by the user and false if No is clicked. If
	 *         not called in UI thread, will call back a InvokeRequired method.
	 */
	public static boolean showQuestionWithToggle(String title, String message, String key) {
		return showQuestionWithToggle(title, message, key, false);
	}

	/**
	 * Pops up a question dialog with the same key validation. If this function
	 * is called in non UI thread, it will call an InvokeReuqired method.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param key
	 *            Preference key.
	 * @param temp
	 *            If supplied, a temporary dialog boolean value.
	 * @return True if Yes is clicked by the user and false if No is clicked. If
	 *         not called in UI thread, will call back a InvokeRequired method.
	 */
	public static boolean showQuestionWithToggle(String title, String message, String key, boolean temp) {
		if (UtilSys.isInvokeRequired()) {
			return UtilSys.runOnUiSync(() -> {
				return showQuestionWithToggle(title, message, key, temp);
			});
		}

		String finalTitle = title;
		boolean result = false;
		// When dialogs are switched off, this returns false (No) without reading the store or
		// asking.
		if (showDialog) {
			IPreferenceStore store = temp ? Plugin.getActiveGProject().MemStore : Plugin.getPluginStore();
			String setting = store.getString(key);
			// The stored values "always" and "never" short-circuit the dialog, and these match
			// what the JFace toggle dialog writes under the key when its box is checked. Any other
			// value, including an empty one, shows the dialog.
			switch (setting) {
			case ALWAYS:
				return true;
			case "never":
				return false;
			default:
				break;
			}

			if (finalTitle == null) {
				finalTitle = "WARNING!!!";
			}

			result = MessageDialogWithToggle.openYesNoQuestion(getProperParentShell(), finalTitle, message,
					Message.Ui_not_ask_again, false /*toggleState*/, store, key).getReturnCode() == IDialogConstants.YES_ID;

			// Avoid the case that the warning dialog is the first dialog and
			// the SsInfo window is floating.
			SsInfo.refreshActiveInfo();
		}
		return result;
	}

	/**
	 * Shows internal error.
	 * 
	 * @param message
	 *            Message.
	 */
	public static void showInternalError(String message) {
		if (UtilSys.isInvokeRequired()) {
			UtilSys.runOnUiSync(() -> {
				showInternalError(message);
			});
		} else {
			boolean emptyMessage = false;
			if (Util.CString.IsNullOrEmpty(message)) {
				emptyMessage = true;
			}
			String finalMessage = message;
			if (finalMessage == null) {
				finalMessage = Message.Ui_un_err;
			}
			Tracer.D(finalMessage);

			Tracer.LogStackTrace();
			
			// An empty message is only logged together with a stack trace, and no dialog is
			// opened.
			if (emptyMessage) {
				return;
			}
			
			DialogInternalError internalError = new DialogInternalError(getProperParentShell(), 0);
			internalError.ErrorMessage.set(finalMessage);
			internalError.Image.set(Resource.imageIconWarning);

			internalError.OKClicked.addDelegate((DialogInternalError.ButtonClickedEventHandler) (s, e) -> internalError.close());
			internalError.ReportHelpDeskClicked.addDelegate((DialogInternalError.ButtonClickedEventHandler) (s, e) -> {
				internalError.close();
				// The dialog is closed before the help-desk command runs.
				UtilSys.executeSystemCommand(Def.COMMAND_ID_HELP_DESK);
			});
			internalError.open();
		}
	}

	/**
	 * Display the exception on a message box.
	 * 
	 * @param e
	 *            The exception to be converted.
	 */
	public static void showException(Exception e) {
		if (e != null) {
			Tracer.D(e);
			try {
				// In debug mode the stack trace is printed instead of showing a dialog. Any
				// failure while reporting is ignored, so reporting an error never throws.
				if (Debug.isDebugMode()) {
					e.printStackTrace();
				} else {
					showInternalError(e.getMessage());
				}
			} catch (Exception ee) {
			}
		}
	}

	private static boolean showDialog = true;

	/**
	 * Sets a boolean value indicates whether dialogs would be shown. Default to
	 * true.
	 * 
	 * @param state
	 *            true or false.
	 */
	public static void setShowDialog(boolean state) {
		showDialog = state;
	}

	/**
	 * Shows information message with a toggle, InvokeRequired method. The
	 * dialog is skipped when the key is already set to ALWAYS.
	 * 
	 * @param title
	 *            Dialog title.
	 * @param message
	 *            Dialog message.
	 * @param key
	 *            Preference key.
	 */
	public static void showMessageWithToggle(String title, String message, String key) {
		if (UtilSys.isInvokeRequired()) {
			UtilSys.runOnUiSync(() -> {
				showMessageWithToggle(title, message, key);
			});
		} else {
			if (!showDialog) {
				return;
			}

			final IPreferenceStore store = Plugin.getPluginStore();
			// Only the value "always" suppresses this information dialog. It is stored by the
			// toggle when the user checks the box.
			if (store.getString(key).equals(ALWAYS)) {
				return;
			}

			MessageDialogWithToggle.openInformation(getProperParentShell(), title == null ? Def.getAppTitle() : title,
					message, Message.Ui_not_inform_again, false, store, key);

			// Avoid the case that the warning dialog is the first dialog and
			// the SsInfo window is floating.
			SsInfo.refreshActiveInfo();
		}
	}

	/**
	 * Silent mode. This flag is to prevent from showing SsOut dialog for non-interactive situation.
	 */
	public static Var<Boolean> SilentMode = new Var<Boolean>(false);

	/**
	 * Shows a normal message.If this function is called in non UI thread, it
	 * will call an InvokeReuqired method.
	 * 
	 * @param message
	 *            The message to show.
	 */
	public static void showMessage(String message, String... title) {
		if (UtilSys.isInvokeRequired()) {
			UtilSys.runOnUiSync(() -> {
				showMessage(message, title);
			});
		} else {
			// A null message, or dialogs being switched off, shows nothing.
			if (showDialog && message != null) {
				// In silent mode the message goes only to the trace log.
				if (SilentMode.get()) {
					Tracer.D(message);
					return;
				}
				showGenericDialog(title.length > 0 ? title[0] : null, null, null, message,
						new String[] { IDialogConstants.OK_LABEL });
			}
		}
	}

	/**
	 * Shows a simple message as tool tip. If this function is called in non UI
	 * thread, it will call an InvokeReuqired method.
	 * 
	 * @param message
	 *            The message to be shown
	 */
	public static void showTooltip(String message) {
		showTooltip(message, true);
	}

	/**
	 * Shows a simple message as tool tip. If this function is called in non UI
	 * thread, it will call an InvokeReuqired method.
	 * 
	 * @param message
	 *            The message to be shown
	 * @param isBalloon
	 *            Is a balloon-type ToolTip.
	 */
	public static void showTooltip(String message, boolean isBalloon) {
		showTooltip(message, UtilSwt.getMouseLocation(), isBalloon);
	}

	/**
	 * Shows a simple message as tool tip. If this function is called in non UI
	 * thread, it will call an InvokeReuqired method.
	 * 
	 * @param message
	 *            The message to be shown
	 * @param pt
	 *            The location where this message should appear.
	 */
	public static void showTooltip(String message, Point pt) {
		showTooltip(message, pt, true);
	}

	/**
	 * Shows a simple message as tool tip. If this function is called in non UI
	 * thread, it will call an InvokeReuqired method.
	 * 
	 * @param message
	 *            The message to be shown
	 * @param pt
	 *            The location where this message should appear.
	 * @param isBalloon
	 *            Is a balloon-type ToolTip.
	 */
	public static void showTooltip(String message, Point pt, boolean isBalloon) {
		if (UtilSys.isInvokeRequired()) {
			UtilSys.runOnUiSync(() -> {
				showTooltip(message, pt, isBalloon);
			});
		} else {
			ToolTip tip = createTooltip(null, message, isBalloon);
			// Show immediately.
			tip.setLocation(pt);
			// The location is set before the tooltip becomes visible, so it appears at that point
			// rather than being moved afterwards.
			tip.setVisible(true);
		}
	}

	/**
	 * Create a ToolTip object.
	 * 
	 * @param shell
	 *            The {@link Shell} to place this tooltip.
	 * @param message
	 *            The message to be displayed.
	 * @return The {@link ToolTip} object.
	 */
	public static ToolTip createTooltip(Shell shell, String message) {
		return createTooltip(shell, message, true);
	}

	/**
	 * Create a ToolTip object.
	 * 
	 * @param shell
	 *            The {@link Shell} to place this tooltip.
	 * @param message
	 *            The message to be displayed.
	 * @param isBalloon
	 *            Is a balloon-type ToolTip.
	 * @return The {@link ToolTip} object.
	 */
	public static ToolTip createTooltip(Shell shell, String message, boolean isBalloon) {
		// A null shell falls back to the proper parent shell of the next dialog.
		if (shell == null) {
			shell = getProperParentShell();
		}
		int style = SWT.ICON_INFORMATION;
		if (isBalloon) {
			style = SWT.BALLOON | SWT.ICON_INFORMATION;
		}
		final ToolTip ret = new ToolTip(shell, style);
		ret.setMessage(message);
		ret.setAutoHide(true);

		// Dispose the tooltip once it is hidden.
		ret.addListener(SWT.Hide, new Listener() {
			public void handleEvent(Event event) {
				if (ret.isDisposed()) {
					return;
				}
				// Each tooltip disposes itself when it hides, so a new one is created on every
				// call.
				ret.dispose();
			}
		});

		return ret;
	}

	/**
	 * Shows a normal message.If this function is called in non UI thread, it
	 * will call an InvokeReuqired method.
	 * 
	 * @param message
	 *            The message to show.
	 */
	private static void showMessage(int kind, String message, String... title) {
		if (UtilSys.isInvokeRequired()) {
			UtilSys.runOnUiSync(() -> {
				showMessage(kind, message, title);
			});
		} else {
			if (showDialog && message != null) {
				if (SilentMode.get()) {
					Tracer.D(message);
					return;
				}
				String _title = null;
				// Without an explicit title, the title follows the dialog kind, and kinds not
				// listed get an empty title.
				if (title != null && title.length > 0) {
					_title = title[0];
				} else {
					switch (kind) {
					case MessageDialog.ERROR:
						_title = "Error";
						break;
					case MessageDialog.INFORMATION:
						_title = Message.Ui_info;
						break;
					case MessageDialog.WARNING:
						_title = Message.Ui_warn;
						break;
					default:
						_title = "";
						break;
					}
				}

				// This dialog has no parent shell, unlike showGenericDialog.
				MessageDialog dialog = new MessageDialog(null, _title,
						Resource.imageLogo16, message, kind, 0, new String[] { IDialogConstants.OK_LABEL });
				dialog.open();
			}
		}
	}

	/**
	 * Shows a warning message. If this function is called in non UI thread, it
	 * will call an InvokeReuqired method.
	 * 
	 * @param message
	 *            The message to be shown.
	 */
	public static void showWarningMessage(String message, String... title) {
		showMessage(MessageDialog.WARNING, message, title);
	}

	/**
	 * Shows a information message. If this function is called in non UI thread,
	 * it will call an InvokeReuqired method.
	 * 
	 * @param message
	 *            The message to be shown.
	 */
	public static void showInformationMessage(String message, String... title) {
		showMessage(SWT.ICON_INFORMATION, message, title);
	}

	/**
	 * Shows an error message. If this function is called in non UI thread, it
	 * will call an InvokeRequired method.
	 * 
	 * @param message
	 *            The message to be shown.
	 */
	public static void showErrorMessage(String message, String... title) {
		showMessage(SWT.ICON_ERROR, message, title);
	}

	/**
	 * Send a message using the notification service.
	 * 
	 * @param message
	 *            The message.
	 * @param title
	 *            The title. Usually use as an application name.
	 * @param fadeoutTimeMillis
	 *            Fade-out time in milliseconds.
	 */
	public static void notification(String message, String title, int fadeoutTimeMillis) {
		// This runs the notify-send command, whose -t option takes the timeout in milliseconds,
		// and the "info" icon is used.
		new SsExec(new String[] { "notify-send", "-i", "info", title, message, "-t",
				Integer.toString(fadeoutTimeMillis) }, false).execute();
	}

	/**
	 * Send a message using the notification service.
	 * 
	 * @param message
	 *            The message.
	 * @param title
	 *            The title. Usually use as an application name.
	 */
	public static void notification(String message, String title) {
		// The default timeout is 2000 ms.
		notification(message, title, 2000);
	}

	/**
	 * Get a monitor object from a shell.
	 * 
	 * @param shell
	 *            The shell.
	 * @return The monitor object that contains the supplied shell.
	 */
	public static Monitor getMonitorFromShell(Shell shell) {
		Composite parent = shell.getParent();
		// For a child shell, the monitor is chosen from its parent's bounds.
		return getMonitorFromComposite(parent == null ? shell : parent);
	}

	/**
	 * Get a monitor object from a composite.
	 * 
	 * @param shellComposite
	 *            The shell composite.
	 * @return The monitor object that contains the shell composite.
	 */
	public static Monitor getMonitorFromComposite(Composite shellComposite) {
		Display current = Display.getCurrent();
		Monitor[] monitors = current.getMonitors();
		Monitor selectedMonitor = current.getPrimaryMonitor();
		Rectangle shellBound = shellComposite.getBounds();

		// The first monitor whose bounds intersect wins, and the primary monitor is used when none
		// intersect.
		for (Monitor monitor : monitors) {
			Rectangle bound = monitor.getBounds();
			if (bound.intersects(shellBound)) {
				selectedMonitor = monitor;
				break;
			}
		}
		return selectedMonitor;
	}

	/**
	 * Get appropriate shell to be set as the parent shell of the next dialog.
	 * 
	 * @return Proper parent shell, or null if no active shell is found.
	 */
	public static Shell getProperParentShell() {
		Shell displayShell = null;
		Display current = Display.getCurrent();
		if (current != null) {
			// The active shell is used only when it is found on the calling thread's Display.
			displayShell = Display.getCurrent().getActiveShell();
		}

		Shell result = null;
		if (displayShell != null) {
			result = displayShell;
		} else {
			// The fallback runs on the UI thread. It prefers the active status dialog while its
			// shell is alive and visible, and otherwise asks UtilSwt for the active shell.
			result = UtilSys.runOnUiSync(() -> {
				IDialogStatusLine dialog = DialogStatusLine.getActiveStatusDialog();
				if (dialog != null && dialog.getShell() != null && !dialog.getShell().isDisposed()
						&& dialog.getShell().isVisible()) {
					return dialog.getShell();
				}
				return UtilSwt.getActiveShell();
			});
		}
		if (result == null) {
			// A missing shell is only logged, so callers may still get null.
			Debug.showDebugInfo(Message.Ui_not_act_shell, true);
		}
		return result;
	}

	/**
	 * Show a generic message box of this application.
	 * 
	 * @param title
	 *            The title of the dialog.
	 * @param image
	 *            The image of the dialog.
	 * @param dialogType
	 *            The type of the dialog. If not specified the default is
	 *            information dialog.
	 * @param message
	 *            The message to be displayed here.
	 * @param buttons
	 *            The string contains the caption of the label.
	 * @param defaultSelection
	 *            The default button.
	 * @return The index of the selected button.
	 */
	public static int showGenericDialog(String title, Image image, Integer dialogType, String message,
			String[] buttons, Integer... defaultSelection) {
		if (UtilSys.isInvokeRequired()) {
			return UtilSys.runOnUiSync(() -> {
				return showGenericDialog(title, image, dialogType, message, buttons, defaultSelection);
			});
		}
		MessageDialog dlg = new MessageDialog(getProperParentShell(),
				(title == null) ? Def.getAppTitle() : title,
				(image == null) ? Resource.imageLogo16 : image,
				message,
				(dialogType == null) ? MessageDialog.INFORMATION : dialogType.intValue(),
				(buttons == null) ? new String[] { IDialogConstants.OK_LABEL } : buttons,
				(defaultSelection.length == 0) ? 0 : defaultSelection[0].intValue());
		int result = dlg.open();
		// This runs after every dialog closes, so an SsInfo window is refreshed once any modal
		// dialog is gone.
		SsInfo.refreshActiveInfo();
		return result;
	}

	/**
	 * Show file dialog to this application.
	 * 
	 * @param style
	 *            The style of this file dialog.
	 * @param caption
	 *            The caption of this file dialog.
	 * @param filterName
	 *            The name that corresponds to the file exts.
	 * @param filterExt
	 *            The file exts to be filtered.
	 * @param filterPath
	 *            The path to be initially on.
	 * @param defFile
	 *            The file to be selected as the default file.
	 * @return The selected full path to the file. If user cancelled the dialog,
	 *         will return null.
	 */
	public static String showFileDialog(int style, String caption, String[] filterName, String[] filterExt,
			String filterPath, String defFile) {
		FileDialog fd = new FileDialog(getProperParentShell(), style);
		if (caption != null) {
			fd.setText(caption);
		}
		if (filterName != null) {
			fd.setFilterNames(filterName);
		}
		if (filterExt != null) {
			fd.setFilterExtensions(filterExt);
		}
		if (filterPath != null) {
			fd.setFilterPath(filterPath);
		}
		if (defFile != null) {
			fd.setFileName(defFile);
		}
		String result;
		// When saving over an existing file, ask again until the user confirms or cancels.
		while (true) {
			result = fd.open();
			result = UtilFile.dirCovertWindowToLinux(result);
			// The loop ends unless all of these hold: the dialog is a save dialog, a path was
			// chosen, that file already exists, and the user answered No to overwriting it. A
			// cancelled dialog returns null and also ends the loop. Only an exact SWT.SAVE style
			// gets the overwrite question, so SWT.SAVE combined with other flags skips it.
			if (!(style == SWT.SAVE && result != null && UtilFile.fileExist(result)
					&& !(showQuestion(null, result + Message.Ui_al_exist)))) {
				break;
			}
		}
		return result;
	}

	/**
	 * Show a combo box selection dialog to choose item from the list.
	 * 
	 * @param title
	 *            The title of the dialog.
	 * @param question
	 *            The question to be displayed.
	 * @param items
	 *            The possible items to be selected. Can be String or String[]
	 *            type.
	 * @param defaultItem
	 *            The default selected item.
	 * @param mustSelect
	 *            The control that if this dialog must supply a result rather
	 *            than the cancel choice.
	 * @return The selected result.
	 */
	public static String showComboDialog(String title, String question, Object items, String defaultItem,
			boolean mustSelect) {
		return showComboDialog(title, question, items, defaultItem, mustSelect, false);
	}

	/**
	 * Show a combo box selection dialog to choose item from the list.
	 * 
	 * @param title
	 *            The title of the dialog.
	 * @param question
	 *            The question to be displayed.
	 * @param items
	 *            The possible items to be selected. Can be String or String[]
	 *            type.
	 * @param defaultItem
	 *            The default selected item.
	 * @param mustSelect
	 *            The control that if this dialog must supply a result rather
	 *            than the cancel choice.
	 * @param autocomplete
	 *            If specified the autocomplete flag.
	 * @return The selected result.
	 */
	public static String showComboDialog(String title, String question, Object items, String defaultItem,
			boolean mustSelect, boolean autocomplete) {
		return showComboDialog(title, question, items, defaultItem, mustSelect, null, autocomplete);
	}

	/**
	 * Show a combo box selection dialog to choose item from the list.
	 * 
	 * @param title
	 *            The title of the dialog.
	 * @param question
	 *            The question to be displayed.
	 * @param items
	 *            The possible items to be selected. Can be String or String[]
	 *            type.
	 * @param defaultItem
	 *            The default selected item.
	 * @param mustSelect
	 *            If enabled it indicates that an item must be selected and
	 *            the cancel button will be disabled.
	 * @param userCancelled
	 *            If specified accepts the boolean value when user cancelled the
	 *            dialog without selecting anything.
	 * @return The selected item.
	 */
	public static String showComboDialog(String title, String question, Object items, String defaultItem,
			boolean mustSelect, Var<Boolean> userCancelled) {
		return showComboDialog(title, question, items, defaultItem, mustSelect, userCancelled, false);
	}

	/**
	 * Show a combo box selection dialog to choose item from the list.
	 * 
	 * @param title
	 *            The title of the dialog.
	 * @param question
	 *            The question to be displayed.
	 * @param items
	 *            The possible items to be selected. Can be String or String[]
	 *            type.
	 * @param defaultItem
	 *            The default selected item.
	 * @param mustSelect
	 *            If enabled it indicates that an item must be selected and
	 *            the cancel button will be disabled.
	 * @param userCancelled
	 *            If specified accepts the boolean value when user cancelled the
	 *            dialog without selecting anything.
	 * @param autocomplete
	 *            If specified the autocomplete flag.
	 * @return The selected item.
	 */
	public static String showComboDialog(String title, String question, Object items, String defaultItem,
			boolean mustSelect, Var<Boolean> userCancelled, boolean autocomplete) {
		return showComboDialog(title, question, items, defaultItem, mustSelect, userCancelled, autocomplete, null);
	}

	/**
	 * Show a combo box selection dialog to choose item from the list.
	 * 
	 * @param title
	 *            The title of the dialog.
	 * @param question
	 *            The question to be displayed.
	 * @param items
	 *            The possible items to be selected. Can be String or String[]
	 *            type.
	 * @param defaultItem
	 *            The default selected item.
	 * @param mustSelect
	 *            If enabled it indicates that an item must be selected and
	 *            the cancel button will be disabled.
	 * @param userCancelled
	 *            If specified accepts the boolean value when user cancelled the
	 *            dialog without selecting anything.
	 * @param autocomplete
	 *            If specified the autocomplete flag.
	 * @param validator
	 *            If specified the IInputValidator object that can perform
	 *            the validation while the input string is actually getting
	 *            modified.
	 * @return The selected item.
	 */
	public static String showComboDialog(String title, String question, Object items, String defaultItem,
			boolean mustSelect, Var<Boolean> userCancelled, boolean autocomplete, IInputValidator validator) {
		String strItems = Util.getArrayString(items);
		if (strItems == null) {
			return null;
		}
		// The default is checked with a substring search over the joined item string, so a default
		// that only appears inside an item is also kept. A default that is not found is replaced
		// by an empty string.
		if (defaultItem == null || strItems.indexOf(defaultItem) < 0) {
			defaultItem = "";
		}
		// An upper-case "C:" prefix selects the autocomplete form of the combo, and a lower-case
		// "c:" a plain one.
		String pattern = (autocomplete ? "C:" : "c:") + strItems + ":" + defaultItem + ":" + question;
		CommonTemplateEntry template = new CommonTemplateEntry(pattern);
		SsTemplateInputDialog dialog = new SsTemplateInputDialog(title, null, null,
				template) {
			@Override
			protected String validation(String newText, CommonTemplateEntry template) {
				// A given validator fully replaces the template's own validation instead of adding
				// to it.
				return validator != null ? validator.isValid(newText) : super.validation(newText, template);
			}
		};
		dialog.enableOkByDefault();
		// With mustSelect set, the cancel button is disabled, so the user has to pick a value.
		if (mustSelect) {
			dialog.forbidCancel();
		}
		int res = dialog.open();
		if (res == Window.OK) {
			return template.getValue();
		} else if (res == Window.CANCEL && userCancelled != null) {
			userCancelled.set(true);
		}
		return null;
	}

	/**
	 * Show an image selection dialog to choose or export an image file.
	 * 
	 * @param title
	 *            The title of the dialog.
	 * @param defaultPath
	 *            The default selected path.
	 * @param imageTypes
	 *            A set of String containing image types..
	 * @return The selected image file. If cancelled the function will return
	 *         null.
	 */
	public static String showImageDialog(String title, String defaultPath, String... imageTypes) {
		ArrayList<String> exts = new ArrayList<String>();
		ArrayList<String> descs = new ArrayList<String>();

		// With no types given, every entry of Def.IMAGE_MAP is offered, and a combined "all
		// supported" filter goes first. For example, keys "png" and "gif" give "*.png;*.gif".
		if (imageTypes.length == 0) {
			String allExts = "";
			for (Map.Entry<String, String> entry : Def.IMAGE_MAP.entrySet()) {
				String thisExt = "*." + entry.getKey();
				allExts += (allExts.isEmpty() ? "" : ";") + thisExt;
				exts.add(thisExt);
				descs.add(entry.getValue());
			}

			exts.add(0, allExts);
			descs.add(0, "All Supported Files");
		} else {
			// Requested types that are not in Def.IMAGE_MAP are skipped silently.
			for (String ext : imageTypes) {
				String desc = Def.IMAGE_MAP.get(ext);
				if (desc != null) {
					exts.add("*." + ext);
					descs.add(desc);
				}
			}
		}

		// Null is returned without opening a dialog when no usable extension is left.
		return exts.size() == 0 ? null : showFileDialog(SWT.OPEN, title == null ? Message.Ui_sel_img : title,
				Util.stringListToArray(descs, false), Util.stringListToArray(exts, false), defaultPath, null);
	}

	private static String statusMessage = "";

	/**
	 * Return the stored status message.
	 * 
	 * @return The message.
	 */
	public static String getStatus() {
		return statusMessage;
	}

	/**
	 * Show an UI to edit a Hex value directly. This input box supports to input
	 * multiple values.
	 * 
	 * @param desc
	 *            The description of this edit UI.
	 * @param event
	 *            The equivalent mouse event that triggers this UI.
	 * @return The new value, or null if cancelled or unchanged.
	 */
	public static String directHexInputBox(String desc, MouseEvent event) {
		// The event source must be a Label, whose text becomes the starting value.
		String defValue = ((Label) event.getSource()).getText();
		
		String result = inputBox(Message.Ui_hex_input, desc, defValue, new IInputValidator() {
			@Override
			public String isValid(final String newText) {
				// An empty input is accepted. Otherwise every token between single spaces must
				// start with "0x" and pass Util.isHex, as in "0x1F 0x20". A doubled space produces
				// an empty token, which fails the "0x" check.
				if (!newText.isEmpty()) {
					String[] arrValue = newText.split(" ");
					for (String value : arrValue) {
						if (!value.startsWith("0x")) {
							return Message.Ui_specify_val;
						} else if (!Util.isHex(value)) {
							return Message.Ui_input_valid_hex;
						}
					}
				}
				return null;
			}
		});

		if (result != null) {
			// Returning the unchanged value as null makes "no change" look the same as a cancel to
			// the caller. The comparison uses the trimmed input.
			if (result.equals(defValue)) {
				result = null;
			}
		}
		return result;
	}

	public static MouseTrackAdapter genericCursorChange = new MouseTrackAdapter() {
		public void mouseEnter(MouseEvent e) {
			// This listener is shared by every control it is added to, and each event source must
			// be a Control.
			UtilSwt.setCursor((Control) e.getSource(), SWT.CURSOR_HAND);
		}

		public void mouseExit(MouseEvent e) {
			UtilSwt.setCursor((Control) e.getSource(), SWT.CURSOR_ARROW);
		}
	};

	/**
	 * Ask user for changes. Return true if user can abort without hurting unsaved changes.
	 * @param condition	If true, ask user if he can accept any loss or not. If false, ignore dialog, return true forcely.
	 * @return True if aborting is allowed.
	 */
	public static boolean sureToAbort(boolean condition) {
		if (condition) {
			// The question defaults to No, and answering No keeps the abort from happening.
			if (false == showQuestion(null, Message.Ui_exit_save)) {
				//Cancel abort
				return false;
			}
		}

		return true;
	}

	/**
	 * Check it is in main thread of UI.
	 * @return The result of checking.
	 */
	public static boolean isInMainThread() {
		// The main thread is named after its thread group.
		Thread thread = Thread.currentThread();
		// The current thread counts as the main thread when its name equals its thread group's
		// name.
		return thread.getName().equals(thread.getThreadGroup().getName());
	}

	/**
	 * Show a generic text dialog.
	 * @param message
	 * The message to be displayed.
	 */
	public static void showTextDialog(String message) {
		showTextDialog(message, 600, 600);
	}
	
	/**
	 * Show a generic text dialog.
	 * @param message
	 * The message to be displayed.
	 * @param width
	 * The minimum width of the text dialog.
	 * @param height
	 * The minimum height of the text dialog.
	 */
	public static void showTextDialog(String message, int width, int height) {
		DialogStatusLine.Builder builder = new DialogStatusLine.Builder();
		builder.okBtn(IDialogConstants.OK_LABEL, true);
		builder.initContent((dlg, composite) -> {
			composite.setLayout(new FillLayout(SWT.VERTICAL));
			Text txtChangeLog = new Text(composite, SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
			txtChangeLog.setText(message);
		});
		DialogStatusLine dlg = builder.build();
		// The dialog is created first so that its shell exists before the minimum size is set.
		dlg.create();
		dlg.getShell().setMinimumSize(new Point(width, height));
		dlg.open();
	}

	/**
	 * Shows a {@link SsInfo} dialog.
	 * @param message
	 * The message to be displayed.
	 * @param asyncExec
	 * If specified forces the function to run in asynchronized method.
	 */
	public static void showInfo(String message, Boolean... asyncExec) {
		SsInfo info = SsInfo.getActiveInfo();
		// An existing SsInfo window is reused and only its message is replaced.
		if (info != null) {
			info.setMessage(message);
		} else if (asyncExec.length > 0 && asyncExec[0] == true) {
			// The asynchronous form posts creation to the UI thread and returns at once.
			UtilSys.runOnUi(() -> {
				new SsInfo(message);
			});			
		} else {
			if (isInMainThread()) {
				new SsInfo(message);
			} else {
				// Without async, a new window is created only on the main thread, and other
				// threads only log a debug notice.
				Debug.showDebugInfo("Unable to show info!", true);
			}
		}
	}
	
	/**
	 * Closes SsInfo window.
	 */
	public static void closeInfo() {
		SsInfo.closeActiveInfo();
	}
	
	/**
	 * Sets the application logo with the custom title if specified.
	 * @param shell
	 * Target shell.
	 * @param title
	 * The specified title.
	 */
	public static void setEvvelioTitle(Shell shell, String title) {
		if (title != null) {
			// A null title leaves the shell's current text, but the logo is always applied.
			shell.setText(title);
		}
		shell.setImage(Resource.imageLogo16);
	}
}
