/*
 * Opens canvas-drawn widgets in a 200 by 100 shell and drives them with synthetic mouse events.
 * Each widget is built by a static newComposite factory, and the widget inside is reached through
 * that composite. The tests check what each widget reports after the clicks: selection, group
 * exclusivity, status cycling, listener veto and slider values.
 */
package com.evvelio.base.graphics.controls;

import static com.evvelio.base.graphics.SwtTestKit.*;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Test;

public class CanvasWidgetsTest {

	/**
	 * A new shell is made for each test and disposed after it, so the widgets of one test never
	 * meet another.
	 */
	Shell shell = shell(200, 100);

	@After
	public void close() {
		shell.dispose();
	}

	/**
	 * Takes the widget held by a factory-made composite and casts it unchecked to whatever type
	 * the caller assigns it to.
	 */
	@SuppressWarnings("unchecked")
	static <T extends BaseCanvasWidget> T widget(Composite c) {
		return (T) ((BaseCanvasWidgetComposite) c).baseCanvasWidget;
	}

	@Test
	public void labelWidgetFillsItsCompositeAndReportsClicks() {
		Composite c = LabelWidget.newComposite(shell, SWT.NONE);
		open(shell);
		LabelWidget label = widget(c);
		label.setText("Hello");
		assertEquals("Hello", label.getText());
		// The label's rectangle spans the whole composite from its origin, so the size read back
		// after open must match.
		assertEquals(new Rectangle(0, 0, c.getSize().x, c.getSize().y), label.label.rect.get());
		int[] clicks = { 0 };
		label.MouseClicked.addDelegate((s, e) -> clicks[0]++);
		click(c, 5, 5);
		assertEquals(1, clicks[0]);
	}

	@Test
	public void imageCheckBoxTogglesOnlyOnItsImage() {
		Composite c = ImageCheckBox.newComposite(shell, SWT.NONE);
		open(shell);
		ImageCheckBox box = widget(c);
		assertEquals(false, box.getSelection());
		click(c, 8, 8);
		assertEquals(true, box.getSelection());
		// At x = 60 the click falls on the text rather than the image, and the selection stays
		// true.
		click(c, 60, 8);
		assertEquals("a click on the text leaves it", true, box.getSelection());
		click(c, 8, 8);
		assertEquals(false, box.getSelection());
	}

	@Test
	public void radioButtonsKeepOneCheckedPerGroup() {
		Composite a = ImageRadioButton.newComposite(shell, SWT.NONE, "g");
		Composite b = ImageRadioButton.newComposite(shell, SWT.NONE, "g");
		open(shell);
		click(a, 8, 8);
		assertEquals(true, ((ImageRadioButton) widget(a)).getSelection());
		// Both buttons belong to group "g", so checking b has to clear a.
		click(b, 8, 8);
		assertEquals(true, ((ImageRadioButton) widget(b)).getSelection());
		assertEquals(false, ((ImageRadioButton) widget(a)).getSelection());
	}

	@Test
	public void multiStatusWidgetFollowsItsStatusMapAndCheckDelegate() {
		Composite c = MultiStatusWidget.newComposite(shell, SWT.NONE);
		open(shell);
		MultiStatusWidget<String> w = widget(c);
		w.addStatus("a", null);
		w.addStatus("b", null);
		w.addStatus("c", null);
		// The status map (0, 2) makes a click move between "a" and "c" and skip "b". The check
		// delegate is called with from+to, so it records "ac" and then "ca".
		w.setStatusMap(0, 2);
		List<String> checked = new ArrayList<>();
		w.addCheckDelegate((from, to, canvas) -> {
			checked.add(from + to);
			return null;
		});
		click(c, 8, 8);
		assertEquals("c", w.getSelection());
		click(c, 8, 8);
		assertEquals("a", w.getSelection());
		assertEquals(List.of("ac", "ca"), checked);
		w.setSelection("b");
		// Setting "b" from code is still allowed, and its index in insertion order is 1.
		assertEquals(Integer.valueOf(1), w.getSelectedIndex());
	}

