/*
 * One piece of text; a TtsPlayItem joins its segments' text in list order.
 */
package com.iflytek.musicplayer;

public class TextSegment {
	public String text;
}
