/*
 * Stand-in for JSR-120 (Wireless Messaging API) javax.wireless.messaging.Message, which
 * MicroEmulator 2.0.4 lacks: only the members that the app and the sms:// stand-in call.
 */
package javax.wireless.messaging;

public interface Message {
	String getAddress();

	void setAddress(String address);
}
