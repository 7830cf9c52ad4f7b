/*
 * Holds one pattern; put records values in insertion order and format substitutes each into the
 * pattern in turn.
 */
package com.veltetor.parent.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fills the {key} placeholders of a message pattern.
 */
public class MessageBuilder {
	private String pattern;
	private Map<String, Object> values = new LinkedHashMap<>();

	private MessageBuilder(String pattern) {
		this.pattern = pattern;
	}

	public static MessageBuilder from(String pattern) {
		return new MessageBuilder(pattern);
	}

	public MessageBuilder put(String key, Object value) {
		values.put(key, value);
		return this;
	}

	public CharSequence format() {
		String message = pattern;
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			// Replacement works on the text so far, so a value containing another {key} is filled
			// by a later entry; placeholders with no value stay as written.
			message = message.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
		}
		return message;
	}
}
