/*
 * Model with no fields, so its instances carry no data.
 */
package com.solritor.facetime.signal;

public class SendStickerModel {
}
