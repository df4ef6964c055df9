/*
 * Holds one string key constant so every caller spells the message-token key the same way.
 */
package com.solritor.phone.common;

public class SpConstants {

	public static final String MESSAGE_TOKEN = "message_token";
}
