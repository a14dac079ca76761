/*
 * Message sent to API clients with a severity, a title, text, an icon style class, a role and a
 * cancel flag. It is built either from a stored Notification with participant tokens replaced, or
 * fluently from build() with chained setters that each return this. Its getters and setters let it
 * be bound as a bean.
 */
package de.u2d.vos.server.web.api;

import de.u2d.vos.server.business.FontAwesome;
import de.u2d.vos.server.business.notification.MessageRole;
import de.u2d.vos.server.business.notification.MessageSeverity;
import de.u2d.vos.server.business.notification.Notification;
import de.u2d.vos.server.util.TokenReplacer;

import java.util.Map;

public class Message {

	/**
	 * Defaults: an info alert that can be dismissed, with no title, text or icon.
	 */
	private MessageSeverity severity = MessageSeverity.INFO;
	private String title;
	private String icon;
	private String text;
	private MessageRole role = MessageRole.ALERT;
	private boolean cancelable = true;

	public static Message build() {
		return new Message();
	}

	public Message() {}

	/**
	 * Copies each display field from the notification. Only the message text goes through token
	 * replacement, and the title is taken as is.
	 */
	public Message(Notification n, Map<String,String> participantValues, String lang) {
		this();
		this.severity = n.getSeverity();
		this.role = n.getRole();
		this.title = n.getTitle();
		this.text = TokenReplacer.replace(n.getMessage(), participantValues);
		// A notification without an icon leaves icon null rather than using a severity default.
		if(n.getIcon() != null) {
			this.icon = n.getIcon().getStyleClass();
		}
		this.cancelable = n.isCancelable();
	}

	public Message title(String title) {
		this.title = title;
		return this;
	}

	public Message text(String text) {
		this.text = text;
		return this;
	}

	/**
	 * Each severity method also sets a matching icon, so calling one after icon(...) style setters
	 * overrides the icon. The last call wins.
	 */
	public Message info() {
		this.severity = MessageSeverity.INFO;
		this.icon = FontAwesome.S_INFO_CIRCLE.getStyleClass();
		return this;
	}

	public Message success() {
		this.severity = MessageSeverity.SUCCESS;
		this.icon = FontAwesome.S_CHECK_CIRCLE.getStyleClass();
		return this;
	}

	public Message warning() {
		this.severity = MessageSeverity.WARNING;
		this.icon = FontAwesome.S_EXCLAMATION_TRIANGLE.getStyleClass();
		return this;
	}

	public Message error() {
		this.severity = MessageSeverity.DANGER;
		this.icon = FontAwesome.S_EXCLAMATION_CIRCLE.getStyleClass();
		return this;
	}

	/**
	 * Flag and role methods change only their own field and leave the severity and icon untouched.
	 */
	public Message cancelable() {
		this.cancelable = true;
		return this;
	}

	public Message notCancelable() {
		this.cancelable = false;
		return this;
	}

	public Message modal() {
		this.role = MessageRole.MODAL;
		return this;
	}

	public Message alert() {
		this.role = MessageRole.ALERT;
		return this;
	}


	public MessageSeverity getSeverity() {
		return severity;
	}
	public void setSeverity(MessageSeverity severity) {
		this.severity = severity;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getText() {
		return text;
	}
	public String getIcon() {
		return icon;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setText(String text) {
		this.text = text;
	}
	public MessageRole getRole() {
		return role;
	}
	public void setRole(MessageRole role) {
		this.role = role;
	}
	public boolean isCancelable() {
		return cancelable;
	}
	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

}