	@Test
	public void checkableControlOverButtonTextAndMultiStatusWidget() {
		// CheckableControl wraps a native check Button, a Text and a MultiStatusWidget composite
		// behind one selection/text API.
		CheckableControl button = new CheckableControl(new Button(shell, SWT.CHECK));
		CheckableControl text = new CheckableControl(new Text(shell, SWT.NONE));
		Composite c = MultiStatusWidget.newComposite(shell, SWT.NONE);
		MultiStatusWidget<Boolean> w = widget(c);
		w.addStatus(false, null);
		w.addStatus(true, null);
		CheckableControl status = new CheckableControl(c);
		open(shell);

		button.setSelection(true);
		assertEquals(1, button.getIntSelection());
		text.setText("x");
		assertEquals("x", text.getText());
		status.setText("Label");
		assertEquals("Label", status.getText());
		status.setSelection(true);
		assertTrue(status.getBooleanSelection());
		assertEquals(1, status.getIntSelection());

		int[] selected = { 0 };
		status.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selected[0]++;
			}
		});
		// The status widget starts at true from the setSelection above, so one click moves it to
		// false and fires the selection listener once.
		click(c, 8, 8);
		assertEquals(1, selected[0]);
		assertFalse(status.getBooleanSelection());
	}

	@Test
	public void sliderCheckboxAnimatesAndListenersMayVeto() {
		SliderCheckbox.CompositeClazz c = SliderCheckbox.newComposite(shell, SWT.NONE);
		open(shell);
		boolean[] veto = { false };
		List<Boolean> changes = new ArrayList<>();
		c.addCheckedChangedListener((s, e) -> {
			changes.add(e.newValue);
			// The veto applies only to a change toward true, and the listener records every
			// attempted value before it decides.
			e.cancel = veto[0] && e.newValue;
		});
		// A fresh SliderCheckbox starts checked. The toggle animates, so each check pumps events
		// until the listener has fired.
		assertTrue(c.getChecked());
		click(c, c.getSize().x / 2, c.getSize().y / 2);
		pumpUntil(() -> !changes.isEmpty(), 5000);
		assertFalse(c.getChecked());
		veto[0] = true;
		click(c, c.getSize().x / 2, c.getSize().y / 2);
		pumpUntil(() -> changes.size() == 3, 5000);
		assertFalse("vetoed", c.getChecked());
		// The vetoed click records its attempted true and then a false, and the box stays
		// unchecked.
		assertEquals(List.of(false, true, false), changes);
	}

	@Test
	public void scalerFollowsClicksAndDrags() {
		Composite c = Scaler.newComposite(shell, SWT.NONE);
		open(shell);
		Scaler scaler = widget(c);
		scaler.setMaximum(100);
		List<Object> events = new ArrayList<>();
		scaler.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				events.add(e.data);
			}
		});
		int w = c.getSize().x, h = c.getSize().y;
		click(c, w / 2, h / 2);
		assertEquals(50, scaler.getSelection());
		// A half-way value puts the thumb's centre at the middle of the control, within one pixel.
		assertEquals(w / 2, scaler.thumb.getCircleCenter().x, 1);
		mouse(c, SWT.MouseDown, w / 2, h / 2, 1, 0);
		// The track appears to run from w/8 to w - w/8, and the point sits at 4/5 of it, with the
		// +4 rounding up. For w = 200: 25 + (150 * 4 + 4) / 5 = 25 + 120 = 145, which gives 80.
		int x = w / 8 + ((w - w / 4) * 4 + 4) / 5;
		mouse(c, SWT.MouseMove, x, h / 2, 0, SWT.BUTTON1);
		mouse(c, SWT.MouseUp, x, h / 2, 1, 0);
		assertEquals(80, scaler.getSelection());
		// The click reports 50, pressing at the same spot reports 50 again, and the drag reports
		// 80 once.
		assertEquals(List.of(50, 50, 80), events);
		scaler.setEnabled(false);
		click(c, w / 4, h / 2);
		// A disabled scaler ignores the click at w/4 and keeps 80.
		assertEquals(80, scaler.getSelection());
	}

	@Test
	public void sliderCheckboxTogglesOnTheFirstClickAfterASetFromCode() {
		SliderCheckbox.CompositeClazz c = SliderCheckbox.newComposite(shell, SWT.NONE);
		open(shell);
		c.setChecked(false);
		click(c, c.getSize().x / 2, c.getSize().y / 2);
		// Setting the value from code must not swallow the next click, which should turn the box
		// back on.
		pumpUntil(c::getChecked, 3000);
		assertTrue(c.getChecked());
	}
}
