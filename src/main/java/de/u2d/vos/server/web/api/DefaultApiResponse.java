package de.u2d.vos.server.web.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Response body carrying the messages the client shows, in the order they were added.
 */
public class DefaultApiResponse {

	private List<Message> messages = new ArrayList<>();

	/**
	 * Adds a new default message and returns it, so it can be built fluently.
	 */
	public Message appendMessage() {
		Message message = Message.build();
		messages.add(message);
		return message;
	}

	/**
	 * Returns this response, so it can be returned directly.
	 */
	public DefaultApiResponse addMessage(Message message) {
		messages.add(message);
		return this;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}
}
