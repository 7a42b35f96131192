/*
 * SMS network stand-in (stubs/, not part of the MIDlet): the text message that Connection sends
 * and receives.
 */
package org.microemu.cldc.sms;

import java.util.Date;

import javax.wireless.messaging.TextMessage;

class SpoolTextMessage implements TextMessage {

	private String address;

	private final Date timestamp;

	private String text;

	SpoolTextMessage(String address, Date timestamp) {
		this.address = address;
		this.timestamp = timestamp;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/** The time a received message was sent; null for one not yet sent. */
	public Date getTimestamp() {
		return timestamp;
	}

	public String getPayloadText() {
		return text;
	}

	public void setPayloadText(String text) {
		this.text = text;
	}
}
