/*
 * Passes the received message to the notifier as a MessageBuilder over its buffer, with no payload
 * stream.
 */
package com.calrovio.controller.util;

public class ProcessMessage10 extends ProcessMessage {

	@Override
	public void process() {
		dispatcher.getNotifier().notify(dispatcher.getClientName(), this.messageNo, new MessageBuilder(this.buffer));
	}

}
