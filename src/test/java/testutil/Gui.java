package testutil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Drives the program's windows from tests: modal dialogs are answered from another thread, once
 * they are showing, on the event thread.
 */
public class Gui {

	/**
	 * Waits (up to 20 s) in the background for a showing dialog with this title, then runs the
	 * action on it on the event thread. Call before the code that opens the dialog.
	 */
	public static void whenShown(final String title, final Consumer<JDialog> action) {
		Thread t = new Thread() {
			public void run() {
				long end = System.currentTimeMillis() + 20000;
				while (System.currentTimeMillis() < end) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
							final JDialog d = (JDialog) w;
							SwingUtilities.invokeLater(new Runnable() {
								public void run() { action.accept(d); }
							});
							return;
						}
					}
					try { Thread.sleep(50); } catch (InterruptedException e) { return; }
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}

	/** Answers the next dialog with this title by clicking the button with this text. */
	public static void click(String title, final String buttonText) {
		whenShown(title, new Consumer<JDialog>() {
			public void accept(JDialog d) { button(d, buttonText).doClick(); }
		});
	}

	/**
	 * Answers the next JOptionPane with this title by the button; the result then holds its
	 * message (the text area's text where the message is a panel).
	 */
	public static AtomicReference<String> answer(String title, final String buttonText) {
		final AtomicReference<String> message = new AtomicReference<String>();
		whenShown(title, new Consumer<JDialog>() {
			public void accept(JDialog d) {
				Object m = all(d, JOptionPane.class).get(0).getMessage();
				message.set(m instanceof Container ? all((Container) m, JTextArea.class).get(0).getText() : String.valueOf(m));
				button(d, buttonText).doClick();
			}
		});
		return message;
	}

	/** Picks this file or folder in the next file chooser with this title. */
	public static void choose(String title, final File file) {
		whenShown(title, new Consumer<JDialog>() {
			public void accept(JDialog d) {
				JFileChooser chooser = all(d, JFileChooser.class).get(0);
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}

	/** Closes every window, after a test. */
	public static void closeAll() {
		onEdt(new Runnable() {
			public void run() { for (Window w : Window.getWindows()) w.dispose(); }
		});
	}

	/**
	 * Runs the code on the event thread and waits for it; failures are rethrown. Windows still
	 * open after a minute are closed, so a dialog left unanswered fails the test instead of
	 * hanging it.
	 */
	public static void onEdt(final Runnable r) {
		final Throwable[] failure = new Throwable[1];
		Thread watchdog = new Thread() {
			public void run() {
				try { Thread.sleep(60000); } catch (InterruptedException e) { return; }
				failure[0] = new AssertionError("a dialog was left unanswered");
				SwingUtilities.invokeLater(new Runnable() {
					public void run() { for (Window w : Window.getWindows()) w.dispose(); }
				});
			}
		};
		watchdog.setDaemon(true);
		watchdog.start();
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					try { r.run(); } catch (Throwable e) { failure[0] = e; }
				}
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		watchdog.interrupt();
		if (failure[0] instanceof RuntimeException) throw (RuntimeException) failure[0];
		if (failure[0] instanceof Error) throw (Error) failure[0];
		if (failure[0] != null) throw new RuntimeException(failure[0]);
	}

	/** All components of this type below the container, in depth-first order. */
	public static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** The button (or check box, radio button, menu item) showing this text. */
	public static AbstractButton button(Container c, String text) {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (text.equals(b.getText())) return b;
		}
		throw new AssertionError("No button \"" + text + "\"");
	}
}
