package com.solritor.module;

/**
 * Sticker drawn over a call's video.
 */
public class Sticker {
}
