/*
 * Empty type with no fields or methods.
 */
package com.solritor.phone.photo.model;

public class ReSetEvent {
}
