/*
 * Extends DisplayNotice with header, button and background image names, plus button and body text.
 */
package com.belratix.dolphin.model;

import com.belratix.base.DisplayNotice;

public class OptionalNotice extends DisplayNotice {
	public String headerImage;
	public String buttonImage;
	public String buttonText;
	public String backgroundImage;
	public String text;
}
