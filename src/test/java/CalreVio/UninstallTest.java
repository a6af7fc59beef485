/*
 * Tests the uninstall dialog by starting the program in this JVM and locating its showing window.
 * Setup reads the app name from the title and the support folder from the icon path. Label, button
 * and focus checks run in-process; steps that end the program run in a child JVM through main,
 * with home and the XDG data and config folders inside a temporary folder. After each test the
 * dialog is disposed and the application and support folders are deleted.
 */
package CalreVio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs the real dialog; steps that end in System.exit run in a child JVM through {@link #main}. */
public class UninstallTest {

	private static final String PAGE = "http://license.vendor.example/Uninstall.aspx?ID=251";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private JDialog dialog;
	private File desktopEntry;
	private File application;
	private File support;

	/** Child JVM: starts the program, then presses the button named by args[0], or closes the window. */
	public static void main(String[] args) throws Exception {
		uninstall.main(new String[0]);
		// Runs on the event thread after tasks already queued; shown() throws AssertionError if no
		// uninstall window is showing yet.
		EventQueue.invokeAndWait(() -> {
			JDialog d = shown();
			if (args[0].equals("close")) {
				// Posting WINDOW_CLOSING goes through the dialog's own close handling, as a user
				// closing it would.
				d.getToolkit().getSystemEventQueue().postEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
			} else {
				button(d, args[0]).doClick();
			}
		});
	}

	@Before
	public void start() throws Exception {
		uninstall.main(new String[0]);
		EventQueue.invokeAndWait(() -> dialog = shown());
		// Stripping the trailing " uninstall" gives the name, e.g. a title "Foo uninstall" yields
		// "Foo".
		String name = dialog.getTitle().replaceFirst(" uninstall$", "");
		ImageIcon icon = (ImageIcon) all(dialog, JLabel.class).stream()
				.filter(l -> l.getIcon() != null).findFirst().get().getIcon();
		// Under the temp root because the child runs with user.home set to that root.
		desktopEntry = new File(tmp.getRoot(), "Desktop/" + name);
		// Absolute path outside the temp folder, so stop() deletes it after every test.
		application = new File("/Applications", name);
		// The icon description is taken as a file two levels below the support folder, e.g.
		// .../Support/Resources/icon.png gives .../Support; install() writes Resources/data to
		// match.
		support = new File(icon.getDescription()).getParentFile().getParentFile();
	}

	@After
	public void stop() throws Exception {
		dialog.dispose();
		FileUtils.deleteDirectory(application);
		FileUtils.deleteDirectory(support);
	}

	@Test
	public void startShowsTheQuestion() {
		assertTrue(dialog.getTitle().endsWith(" uninstall"));
		List<String> lines = new ArrayList<>();
		all(dialog, JLabel.class).forEach(l -> lines.add(l.getText()));
		assertTrue(lines.contains("Are you sure you want to completely remove " + desktopEntry.getName()));
		assertTrue(lines.contains("and all of its components?"));
		assertTrue(button(dialog, "Yes").isShowing());
		assertTrue(button(dialog, "No").isShowing());
	}

	@Test
	public void enterFollowsTheFocus() throws Exception {
		JButton yes = button(dialog, "Yes");
		JButton no = button(dialog, "No");
		focus(no);
		assertEquals(no, dialog.getRootPane().getDefaultButton());
		focus(yes);
		assertEquals(yes, dialog.getRootPane().getDefaultButton());
	}

	@Test
	public void yesOpensThePageAndRemovesEverything() throws Exception {
		install();
		File urls = new File(tmp.getRoot(), "urls");
		File data = tmp.newFolder("data", "applications");
		// The handler's Exec appends its first argument, the opened link passed as $0 through %u,
		// to the urls file.
		write(new File(data, "record.desktop"), "[Desktop Entry]\nType=Application\nName=Record\n"
				+ "Exec=sh -c 'echo \"$0\" >> " + urls + "' %u\nMimeType=x-scheme-handler/http;\n");
		// Makes record.desktop the default http handler in the child's XDG config.
		write(new File(tmp.newFolder("config"), "mimeapps.list"),
				"[Default Applications]\nx-scheme-handler/http=record.desktop\n");

		assertEquals(0, child("Yes"));
		assertFalse(desktopEntry.exists());
		assertFalse(application.exists());
		assertFalse(support.exists());
		// The page is opened by a separate process, so wait up to about 5 s (50 × 100 ms) for the
		// file.
		for (int i = 0; i < 50 && !urls.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue("the page was not opened", urls.exists());
		assertEquals(PAGE + "\n", FileUtils.readFileToString(urls, StandardCharsets.UTF_8));
	}

	@Test
	public void noKeepsEverything() throws Exception {
		install();
		assertEquals(0, child("No"));
		assertInstalled();
	}

	@Test
	public void closingKeepsEverything() throws Exception {
		install();
		assertEquals(0, child("close"));
		assertInstalled();
	}

	@Test
	public void yesWithNothingInstalledStillExits() throws Exception {
		// Nothing was installed, so this only checks that Yes still exits with status 0.
		assertEquals(0, child("Yes"));
	}

	private void install() throws Exception {
		write(desktopEntry, "entry");
		write(new File(application, "app"), "app");
		write(new File(support, "Resources/data"), "data");
	}

	private void assertInstalled() {
		assertTrue(desktopEntry.isFile());
		assertTrue(new File(application, "app").isFile());
		assertTrue(new File(support, "Resources/data").isFile());
	}

	private int child(String step) throws Exception {
		// Reuses this JVM's Java binary and class path and runs this class's main with the step as
		// args[0].
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + tmp.getRoot(),
				UninstallTest.class.getName(), step).inheritIO();
		// Both variables point into the temp folder, so the child's desktop handler lookup uses
		// the files the test wrote.
		pb.environment().put("XDG_DATA_HOME", new File(tmp.getRoot(), "data").getPath());
		pb.environment().put("XDG_CONFIG_HOME", new File(tmp.getRoot(), "config").getPath());
		Process p = pb.start();
		// Fails the test if the child runs past 60 s; otherwise its exit status is returned.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		return p.exitValue();
	}

	private void focus(JButton button) throws Exception {
		EventQueue.invokeAndWait(button::requestFocusInWindow);
		// Focus changes are asynchronous; poll up to about 5 s, then flush the event queue so
		// events from the change have run before asserting.
		for (int i = 0; i < 50 && !button.isFocusOwner(); i++) {
			Thread.sleep(100);
		}
		EventQueue.invokeAndWait(() -> { });
	}

	private static void write(File file, String text) throws Exception {
		FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
	}

	private static JDialog shown() {
		for (Window w : Window.getWindows()) {
			// Only showing uninstall windows match; the first one found is returned.
			if (w instanceof uninstall && w.isShowing()) {
				return (JDialog) w;
			}
		}
		throw new AssertionError("no dialog is shown");
	}

	private static JButton button(Container c, String text) {
		// get() throws NoSuchElementException when no button has this text.
		return all(c, JButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	/**
	 * Depth-first search; a match that is itself a container is still searched for nested matches.
	 */
	private static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}
}
