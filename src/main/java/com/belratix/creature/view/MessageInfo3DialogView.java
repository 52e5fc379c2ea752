/*
 * Extends the two-section info dialog with a third header and content pair, and supplies a layout
 * that holds the extra labels. Callers use dialogWithImageName, which builds the view and fills
 * the image and all three sections in one step.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;

public class MessageInfo3DialogView extends MessageInfo2DialogView {
	protected TextView infoHeaderLabel3;
	protected TextView infoContentLabel3;
	
	public MessageInfo3DialogView(Context context) {
		super(context);
		// These lookups run after super(context). findViewById returns null if the layout from
		// getLayout lacks these ids, and the setText calls below would then fail.
		infoHeaderLabel3 = (TextView)findViewById(ResourceHelper.getId("info_header_label_3"));
		infoContentLabel3 = (TextView)findViewById(ResourceHelper.getId("info_content_label_3"));		
	}

	protected int getLayout() {
		return ResourceHelper.getLayout("message_info_3_dialog_view");
	}
	
	public static MessageInfo3DialogView dialogWithImageName(Context context, String imageName, String header, String content, String header2, String content2, String header3, String content3) {
		MessageInfo3DialogView d = new MessageInfo3DialogView(context);
		d.initWithImageAndHeadersAndContents(imageName, header, content, header2, content2, header3, content3);
		return d;
	}
	
	public void initWithImageAndHeadersAndContents(String imageName, String header, String content, String header2, String content2, String header3, String content3) {
		// The parent fills the image and the first two sections, so only the third pair is set
		// here.
		super.initWithImageAndHeadersAndContents(imageName, header, content, header2, content2);
		infoHeaderLabel3.setText(header3);
		infoContentLabel3.setText(content3);
	}
	
}
