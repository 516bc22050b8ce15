/*
 * Tests an SMS-composing MIDlet by starting it in MicroEmulator's headless host and driving its
 * screens through the emulator's display access instead of key events. Before each test, the
 * outbox path is pointed at a fresh temporary file and the suite waits for the compose form. Each
 * test types into the form, fires soft-key commands by label, polls for the screen that should
 * follow, then checks the field contents, alert text or the outbox lines written by the sms
 * connection.
 */
package org.tordeno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the MIDlet in MicroEmulator's headless host and presses its soft keys
 */
public class SmsProxyTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File outbox;
	private MIDlet midlet;
	private DisplayAccess display;

	@Before
	public void start() throws InterruptedException {
		outbox = new File(tmp.getRoot(), "outbox.txt");
		// The sms connection reads this property on every send, not at launch, so a test can
		// redirect it later.
		System.setProperty("sms.outbox", outbox.getPath());
		Headless.main(new String[] { "org.tordeno.SmsProxy" });
		midlet = MIDletBridge.getCurrentMIDlet();
		// Every helper below works through this display access to read the current screen and
		// invoke its commands.
		display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
		await("Compose message");
	}

	/**
	 * Wait for the screen with this title to show
	 */
	private Displayable await(String title) throws InterruptedException {
		// The wait polls 500 times at 10 ms each, giving up after about five seconds.
		for (int i = 0; i < 500; i++) {
			Displayable current = display.getCurrent();
			if (current != null && title.equals(current.getTitle())) {
				return current;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no screen " + title);
	}

	private TextField field(int index) {
		// This assumes the current screen is the compose Form, where index 0 is the To field and
		// index 1 is the Message field.
		return (TextField) ((Form) display.getCurrent()).get(index);
	}

	private String labels() {
		StringBuffer labels = new StringBuffer();
		Iterator it = display.getCurrentUI().getCommandsUI().iterator();
		while (it.hasNext()) {
			// Each label gets a trailing space, so three commands produce "Exit Send About ".
			labels.append(((CommandUI) it.next()).getCommand().getLabel()).append(' ');
		}
		return labels.toString();
	}

	private void press(String label) {
		Iterator it = display.getCurrentUI().getCommandsUI().iterator();
		while (it.hasNext()) {
			CommandUI ui = (CommandUI) it.next();
			if (ui.getCommand().getLabel().equals(label)) {
				// The command is dispatched as if issued from the current screen, the same path a
				// soft-key press takes.
				display.commandAction(ui.getCommand(), display.getCurrent());
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	private void type(String to, String text) {
		field(0).setString(to);
		field(1).setString(text);
	}

	private void assertFields(String to, String text) {
		assertEquals(to, field(0).getString());
		assertEquals(text, field(1).getString());
	}

	@Test
	public void startShowsEmptyComposeScreen() {
		assertEquals("To", field(0).getLabel());
		assertEquals("Message", field(1).getLabel());
		assertFields("", "");
		assertEquals("Exit Send About ", labels());
	}

	@Test
	public void sendDeliversOneSmsToTheProxyAndClearsTheFields() throws Exception {
		type("+447700900111", "hello");
		press("Send");
		// The alert is found by waiting for a screen whose title is the empty string.
		assertEquals("Message sent", ((Alert) await("")).getString());
		// The connection writes its address, a space and the payload, so the payload here must be
		// the typed number, a space and then the text.
		assertEquals("sms://+447700900123 +447700900111 hello\n",
				new String(Files.readAllBytes(outbox.toPath()), StandardCharsets.UTF_8));
		press("OK");
		await("Compose message");
		assertFields("", "");
	}

	@Test
	public void emptyFieldSendsNothing() throws Exception {
		type("+447700900111", "");
		press("Send");
		assertEquals("You must fill all the fields of the form!", ((Alert) await("")).getString());
		assertFalse(outbox.exists());
	}

	@Test
	public void failedSendKeepsTheFields() throws Exception {
		// This path treats outbox.txt as a directory, which does not exist, so opening the outbox
		// fails and send throws.
		System.setProperty("sms.outbox", new File(outbox, "missing").getPath());
		type("+447700900111", "hello");
		press("Send");
		assertEquals("Error sending message", ((Alert) await("")).getString());
		press("OK");
		await("Compose message");
		assertFields("+447700900111", "hello");
	}

	@Test
	public void aboutShowsTheTextAndBackClearsTheForm() throws Exception {
		type("+447700900111", "hello");
		press("About");
		Form about = (Form) await("About...");
		assertTrue(((StringItem) about.get(0)).getText().startsWith("SMS PROXY 1.0.2"));
		press("Back");
		await("Compose message");
		assertFields("", "");
	}

	@Test
	public void exitEndsTheMidlet() throws Exception {
		press("Exit");
		// The loop stops once the emulator reports a different current MIDlet, or after about five
		// seconds.
		for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
			Thread.sleep(10);
		}
		assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
	}
}
