// Stand-in for the phone's Wireless Messaging API (WMA, JSR 120), which no registry serves here.
package javax.wireless.messaging;

import java.io.IOException;

/**
 * A connection that makes and sends messages
 */
public interface MessageConnection extends javax.microedition.io.Connection {
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
