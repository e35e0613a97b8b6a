package com.brinovel.JoJoCompetition;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int weibosdk_bg_btn=0x7f020001;
        public static final int weibosdk_bg_content=0x7f020002;
        public static final int weibosdk_bg_delwords=0x7f020003;
        public static final int weibosdk_bg_delwords_nor=0x7f020004;
        public static final int weibosdk_bg_delwords_sel=0x7f020005;
        public static final int weibosdk_bg_title=0x7f020006;
        public static final int weibosdk_del_pic=0x7f020007;
        public static final int weibosdk_icon_delwords=0x7f020008;
        public static final int weibosdk_image_background=0x7f020009;
    }
    public static final class id {
        public static final int weibosdk_btnClose=0x7f060001;
        public static final int weibosdk_btnPhoto=0x7f060002;
        public static final int weibosdk_btnSend=0x7f060003;
        public static final int weibosdk_etEdit=0x7f06000b;
        public static final int weibosdk_flPic=0x7f060008;
        public static final int weibosdk_ivDelPic=0x7f06000a;
        public static final int weibosdk_ivImage=0x7f060009;
        public static final int weibosdk_llImage=0x7f060004;
        public static final int weibosdk_ll_text_limit_unit=0x7f060006;
        public static final int weibosdk_rlTitle=0x7f060000;
        public static final int weibosdk_rlTotal=0x7f060005;
        public static final int weibosdk_tv_text_limit=0x7f060007;
    }
    public static final class layout {
        public static final int weibosdk_share_mblog_view=0x7f030000;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int menu_settings=0x7f040001;
        public static final int title_activity_main=0x7f040002;
        public static final int weibosdk_attention=0x7f040003;
        public static final int weibosdk_delete_all=0x7f040004;
        public static final int weibosdk_ok=0x7f040005;
        public static final int weibosdk_cancel=0x7f040006;
        public static final int weibosdk_app_name=0x7f040007;
        public static final int weibosdk_send=0x7f040008;
        public static final int weibosdk_photo=0x7f040009;
        public static final int weibosdk_close=0x7f04000a;
        public static final int weibosdk_share_dialog_title=0x7f04000b;
        public static final int weibosdk_please_login=0x7f04000c;
        public static final int weibosdk_send_sucess=0x7f04000d;
        public static final int weibosdk_send_failed=0x7f04000e;
        public static final int weibosdk_del_pic=0x7f04000f;
        public static final int weibosdk_comment=0x7f040010;
        public static final int weibosdk_forward=0x7f040011;
        public static final int weibosdk_fav=0x7f040012;
        public static final int testcontent=0x7f040013;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
    }
}
