package com.dalvotor.gagamatch.chat;

import java.util.List;
import java.util.Map;

/**
 * 聊天页面的消息回调。ChatService calls the listener it holds on the main thread.
 */
public interface CheckMemberListener {

	void UpdateMessage(int page, List<Map<String, String>> list);

	/**
	 * New letters were stored for the logged-in user.
	 */
	void NotifyMessage();
}
