/*
 * Display notice that adds text, button, HTML and URL fields.
 */
package com.belratix.base;

public class MandatoryNotice extends DisplayNotice {
	public String text, buttonText, buttonImage, action, html, url;
	public boolean hasButton;
}
