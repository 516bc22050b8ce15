// Stand-in for the phone's Wireless Messaging API (WMA, JSR 120), which no registry serves here.
package javax.wireless.messaging;

/**
 * A message whose payload is text
 */
public interface TextMessage extends Message {
	void setPayloadText(String data);
}
