/*
 * A media card that holds a title, prefix, body, source, link URL, footer, caption and launch
 * intent, all through plain getters and setters.
 */
package com.rallevel.calendar.cards;

import android.content.Intent;

public class MediaInfo extends BaseInfo{
	String title;  
	/**
	 * prefix starts out non-null, unlike the other string fields, which stay null until they are
	 * set.
	 */
	String prefix="";
	String body;   
	String source;
	String linkUrl;
	String footer;
	String caption;
	/**
	 * Stored by reference and returned unchanged by getIntent.
	 */
	Intent intent;
	
	public void setCaption(String caption) {
		this.caption = caption;
	}
	public void setIntent(Intent intent) {
		this.intent = intent;
	}
	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getBody() {
		return body;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public String getSource() {
		return source;
	}
	public String getFooter() {
		return footer;
	}
	public String getCaption() {
		return caption;
	}
	public Intent getIntent() {
		return intent;
	}
	public String getTitle() {
		return title;
	}
	public String getPrefix() {
		return prefix;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setFooter(String footer) {
		this.footer = footer;
	}
	 
}
