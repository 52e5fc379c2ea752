/*
 * Builds a message dialog that shows an image, one header and one body text. It also exposes four
 * public type icon views that callers set directly. The static factory creates the view and fills
 * it through initWithImageAndHeadersAndContents.
 */
package com.belratix.creature.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.belratix.base.util.ResourceHelper;
import com.belratix.base.view.MessageDialogView;

public class MessageInfoDialogView extends MessageDialogView {
	protected TextView infoHeaderLabel;
	protected TextView infoContentLabel;
	/**
	 * Public so callers can assign the icons, since this class never sets them itself.
	 */
	public  ImageView typeIcon1;
	public  ImageView typeIcon2;
	public	ImageView typeIcon3;
	public	ImageView typeIcon4;
	
	public MessageInfoDialogView(Context context) {
		super(context);
		// Each view is looked up once here and kept in a field. Each id must exist in the layout
		// named by getLayout, otherwise the field stays null.
		infoHeaderLabel = (TextView)findViewById(ResourceHelper.getId("info_header_label"));
		infoContentLabel = (TextView)findViewById(ResourceHelper.getId("info_content_label"));
		
		typeIcon1 = (ImageView)findViewById(ResourceHelper.getId("type_icon_1"));
		typeIcon2 = (ImageView)findViewById(ResourceHelper.getId("type_icon_2"));
		typeIcon3 = (ImageView)findViewById(ResourceHelper.getId("type_icon_3"));
		typeIcon4 = (ImageView)findViewById(ResourceHelper.getId("type_icon_4"));	
	}

	protected int getLayout() {
		return ResourceHelper.getLayout("message_info_dialog_view");
	}
	
	public static MessageInfoDialogView dialogWithImageName(Context context, String imageName, String header, String content) {
		MessageInfoDialogView d = new MessageInfoDialogView(context);
		d.initWithImageAndHeadersAndContents(imageName, header, content);
		return d;
	}
	
	public void initWithImageAndHeadersAndContents(String imageName, String header, String content) {
		// dialogImageView is inherited from the parent class, and imageName is handed to it
		// unchanged.
		dialogImageView.setImageUrl(imageName);
		infoHeaderLabel.setText(header);
		infoContentLabel.setText(content);
	}
	
}
