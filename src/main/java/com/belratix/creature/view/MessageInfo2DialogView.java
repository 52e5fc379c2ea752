/*
 * Adds a second header and content label to the info dialog. The constructor looks both labels up
 * by resource name, and the five-argument init fills them after the base header and content.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;

/**
 * Adds a second header/content pair to the info dialog.
 */
public class MessageInfo2DialogView extends MessageInfoDialogView {
	protected TextView infoHeaderLabel2;
	protected TextView infoContentLabel2;

	public MessageInfo2DialogView(Context context) {
		super(context);
		infoHeaderLabel2 = (TextView)findViewById(ResourceHelper.getId("info_header_label_2"));
		infoContentLabel2 = (TextView)findViewById(ResourceHelper.getId("info_content_label_2"));
	}

	/**
	 * Both labels must exist in the layout, or setText fails.
	 */
	public void initWithImageAndHeadersAndContents(String imageName, String header, String content, String header2, String content2) {
		super.initWithImageAndHeadersAndContents(imageName, header, content);
		infoHeaderLabel2.setText(header2);
		infoContentLabel2.setText(content2);
	}
}
