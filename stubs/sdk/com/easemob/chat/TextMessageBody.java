// Stand-in for the Easemob chat SDK, written for this project; it talks to the project's stand-in server.
package com.easemob.chat;

public class TextMessageBody extends MessageBody {

	private String message;

	public TextMessageBody(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
