package com.evvelio.base.tm;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.tm.internal.terminal.control.impl.TerminalPlugin;
import org.eclipse.tm.internal.terminal.emulator.VT100TerminalControl;
import org.eclipse.tm.internal.terminal.model.SystemDefaultColors;
import org.eclipse.tm.internal.terminal.preferences.TerminalColorPresets;

/**
 * Makes the VT100 terminal widget of Eclipse TM Terminal. That widget expects the Eclipse workbench (key bindings,
 * contexts, help, editor colour preferences); in a plain SWT program those parts are replaced here.
 */
public class TerminalViewControlFactory {

	static boolean inWorkbench() {
		return TerminalPlugin.getDefault() != null;
	}

	static void setField(Class<?> clz, Object target, String name, Object value) {
		try {
			Field field = clz.getDeclaredField(name);
			field.setAccessible(true);
			field.set(target, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static class ViewControl extends VT100TerminalControl implements ITerminalViewControl {
		static final int[] KEYS = { SWT.ARROW_UP, SWT.ARROW_DOWN, SWT.ARROW_RIGHT, SWT.ARROW_LEFT, SWT.HOME, SWT.END, SWT.PAGE_UP, SWT.PAGE_DOWN };
		static final String[] SEQUENCES = { "\u001b[A", "\u001b[B", "\u001b[C", "\u001b[D", "\u001b[H", "\u001b[F", "\u001b[5~", "\u001b[6~" };

		static {
			if (!inWorkbench()) {
				// the default colours are read from the workbench's editor preferences: take the SWT list colours
				int[] swtColors = { SWT.COLOR_LIST_FOREGROUND, SWT.COLOR_LIST_BACKGROUND, SWT.COLOR_LIST_SELECTION_TEXT, SWT.COLOR_LIST_SELECTION };
				try {
					Field field = TerminalColorPresets.Preset.class.getDeclaredField("map");
					field.setAccessible(true);
					@SuppressWarnings("unchecked")
					Map<Object, Supplier<RGB>> map = (Map<Object, Supplier<RGB>>) field.get(TerminalColorPresets.INSTANCE.getDefaultPreset());
					map.replaceAll((color, rgb) -> rgb instanceof SystemDefaultColors system
							? () -> Display.getDefault().getSystemColor(swtColors[system.ordinal()]).getRGB() : rgb);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}

		ViewControl(ITerminalListener listener, Composite parent, ITerminalConnector[] connectors, boolean useCommonPrefs) {
			super(listener, parent, connectors, useCommonPrefs);
		}

		@Override
		protected void setupHelp(Composite parent, String id) {
			if (inWorkbench())
				super.setupHelp(parent, id);
		}

		@Override
		protected void setupListeners() {
			if (inWorkbench()) {
				super.setupListeners();
				return;
			}
			// keys go straight to the shell (no workbench key bindings or contexts to consult)
			KeyAdapter keys = new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					for (int i = 0; i < KEYS.length; i++) {
						if (KEYS[i] == e.keyCode) {
							sendString(SEQUENCES[i]);
							return;
						}
					}
					if (e.character != 0)
						sendChar(e.character, (e.stateMask & SWT.ALT) != 0);
				}
			};
			TerminalFocusListener focus = new TerminalFocusListener() {
				@Override
				public void focusGained(FocusEvent e) {
				}

				@Override
				public void focusLost(FocusEvent e) {
				}

				@Override
				protected void captureKeyEvents(boolean capture) {
				}
			};
			setField(VT100TerminalControl.class, this, "fKeyHandler", keys);
			setField(VT100TerminalControl.class, this, "fFocusListener", focus);
			getCtlText().addKeyListener(keys);
		}
	}

	public static ITerminalViewControl makeControl(ITerminalListener listener, Composite parent, ITerminalConnector[] connectors, boolean useCommonPrefs) {
		// the common preferences live in the TM plug-in, which only exists inside the Eclipse workbench
		return new ViewControl(listener, parent, connectors, useCommonPrefs && inWorkbench());
	}
}
