/*
 * Empty marker event; its class alone carries the meaning.
 */
package com.solritor.facetime.event;

public class DataChannelEvent {
}
