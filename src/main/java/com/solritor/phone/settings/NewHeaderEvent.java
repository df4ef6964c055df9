/*
 * Marker type with no fields; only the type itself carries meaning.
 */
package com.solritor.phone.settings;

public class NewHeaderEvent {
}
