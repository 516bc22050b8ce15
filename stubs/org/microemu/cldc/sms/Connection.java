// Stand-in for the phone's SMS network: MicroEmulator opens this class for "sms://" addresses.
// Each sent SMS is appended as one line, destination address and text, to a local outbox file.
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection conn = new Connection();
		conn.address = name;
		return conn;
	}

	/**
	 * Ignores type and always gives a text message, where WMA throws for unknown types.
	 */
	public Message newMessage(String type) {
		return new Text();
	}

	/**
	 * Deliver the message to the outbox named by the system property sms.outbox
	 */
	public void send(Message msg) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(
				System.getProperty("sms.outbox", "sms-outbox.txt"), true), "UTF-8");
		try {
			out.write(address + " " + ((Text) msg).payload + "\n");
		} finally {
			out.close();
		}
	}

	public void close() {
		return;
	}

	static class Text implements TextMessage {
		private String payload;

		public void setPayloadText(String data) {
			payload = data;
		}
	}
}
