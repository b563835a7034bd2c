// Stand-in for the Easemob chat SDK's EMMessage (the sign-in and messaging service can't be had here).
// A text or file message between two chat ids.
package com.easemob.chat;

public class EMMessage {
	public enum Type {
		TXT, FILE
	}

	private final Type type;
	private final String from;
	private final String to;
	private final String text;
	private final FileMessageBody fileBody;
	private boolean unread;

	private EMMessage(Type type, String from, String to, String text, FileMessageBody fileBody) {
		this.type = type;
		this.from = from;
		this.to = to;
		this.text = text;
		this.fileBody = fileBody;
	}

	public static EMMessage createTxtMessage(String from, String to, String text) {
		return new EMMessage(Type.TXT, from, to, text, null);
	}

	public static EMMessage createFileMessage(String from, String to, FileMessageBody body) {
		return new EMMessage(Type.FILE, from, to, null, body);
	}

	public Type getType() {
		return type;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	/** The text of a TXT message (null for FILE). */
	public String getText() {
		return text;
	}

	/** The attachment of a FILE message (null for TXT). */
	public FileMessageBody getFileBody() {
		return fileBody;
	}

	public boolean isUnread() {
		return unread;
	}

	void setUnread(boolean unread) {
		this.unread = unread;
	}
}
