package com.belratix.dolphin.promotion.model;

import com.belratix.base.ModelObject;
import com.belratix.base.promotion.model.PromotionAdDialog;

/** An ad carried by a visiting avatar: the avatar type to show and the dialog its tap opens. */
public class PromotionAdAvatar extends ModelObject {
	public int avatarId;
	public PromotionAdDialog dialog;
}
