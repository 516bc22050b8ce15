/*
 * Relays a text message through one fixed intermediary number instead of sending it straight to
 * the typed recipient. The constructor builds the compose and wait screens and shows the compose
 * form, and commandAction dispatches the Exit, Send, About and Back commands. Send checks that
 * both fields are filled, switches to the wait gauge and starts a SendMessage thread. That thread
 * sends the typed number and text, joined by a space, to the fixed number, then shows a result
 * alert that returns to the compose form.
 */
package org.tordeno;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsProxy extends MIDlet implements CommandListener {
    /**
     * Every message is addressed to this number; the number typed in the To field only travels
     * inside the message text.
     */
    private String proxyRecipient = "+447700900123";

	private Display display = Display.getDisplay(this);
	private Command cmdExit = new Command("Exit", Command.EXIT, 1);
	/**
	 * Attached only to the About screen, where it leads back to a cleared compose form.
	 */
	private Command cmdCompose = new Command("Back", Command.EXIT, 1);
	private Command cmdSend = new Command("Send", Command.SCREEN, 1);
	private Command cmdAbout = new Command("About", Command.SCREEN, 1);
	private Form composeMessage = new Form("Compose message");
	private TextField messageTo = new TextField("To", "",
			20, TextField.PHONENUMBER);
	private TextField messageText = new TextField("Message", "",
			250, TextField.ANY);
	private Alert alert = new Alert("");
	private Form gaugeForm = new Form("Wait...");
	private Gauge gauge = new Gauge("Wait...", false, Gauge.INDEFINITE,
			Gauge.CONTINUOUS_RUNNING);

	/**
	 * Create the midlet
	 */
	public SmsProxy() {
		composeMessage.append(messageTo);
		composeMessage.append(messageText);
		composeMessage.addCommand(cmdExit);
		composeMessage.addCommand(cmdSend);
		composeMessage.addCommand(cmdAbout);
		composeMessage.setCommandListener(this);
		gaugeForm.append(gauge);
		// Called last so the form is fully assembled before it becomes current.
		doComposeMessage();
	}

	/**
	 * Commands Handlers
	 * 
	 * @param cmd is the command
	 * @param disp  is the screen it was generated from
	 */
	public void commandAction(Command cmd, Displayable disp) {
		if (cmd == cmdExit) {
			// Quit
			destroyApp(true);
			// destroyApp holds no cleanup, so notifyDestroyed is what tells the platform the app
			// has ended.
			notifyDestroyed();
		} else if (cmd == cmdCompose) {
			// Compose again
			doComposeMessage();
		} else if (cmd == cmdSend) {
			// Send a message
			doSendMessage();
		} else if (cmd == cmdAbout) {
			// About this software
			doAbout();
		}
	}

	/**
	 * Called when MIDlet is started.
	 */
	public void startApp() {
		return;
	}

	/**
	 * Called when MIDlet is paused.
	 */
	public void pauseApp() {
		return;
	}

	/**
	 * Called to signal the MIDlet to terminate.
	 * 
	 * @param unconditional  if true, then the MIDlet must cleanup and release all
	 *        resources
	 */
	public void destroyApp(boolean unconditional) {
		return;
	}

	/**
	 * Show the SMS composing screen
	 */
	private void doComposeMessage() {
		// Clearing here means Back from About returns to an empty form.
		messageTo.setString("");
		messageText.setString("");
		display.setCurrent(composeMessage);
	}

	/**
	 * Send the SMS message
	 */
	private void doSendMessage() {
		// On failure checkMessage has already shown the error alert, so nothing else happens here.
		if (checkMessage() == true) {
			// Show gauge while sending
			display.setCurrent(gaugeForm);
			// The constructor starts the thread itself, so no reference is kept; the wait form
			// stays current until run replaces it.
			new SendMessage(messageTo.getString(), messageText.getString());
		}
	}

	/**
	 * Show about window
	 */
	private void doAbout() {
		StringBuffer aboutString = new StringBuffer();
		aboutString.append("SMS PROXY 1.0.2 (For Nokia Phones)\n\n");
		aboutString.append("Links:\n");
		aboutString.append("http://www.sms-relay.example\n\n");
		aboutString.append("For just \u00a33 a month, send unlimited international text ");
		aboutString.append(
				"messages from UK Three, Orange, T-Mobile and O2 Mobile Phones ");
		aboutString.append("(pay as you go and contract) and on Vodafone ");
		aboutString.append("(contract only) to 150 Countries.\n\n");
		aboutString.append("You must have free UK to UK text to use this software\n\n");
		aboutString.append("For how to subscribe, countries covered, terms and ");
		aboutString.append("conditions - please visit our website.\n\n");
		aboutString.append("License\n");
		aboutString.append("Copyright (c) 2009 - 2010 Sample Mobile Co\n\n");
		aboutString.append(
				"This program is free software; you can redistribute it and/or modify ");
		aboutString.append(
				"it under the terms of the GNU General Public License as published by ");
		aboutString.append("the Free Software Foundation; either version 2 of the ");
		aboutString.append(
				"License, or (at your option) any later version. This program is ");
		aboutString.append(
				"distributed in the hope that it will be useful, but WITHOUT ANY ");
		aboutString.append(
				"WARRANTY; without even the implied warranty of MERCHANTABILITY or ");
		aboutString.append(
				"FITNESS FOR A PARTICULAR PURPOSE. See the GNU General Public License ");
		aboutString.append(
				"for more details. You should have received a copy of the GNU ");
		aboutString.append(
				"General Public License along with this program; if not, write to ");
		aboutString.append("the Free Software Foundation, Inc., ");
		aboutString.append("59 Temple Place, Suite 330, Boston, MA  02111-1307");
		aboutString.append(" USA. See http://www.gnu.org/licenses/gpl.html for ");
		aboutString.append("the complete text of the license.");

		// A new Form is built on each About request; its only command is handled by commandAction
		// like the compose form's.
		Form about = new Form("About...");
		about.append(aboutString.toString());
		about.addCommand(cmdCompose);
		about.setCommandListener(this);
		display.setCurrent(about);
	}

	/**
	 * Check strings are not empty
	 * 
	 * @return  true if message is correct, false otherwise
	 */
	private boolean checkMessage() {
		boolean Ok = true;

		// Only emptiness is checked: a single space in either field passes.
		if ((messageTo.getString().length() < 1)
				|| (messageText.getString().length() < 1)) {
			Ok = false;
			alert.setString("You must fill all the fields of the form!");
			alert.setType(AlertType.ERROR);
			// With no next screen given, the platform returns to the screen current before the
			// alert, the compose form.
			alert.setTimeout(Alert.FOREVER);
			display.setCurrent(alert);
		}
		return Ok;
	}

	/**
	 * Background thread for sending the SMS
	 */
	class SendMessage extends Thread {
		private String to;
		private String text;

		/**
		 * Neither argument is stored as given: the recipient becomes part of the payload.
		 */
		SendMessage(String to, String message) {
			// The SMS goes to the proxy; the real recipient leads the text
			this.to = proxyRecipient;
			// E.g. typing 0123 and hi gives the payload "0123 hi", sent to proxyRecipient.
			this.text = to + " " + message;
			// run begins as soon as doSendMessage creates the object, keeping the blocking
			// Connector.open and send off the event thread.
			start();
		}

		public void run() {
			boolean OK = true;

			try {
				// Build recipient string
				String addr = "sms://" + to;

				// Open connection
				MessageConnection conn = (MessageConnection) Connector.open(addr);

				// Build and send text message
				TextMessage msg = (TextMessage) conn.newMessage(
						MessageConnection.TEXT_MESSAGE);
				msg.setPayloadText(text);

				conn.send(msg);
				conn.close();
			} catch (Exception excp) {
				// Any failure in opening, building or sending lands here; the message is not
				// retried.
				OK = false;
			}

			// Success clears both fields and shows a 2.5-second info alert; failure keeps the
			// typed text for another try and shows an error alert that stays until dismissed.
			// Either way the alert then gives way to the compose form.
			if (OK == true) {
				alert.setString("Message sent");
				alert.setType(AlertType.INFO);
				alert.setTimeout(2500);
				messageTo.setString("");
				messageText.setString("");
			} else {
				alert.setString("Error sending message");
				alert.setType(AlertType.ERROR);
				alert.setTimeout(Alert.FOREVER);
			}

			// Return to compose message screen
			display.setCurrent(alert, composeMessage);
		}
	}
}
