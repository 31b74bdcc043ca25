/*
 * Holds one chat row as plain strings plus a side flag. type decides whether message holds text or
 * a file path, and the setters accept any value without checking.
 */
package com.obdezo.teacher.chat;

/**
 * 聊天列表的一条消息
 */
public class ChatMsgEntity {
	// 头像地址
	private String userIcon;
	// 消息类型 1 文字 2 语音 3 图片
	private String type;
	// 文字内容，或语音、图片的地址
	private String message;
	// 语音时长（秒）
	private String time;
	// true 自己发出的消息（右边），false 提问者的消息（左边）
	private boolean msgType = true;

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * The flag defaults to true, so a new entity counts as the user's own message until
	 * setMsgType(false) is called.
	 */
	public boolean getMsgType() {
		return msgType;
	}

	public void setMsgType(boolean msgType) {
		this.msgType = msgType;
	}
}
