// Stand-in for the Easemob chat SDK's EMChatManager. The real one talks to Easemob's sign-in and messaging
// server, which can't be had here. This one keeps accounts, the signed-in user and the conversations
// (keyed by the other party's chat id) in memory. receiveMessage() is the entry through which the other
// side (a doctor, in a test or a run) delivers a message, as the live service would push it.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();

	/** Accounts created through createAccountOnServer: chat id -> password. */
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, List<EMMessage>> conversations = new HashMap<String, List<EMMessage>>();
	private final Map<EMEventListener, List<EMNotifierEvent.Event>> listeners = new LinkedHashMap<EMEventListener, List<EMNotifierEvent.Event>>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Error codes: -1025 empty name, -1015 name taken. */
	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (username == null || username.trim().length() == 0) {
			throw new EaseMobException(-1025, "用户名不合法");
		}
		if (accounts.containsKey(username)) {
			throw new EaseMobException(-1015, "用户已存在");
		}
		accounts.put(username, password);
	}

	/**
	 * Accounts made elsewhere (e.g. the backend's seeded patients) exist only on the real server, so an
	 * id not created here is accepted; an id created here needs its password. Answers on the caller's thread.
	 */
	public void login(String username, String password, EMCallBack callback) {
		String error = null;
		synchronized (this) {
			if (username == null || username.length() == 0) {
				error = "用户名为空";
			} else if (accounts.containsKey(username) && !accounts.get(username).equals(password)) {
				error = "用户名或密码错误";
			} else {
				currentUser = username;
			}
		}
		if (error == null) {
			callback.onSuccess();
		} else {
			callback.onError(-1, error);
		}
	}

	/** Signs out; the signed-in user's conversations are dropped from memory. */
	public void logout(EMCallBack callback) {
		synchronized (this) {
			currentUser = null;
			conversations.clear();
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/** Conversations already live in memory: nothing to load. */
	public void loadAllConversations() {
	}

	/** The nick is only shown to other users, whom the stand-in doesn't have; fails when signed out. */
	public synchronized boolean updateCurrentUserNick(String nick) {
		return currentUser != null;
	}

	/** The live service stops its notifications here; the stand-in shows none. */
	public void activityResumed() {
	}

	/** events null = all events. Registering again replaces the earlier events. */
	public synchronized void registerEventListener(EMEventListener listener, EMNotifierEvent.Event[] events) {
		listeners.put(listener, events == null ? null : Arrays.asList(events));
	}

	public synchronized void unregisterEventListener(EMEventListener listener) {
		listeners.remove(listener);
	}

	/** Adds a message the user sent to the conversation with its receiver. */
	public synchronized void sendMessage(EMMessage message) {
		conversation(message.getTo()).add(message);
	}

	/**
	 * The other side's entry: delivers an incoming message (its from = the sender's chat id), which joins
	 * the conversation with the sender as unread; then the listeners registered for EventNewMessage get
	 * it, on the calling thread.
	 */
	public void receiveMessage(EMMessage message) {
		List<EMEventListener> targets = new ArrayList<EMEventListener>();
		synchronized (this) {
			message.setUnread(true);
			conversation(message.getFrom()).add(message);
			for (Map.Entry<EMEventListener, List<EMNotifierEvent.Event>> entry : listeners.entrySet()) {
				if (entry.getValue() == null || entry.getValue().contains(EMNotifierEvent.Event.EventNewMessage)) {
					targets.add(entry.getKey());
				}
			}
		}
		for (EMEventListener listener : targets) {
			listener.onEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewMessage, message));
		}
	}

	/** The conversation with username, oldest first (a copy). */
	public synchronized List<EMMessage> getMessages(String username) {
		return new ArrayList<EMMessage>(conversation(username));
	}

	public synchronized void markConversationRead(String username) {
		for (EMMessage message : conversation(username)) {
			message.setUnread(false);
		}
	}

	/** Received messages not yet read, over all conversations. */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		for (List<EMMessage> messages : conversations.values()) {
			for (EMMessage message : messages) {
				if (message.isUnread()) {
					count++;
				}
			}
		}
		return count;
	}

	private List<EMMessage> conversation(String username) {
		List<EMMessage> messages = conversations.get(username);
		if (messages == null) {
			messages = new ArrayList<EMMessage>();
			conversations.put(username, messages);
		}
		return messages;
	}

	/**
	 * Downloads remoteUrl to localPath over HTTP on its own thread, sending the headers; progress in percent.
	 * On failure the callback gets the HTTP status (or -1) and a message.
	 */
	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					try {
						if (headers != null) {
							for (Map.Entry<String, String> header : headers.entrySet()) {
								conn.setRequestProperty(header.getKey(), header.getValue());
							}
						}
						int status = conn.getResponseCode();
						if (status != HttpURLConnection.HTTP_OK) {
							callback.onError(status, "HTTP " + status);
							return;
						}
						long total = conn.getContentLength();
						File file = new File(localPath);
						if (file.getParentFile() != null) {
							file.getParentFile().mkdirs();
						}
						InputStream in = conn.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[8192];
							long done = 0;
							int last = -1;
							int n;
							while ((n = in.read(buffer)) != -1) {
								out.write(buffer, 0, n);
								done += n;
								int progress = total > 0 ? (int) (done * 100 / total) : -1;
								if (progress != last && progress >= 0) {
									last = progress;
									callback.onProgress(progress, "");
								}
							}
						} finally {
							in.close();
							out.close();
						}
					} finally {
						conn.disconnect();
					}
				} catch (IOException e) {
					callback.onError(-1, String.valueOf(e.getMessage()));
					return;
				}
				callback.onSuccess();
			}
		}.start();
	}
}
