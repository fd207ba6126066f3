/*
 * menuItem looks up items by label across the menu bar, and listenersOf turns one into a task that
 * calls its listeners with made-up events. choose runs that task on the event thread and waits.
 * find walks a component tree and showingWindow polls for a window. selectCharacters combines
 * these to work the character dialog.
 */
import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

/**
 * Drives the game as a player does: menu items through their own listeners on the event thread,
 * key presses as KeyEvents, and bounded polls for what happens on other threads.
 */
class TestSupport {

	/**
	 * Polls every 20 ms for up to 10000 ms, then fails naming what was awaited; a condition
	 * already true returns at once.
	 */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(20);
		}
	}

	/**
	 * Only items directly in each top-level menu are searched, in order, and the first exact label
	 * match wins.
	 */
	static MenuItem menuItem(Antimony a, String label) {
		MenuBar mb = a.getMenuBar();
		for (int m = 0; m < mb.getMenuCount(); m++) {
			Menu menu = mb.getMenu(m);
			for (int i = 0; i < menu.getItemCount(); i++)
				if (menu.getItem(i).getLabel().equals(label))
					return menu.getItem(i);
		}
		fail("no menu item " + label);
		// fail throws an AssertionError, so this return only satisfies the compiler.
		return null;
	}

	static Runnable listenersOf(Object source) {
		return () -> {
			// A checkbox item always gets an ItemEvent saying SELECTED, whatever its state; any
			// other source must be a MenuItem or a Button, or the cast throws ClassCastException.
			if (source instanceof CheckboxMenuItem) {
				CheckboxMenuItem item = (CheckboxMenuItem) source;
				for (ItemListener l : item.getItemListeners())
					l.itemStateChanged(new ItemEvent(item, ItemEvent.ITEM_STATE_CHANGED, item, ItemEvent.SELECTED));
			} else {
				ActionListener[] ls = source instanceof MenuItem ? ((MenuItem) source).getActionListeners()
						: ((Button) source).getActionListeners();
				for (ActionListener l : ls)
					l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
			}
		};
	}

	/** Chooses a menu item or presses a button and waits until its listeners are done. */
	static void choose(Object source) throws Exception {
		// invokeAndWait returns only after the listeners have run; an exception from them comes
		// back wrapped in InvocationTargetException.
		EventQueue.invokeAndWait(listenersOf(source));
	}

	static void choose(Antimony a, String label) throws Exception {
		choose(menuItem(a, label));
	}

	static KeyEvent key(Component c, int code) {
		// The event carries only a key code, with no modifiers and no character, and is returned
		// rather than dispatched; callers hand it to listeners themselves.
		return new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
	}

	static <T extends Window> T showingWindow(Class<T> type) throws InterruptedException {
		// A one-element array lets the lambda record the window; when several match, the last in
		// getWindows order is kept.
		Window[] found = new Window[1];
		waitFor("a showing " + type.getName(), () -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					found[0] = w;
			return found[0] != null;
		});
		return type.cast(found[0]);
	}

	static <T extends Component> T find(Container c, Class<T> type, String label) {
		// The search is depth-first: each child is tested before its own children, and the first
		// match is returned, or null if none. A null label matches any.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (label == null || label.equals(labelOf(child))))
				return type.cast(child);
			if (child instanceof Container) {
				T inner = find((Container) child, type, label);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	/**
	 * Only Buttons and Checkboxes give a label, so other components match only a null label.
	 */
	private static String labelOf(Component c) {
		if (c instanceof Button)
			return ((Button) c).getLabel();
		if (c instanceof java.awt.Checkbox)
			return ((java.awt.Checkbox) c).getLabel();
		return null;
	}

	/** Game > Character Select: ticks each named character in turn and presses the button. */
	static void selectCharacters(Antimony a, String button, String... names) throws Exception {
		// invokeLater, not choose, so this thread does not wait on the menu listener and can work
		// each dialog as it shows.
		EventQueue.invokeLater(listenersOf(menuItem(a, "Character Select")));
		for (String name : names) {
			CharacterSelectDialog d = showingWindow(CharacterSelectDialog.class);
			// Checkbox.setState changes the box without firing its item listeners.
			find(d, java.awt.Checkbox.class, name).setState(true);
			choose(find(d, Button.class, button));
			// Waiting for each dialog to close means the next name goes to the next dialog, as in
			// two-player mode.
			waitFor("the dialog to close", () -> !d.isShowing());
		}
		// The empty task returns only once the event thread has handled what was queued before it.
		EventQueue.invokeAndWait(() -> {});
	}

	static String colours(Piece p) {
		// Builds a string from both nuggets' types and colours, so two pieces can be compared by
		// content, not identity.
		return p.nug1.type + " " + p.nug1.color + " " + p.nug2.type + " " + p.nug2.color;
	}
}
