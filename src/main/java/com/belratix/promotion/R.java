package com.belratix.promotion;

public final class R {
    public static final class anim {
        public static final int promotion_fade_in=0x7f040005;
        public static final int promotion_slide_down=0x7f040006;
        public static final int promotion_slide_up_out=0x7f040007;
    }
    public static final class drawable {
        public static final int crosspromo_banner_bg=0x7f020095;
        public static final int crosspromo_bubble=0x7f020096;
        public static final int crosspromo_close=0x7f020097;
        public static final int crosspromo_close_small=0x7f020098;
        public static final int crosspromo_fader=0x7f020099;
        public static final int crosspromo_fake_ads=0x7f02009a;
        public static final int crosspromo_highlight=0x7f02009b;
        public static final int crosspromo_menu=0x7f02009c;
        public static final int crosspromo_playbutton=0x7f02009d;
        public static final int crosspromo_row=0x7f02009e;
        public static final int crosspromo_storm8_button=0x7f02009f;
        public static final int crosspromo_storm8_button_01=0x7f0200a0;
        public static final int crosspromo_storm8_button_02=0x7f0200a1;
        public static final int crosspromo_storm8_button_03=0x7f0200a2;
        public static final int crosspromo_storm8_button_04=0x7f0200a3;
        public static final int crosspromo_storm8_button_05=0x7f0200a4;
        public static final int crosspromo_storm8_button_06=0x7f0200a5;
        public static final int crosspromo_storm8_button_07=0x7f0200a6;
        public static final int crosspromo_storm8_logo=0x7f0200a7;
        public static final int gradiant_roundered_rect=0x7f020141;
        public static final int icon=0x7f0201f9;
        public static final int message_bubble=0x7f020229;
    }
    public static final class id {
        public static final int AbsoluteLayout01=0x7f070092;
        public static final int action_button=0x7f07005e;
        public static final int background_image_view=0x7f07011d;
        public static final int close_button=0x7f07001e;
        public static final int container_view=0x7f07042f;
        public static final int description=0x7f070149;
        public static final int description_label=0x7f070088;
        public static final int dynamic_position_view=0x7f070428;
        public static final int full_dialog_button=0x7f070429;
        public static final int game_app_image_view=0x7f07042d;
        public static final int game_app_name_label=0x7f070432;
        public static final int icon_image_view=0x7f07042c;
        public static final int imageView1=0x7f070009;
        public static final int image_view=0x7f07014f;
        public static final int label_view=0x7f07042a;
        public static final int main_button=0x7f0700da;
        public static final int notification_button=0x7f07042e;
        public static final int promotion_button=0x7f070431;
        public static final int promotion_image_view=0x7f07039a;
        public static final int promotion_list_table=0x7f070434;
        public static final int promotion_notification_button=0x7f070430;
        public static final int relativeLayout1=0x7f07001c;
        public static final int scroll_view=0x7f07041a;
        public static final int separator_image_view=0x7f07042b;
        public static final int textView1=0x7f070008;
        public static final int view1=0x7f070433;
    }
    public static final class layout {
        public static final int main=0x7f030060;
        public static final int promotion_ad_dialog_view=0x7f03008e;
        public static final int promotion_ad_social_row_view=0x7f03008f;
        public static final int promotion_bar_item_view=0x7f030090;
        public static final int promotion_bar_view=0x7f030091;
        public static final int promotion_button_view=0x7f030092;
        public static final int promotion_menu_item_view=0x7f030093;
        public static final int promotion_menu_view=0x7f030094;
        public static final int promotion_news_icon_view=0x7f030095;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
    }
}
