package com.ln;

public final class R {

    public static final class anim {
        public static final int alpha_in = 0x7f040000;
        public static final int anim = 0x7f040001;
        public static final int black_spinner = 0x7f040002;
        public static final int gate_anim = 0x7f040003;
    }

    public static final class array {

        public static final int country_codes = 0x7f070000;

        public static final int preferences_front_light_options = 0x7f070002;

        public static final int preferences_front_light_values = 0x7f070001;
    }

    public static final class attr {

        public static final int hint = 0x7f010002;

        public static final int hintColor = 0x7f010000;

        public static final int info = 0x7f010005;

        public static final int isAutoLoadOnBottom = 0x7f010008;

        public static final int isDropDownStyle = 0x7f010006;

        public static final int isOnBottomStyle = 0x7f010007;

        public static final int progress = 0x7f010004;

        public static final int textColor = 0x7f010001;

        public static final int textSize = 0x7f010003;
    }

    public static final class color {

        public static final int bg_color = 0x7f08001e;

        public static final int blue_dark = 0x7f080012;

        public static final int blue_light = 0x7f080011;

        public static final int bocop_dialog_bg = 0x7f08000c;

        public static final int border_grey = 0x7f080017;

        public static final int common_green = 0x7f080019;

        public static final int contents_text = 0x7f080000;

        public static final int drop_down_list_footer_font_color = 0x7f080022;

        public static final int drop_down_list_header_font_color = 0x7f080020;

        public static final int drop_down_list_header_second_font_color = 0x7f080021;

        public static final int encode_view = 0x7f080001;

        public static final int gray = 0x7f08000f;

        public static final int green_dark = 0x7f080014;

        public static final int green_light = 0x7f080013;

        public static final int grey21 = 0x7f080010;

        public static final int possible_result_points = 0x7f080002;

        public static final int red_dark = 0x7f080016;

        public static final int red_light = 0x7f080015;

        public static final int result_minor_text = 0x7f080003;

        public static final int result_points = 0x7f080004;

        public static final int result_text = 0x7f080005;

        public static final int result_view = 0x7f080006;

        public static final int sliding_menu_background = 0x7f08001c;

        public static final int sliding_menu_body_background = 0x7f08001d;

        public static final int sliding_menu_item_down = 0x7f08001a;

        public static final int sliding_menu_item_release = 0x7f08001b;

        public static final int sliver = 0x7f08000d;

        public static final int status_text = 0x7f080007;

        public static final int text_green = 0x7f080018;

        public static final int theme_green = 0x7f08001f;

        public static final int transparent = 0x7f080008;

        public static final int viewfinder_frame = 0x7f08000b;

        public static final int viewfinder_laser = 0x7f080009;

        public static final int viewfinder_mask = 0x7f08000a;

        public static final int white = 0x7f08000e;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 0x7f090002;

        public static final int activity_vertical_margin = 0x7f090003;

        public static final int border_height = 0x7f09000d;

        public static final int drop_down_list_footer_progress_bar_height = 0x7f09000c;

        public static final int drop_down_list_header_padding_bottom = 0x7f090009;

        public static final int drop_down_list_header_padding_top = 0x7f090008;

        public static final int drop_down_list_header_progress_bar_height = 0x7f09000b;

        public static final int drop_down_list_header_release_min_distance = 0x7f09000a;

        public static final int half_padding = 0x7f090001;

        public static final int picture_height = 0x7f090007;

        public static final int picture_width = 0x7f090006;

        public static final int rating_height = 0x7f09000e;

        public static final int settings_high = 0x7f090004;

        public static final int skin_width = 0x7f090005;

        public static final int standard_padding = 0x7f090000;
    }

    public static final class drawable {

        public static final int ac_divider = 0x7f020000;

        public static final int ac_fav_no = 0x7f020001;

        public static final int ac_fav_yes = 0x7f020002;

        public static final int ac_msg = 0x7f020003;

        public static final int ac_msg_small = 0x7f020004;

        public static final int ac_order = 0x7f020005;

        public static final int ac_phone = 0x7f020006;

        public static final int ac_phone_small = 0x7f020007;

        public static final int ac_sms = 0x7f020008;

        public static final int ac_sms_small = 0x7f020009;

        public static final int act_radar_bg = 0x7f02000a;

        public static final int act_radar_dian_03 = 0x7f02000b;

        public static final int act_radar_scanning_03 = 0x7f02000c;

        public static final int add_contacts = 0x7f02000d;

        public static final int area_angle = 0x7f02000e;

        public static final int area_btn = 0x7f02000f;

        public static final int arrow_right = 0x7f020010;

        public static final int auth_cb = 0x7f020011;

        public static final int auth_follow_bg = 0x7f020012;

        public static final int auth_follow_cb_chd = 0x7f020013;

        public static final int auth_follow_cb_unc = 0x7f020014;

        public static final int auth_title_back = 0x7f020015;

        public static final int bg_cb_checked = 0x7f020016;

        public static final int bg_cb_unchecked = 0x7f020017;

        public static final int black_1e1e1e = 0x7f020119;

        public static final int black_spinner_0 = 0x7f020018;

        public static final int black_spinner_1 = 0x7f020019;

        public static final int black_spinner_10 = 0x7f02001a;

        public static final int black_spinner_11 = 0x7f02001b;

        public static final int black_spinner_2 = 0x7f02001c;

        public static final int black_spinner_3 = 0x7f02001d;

        public static final int black_spinner_4 = 0x7f02001e;

        public static final int black_spinner_5 = 0x7f02001f;

        public static final int black_spinner_6 = 0x7f020020;

        public static final int black_spinner_7 = 0x7f020021;

        public static final int black_spinner_8 = 0x7f020022;

        public static final int black_spinner_9 = 0x7f020023;

        public static final int blue_4cd0bb = 0x7f020118;

        public static final int boot_01 = 0x7f020024;

        public static final int boot_02 = 0x7f020025;

        public static final int boot_03 = 0x7f020026;

        public static final int boot_04 = 0x7f020027;

        public static final int btn_add_coruier = 0x7f020028;

        public static final int btn_back = 0x7f020029;

        public static final int btn_back_nor = 0x7f02002a;

        public static final int btn_back_pre = 0x7f02002b;

        public static final int btn_big = 0x7f02002c;

        public static final int btn_big_green = 0x7f02002d;

        public static final int btn_bottom = 0x7f02002e;

        public static final int btn_cancel_back = 0x7f02002f;

        public static final int btn_cancel_nomal = 0x7f020030;

        public static final int btn_cancel_pressed = 0x7f020031;

        public static final int btn_clean = 0x7f020032;

        public static final int btn_login_by_qq = 0x7f020033;

        public static final int btn_next = 0x7f020034;

        public static final int btn_orang = 0x7f020035;

        public static final int btn_white = 0x7f020036;

        public static final int cb_checked = 0x7f020037;

        public static final int cb_drw = 0x7f020038;

        public static final int cb_uncheck = 0x7f020039;

        public static final int center_line = 0x7f02003a;

        public static final int check_box = 0x7f02003b;

        public static final int checkbox_checked = 0x7f02003c;

        public static final int checkbox_unchecked = 0x7f02003d;

        public static final int cicon_1 = 0x7f02003e;

        public static final int cicon_10 = 0x7f02003f;

        public static final int cicon_2 = 0x7f020040;

        public static final int cicon_3 = 0x7f020041;

        public static final int cicon_4 = 0x7f020042;

        public static final int cicon_5 = 0x7f020043;

        public static final int cicon_6 = 0x7f020044;

        public static final int cicon_7 = 0x7f020045;

        public static final int cicon_8 = 0x7f020046;

        public static final int cicon_9 = 0x7f020047;

        public static final int cicon_kj = 0x7f020048;

        public static final int cicon_lb = 0x7f020049;

        public static final int cicon_qf = 0x7f02004a;

        public static final int circle_tv2 = 0x7f02004b;

        public static final int cirleline_rating_bar = 0x7f02004c;

        public static final int clickable_yao = 0x7f02004d;

        public static final int component_radar_board = 0x7f02004e;

        public static final int component_radar_light_point = 0x7f02004f;

        public static final int component_radar_pointer = 0x7f020050;

        public static final int dantu = 0x7f020051;

        public static final int dash = 0x7f020052;

        public static final int dashed = 0x7f020053;

        public static final int delete_selector = 0x7f020054;

        public static final int dialog_bocop_loading_rotate_anim_img = 0x7f020055;

        public static final int dialog_bocop_loaing_bg = 0x7f020056;

        public static final int distance = 0x7f020057;

        public static final int down_point = 0x7f020058;

        public static final int drop_down_list_arrow = 0x7f020059;

        public static final int duihao = 0x7f02005a;

        public static final int edittext_back = 0x7f02005b;

        public static final int et_border_color = 0x7f02005c;

        public static final int fkd_crile = 0x7f02005d;

        public static final int fkd_crile_sel = 0x7f02005e;

        public static final int gate_small = 0x7f02005f;

        public static final int get_result = 0x7f020060;

        public static final int gray_heart = 0x7f020061;

        public static final int gray_point = 0x7f020062;

        public static final int grey_border = 0x7f020063;

        public static final int ic_contact_picture = 0x7f020064;

        public static final int ic_distance = 0x7f020065;

        public static final int ic_launcher = 0x7f020066;

        public static final int icon = 0x7f020067;

        public static final int icon_about = 0x7f020068;

        public static final int icon_complait = 0x7f020069;

        public static final int icon_gr = 0x7f02006a;

        public static final int icon_login = 0x7f02006b;

        public static final int icon_login_phone = 0x7f02006c;

        public static final int icon_login_pwd = 0x7f02006d;

        public static final int icon_msg = 0x7f02006e;

        public static final int icon_phone = 0x7f02006f;

        public static final int icon_receive = 0x7f020070;

        public static final int icon_scan = 0x7f020071;

        public static final int icon_send = 0x7f020072;

        public static final int icon_set = 0x7f020073;

        public static final int icon_share = 0x7f020074;

        public static final int icon_wait = 0x7f020075;

        public static final int img_cancel = 0x7f020076;

        public static final int kd_divider = 0x7f020077;

        public static final int ld_back = 0x7f020078;

        public static final int ld_scan = 0x7f020079;

        public static final int liantu = 0x7f02007a;

        public static final int list_item_bg = 0x7f02007b;

        public static final int list_item_first_normal = 0x7f02007c;

        public static final int list_item_last_normal = 0x7f02007d;

        public static final int list_item_middle_normal = 0x7f02007e;

        public static final int list_item_single_normal = 0x7f02007f;

        public static final int logo_douban = 0x7f020080;

        public static final int logo_dropbox = 0x7f020081;

        public static final int logo_email = 0x7f020082;

        public static final int logo_evernote = 0x7f020083;

        public static final int logo_facebook = 0x7f020084;

        public static final int logo_flickr = 0x7f020085;

        public static final int logo_foursquare = 0x7f020086;

        public static final int logo_googleplus = 0x7f020087;

        public static final int logo_instagram = 0x7f020088;

        public static final int logo_kaixin = 0x7f020089;

        public static final int logo_linkedin = 0x7f02008a;

        public static final int logo_neteasemicroblog = 0x7f02008b;

        public static final int logo_pinterest = 0x7f02008c;

        public static final int logo_qq = 0x7f02008d;

        public static final int logo_qzone = 0x7f02008e;

        public static final int logo_renren = 0x7f02008f;

        public static final int logo_shortmessage = 0x7f020090;

        public static final int logo_sinaweibo = 0x7f020091;

        public static final int logo_sohumicroblog = 0x7f020092;

        public static final int logo_sohusuishenkan = 0x7f020093;

        public static final int logo_tencentweibo = 0x7f020094;

        public static final int logo_tumblr = 0x7f020095;

        public static final int logo_twitter = 0x7f020096;

        public static final int logo_vkontakte = 0x7f020097;

        public static final int logo_wechat = 0x7f020098;

        public static final int logo_wechatmoments = 0x7f020099;

        public static final int logo_youdao = 0x7f02009a;

        public static final int main_gate = 0x7f02009b;

        public static final int menu_1 = 0x7f02009c;

        public static final int menu_1_pressed = 0x7f02009d;

        public static final int menu_2 = 0x7f02009e;

        public static final int menu_2_pressed = 0x7f02009f;

        public static final int menu_3 = 0x7f0200a0;

        public static final int menu_3_pressed = 0x7f0200a1;

        public static final int menu_4 = 0x7f0200a2;

        public static final int menu_4_pressed = 0x7f0200a3;

        public static final int menu_5 = 0x7f0200a4;

        public static final int menu_5_pressed = 0x7f0200a5;

        public static final int menu_6 = 0x7f0200a6;

        public static final int menu_6_pressed = 0x7f0200a7;

        public static final int menu_b1 = 0x7f0200a8;

        public static final int menu_b2 = 0x7f0200a9;

        public static final int menu_b3 = 0x7f0200aa;

        public static final int menu_b4 = 0x7f0200ab;

        public static final int menu_b_bg = 0x7f0200ac;

        public static final int menu_bg = 0x7f0200ad;

        public static final int menu_bottom = 0x7f0200ae;

        public static final int menu_item_back = 0x7f0200af;

        public static final int menu_item_bg = 0x7f0200b0;

        public static final int menu_t_common = 0x7f0200b1;

        public static final int menu_t_divider = 0x7f0200b2;

        public static final int menu_t_selected = 0x7f0200b3;

        public static final int no_result = 0x7f0200b4;

        public static final int noresultwo = 0x7f0200b5;

        public static final int off = 0x7f0200b6;

        public static final int on = 0x7f0200b7;

        public static final int order_success = 0x7f0200b8;

        public static final int pic = 0x7f0200b9;

        public static final int picture_border = 0x7f0200ba;

        public static final int pin = 0x7f0200bb;

        public static final int place_order = 0x7f0200bc;

        public static final int pointer = 0x7f0200bd;

        public static final int punch_left = 0x7f0200be;

        public static final int punch_left_item = 0x7f0200bf;

        public static final int punch_right = 0x7f0200c0;

        public static final int punch_right_item = 0x7f0200c1;

        public static final int qianbi = 0x7f0200c2;

        public static final int qrcode = 0x7f0200c3;

        public static final int radiocolor = 0x7f0200c4;

        public static final int rating_back = 0x7f0200c5;

        public static final int rating_bar = 0x7f0200c6;

        public static final int rating_crileline = 0x7f0200c7;

        public static final int rating_crileline_empty = 0x7f0200c8;

        public static final int rating_progress = 0x7f0200c9;

        public static final int rating_star_solid = 0x7f0200ca;

        public static final int red_heart = 0x7f0200cb;

        public static final int room_rating_bar = 0x7f0200cc;

        public static final int round_rect = 0x7f0200cd;

        public static final int round_rect_bootom = 0x7f0200ce;

        public static final int scale = 0x7f0200cf;

        public static final int scan_normal = 0x7f0200d0;

        public static final int scan_selected = 0x7f0200d1;

        public static final int scrollbar = 0x7f0200d2;

        public static final int search_clear_normal = 0x7f0200d3;

        public static final int search_clear_pressed = 0x7f0200d4;

        public static final int search_normal = 0x7f0200d5;

        public static final int search_selected = 0x7f0200d6;

        public static final int seg_center = 0x7f0200d7;

        public static final int seg_left = 0x7f0200d8;

        public static final int seg_right = 0x7f0200d9;

        public static final int seg_text_color_selector = 0x7f0200da;

        public static final int selector_btn_cancel = 0x7f0200db;

        public static final int selector_btn_scan = 0x7f0200dc;

        public static final int selector_btn_search = 0x7f0200dd;

        public static final int selector_checkbox = 0x7f0200de;

        public static final int sender_detail_order = 0x7f0200df;

        public static final int sender_detail_phone = 0x7f0200e0;

        public static final int sender_detail_sms = 0x7f0200e1;

        public static final int share_tb_back = 0x7f0200e2;

        public static final int share_to_friend = 0x7f0200e3;

        public static final int share_to_sina = 0x7f0200e4;

        public static final int share_to_sms = 0x7f0200e5;

        public static final int share_to_weixin = 0x7f0200e6;

        public static final int share_vp_back = 0x7f0200e7;

        public static final int sharebuttonimg = 0x7f0200e8;

        public static final int shopper_icon = 0x7f0200e9;

        public static final int sidebar_titlt_back = 0x7f0200ea;

        public static final int sliding_menu_right_shadow = 0x7f0200eb;

        public static final int sliding_menu_sep = 0x7f0200ec;

        public static final int ssdk_auth_title_back = 0x7f0200ed;

        public static final int ssdk_back_arr = 0x7f0200ee;

        public static final int ssdk_logo = 0x7f0200ef;

        public static final int ssdk_title_div = 0x7f0200f0;

        public static final int star_solid_back = 0x7f0200f1;

        public static final int star_solid_progress = 0x7f0200f2;

        public static final int sy1 = 0x7f0200f3;

        public static final int sy2 = 0x7f0200f4;

        public static final int sy3 = 0x7f0200f5;

        public static final int sy4 = 0x7f0200f6;

        public static final int sy5 = 0x7f0200f7;

        public static final int syjiantou = 0x7f0200f8;

        public static final int tab_title = 0x7f0200f9;

        public static final int take_call = 0x7f0200fa;

        public static final int take_call_pressed = 0x7f0200fb;

        public static final int take_order = 0x7f0200fc;

        public static final int take_order_pressed = 0x7f0200fd;

        public static final int take_sms = 0x7f0200fe;

        public static final int take_sms_pressed = 0x7f0200ff;

        public static final int tb_icon_navigation_scan = 0x7f020100;

        public static final int test = 0x7f020101;

        public static final int testx = 0x7f020102;

        public static final int title_add = 0x7f020103;

        public static final int title_back = 0x7f020104;

        public static final int title_back2 = 0x7f020105;

        public static final int title_bg_red = 0x7f020106;

        public static final int title_right = 0x7f020107;

        public static final int title_shadow = 0x7f020108;

        public static final int title_yao = 0x7f020109;

        public static final int top_menu_bottom = 0x7f02010a;

        public static final int unclickable_yao = 0x7f02010b;

        public static final int up_point = 0x7f02010c;

        public static final int wheel_bg = 0x7f02010d;

        public static final int wheel_val = 0x7f02010e;

        public static final int white_point = 0x7f02010f;

        public static final int wood_slice = 0x7f020110;

        public static final int xd = 0x7f020111;

        public static final int xd_lv_arrow = 0x7f020112;

        public static final int xlistview_arrow = 0x7f020113;

        public static final int yao = 0x7f020114;

        public static final int yao3 = 0x7f020115;

        public static final int yao5 = 0x7f020116;

        public static final int yaochu = 0x7f020117;
    }

    public static final class id {

        public static final int about_btn = 0x7f0c0149;

        public static final int about_btn1 = 0x7f0c014c;

        public static final int about_btn2 = 0x7f0c014a;

        public static final int ac_order = 0x7f0c00e6;

        public static final int ac_phone = 0x7f0c00e4;

        public static final int ac_sms = 0x7f0c00e5;

        public static final int access = 0x7f0c00b5;

        public static final int add_btn = 0x7f0c0021;

        public static final int add_comment = 0x7f0c009d;

        public static final int add_fav = 0x7f0c0046;

        public static final int add_fav_detail = 0x7f0c004b;

        public static final int address = 0x7f0c00d0;

        public static final int address_btn = 0x7f0c0026;

        public static final int animation_loading = 0x7f0c014d;

        public static final int area = 0x7f0c018a;

        public static final int area_btn = 0x7f0c0159;

        public static final int area_text = 0x7f0c00ea;

        public static final int atti_level = 0x7f0c004e;

        public static final int atti_ra = 0x7f0c00d8;

        public static final int atti_rate = 0x7f0c002d;

        public static final int auto_focus = 0x7f0c0000;

        public static final int btnSearchNotify = 0x7f0c00bb;

        public static final int btn_add_courier = 0x7f0c00cb;

        public static final int btn_back = 0x7f0c0017;

        public static final int btn_cancel_scan = 0x7f0c00d4;

        public static final int btn_ccourier_add = 0x7f0c0111;

        public static final int btn_courier_left = 0x7f0c010f;

        public static final int btn_create_order = 0x7f0c0156;

        public static final int btn_login_by_qq = 0x7f0c006b;

        public static final int btn_map_submit = 0x7f0c0072;

        public static final int btn_pp = 0x7f0c00aa;

        public static final int btn_result_share = 0x7f0c00bc;

        public static final int btn_scan = 0x7f0c0140;

        public static final int btn_search_erweima = 0x7f0c001d;

        public static final int btn_search_ok = 0x7f0c001c;

        public static final int btn_search_order = 0x7f0c0142;

        public static final int btn_search_result_share = 0x7f0c00c9;

        public static final int btn_share = 0x7f0c0114;

        public static final int btn_toggle_flash = 0x7f0c00d5;

        public static final int button_one_time = 0x7f0c00f8;

        public static final int call = 0x7f0c004f;

        public static final int call_favourite_btn = 0x7f0c0012;

        public static final int call_near_btn = 0x7f0c0010;

        public static final int call_search_btn = 0x7f0c0011;

        public static final int cancel_order = 0x7f0c0180;

        public static final int cb_save_log_info = 0x7f0c0068;

        public static final int cb_save_receiver = 0x7f0c015f;

        public static final int cb_save_sender = 0x7f0c0175;

        public static final int changePwd = 0x7f0c0144;

        public static final int check_update_btn = 0x7f0c0146;

        public static final int city = 0x7f0c0189;

        public static final int clear_cache_btn = 0x7f0c0145;

        public static final int close = 0x7f0c00e9;

        public static final int cname = 0x7f0c018f;

        public static final int comapny = 0x7f0c00be;

        public static final int comment_count = 0x7f0c0055;

        public static final int commit = 0x7f0c0059;

        public static final int company = 0x7f0c0049;

        public static final int company_fav = 0x7f0c00e0;

        public static final int company_picker = 0x7f0c011e;

        public static final int complait = 0x7f0c00fe;

        public static final int complait_btn_submit = 0x7f0c003f;

        public static final int complait_company = 0x7f0c0038;

        public static final int complait_content = 0x7f0c003b;

        public static final int complait_et_code = 0x7f0c003d;

        public static final int complait_express_code = 0x7f0c0039;

        public static final int complait_express_scan = 0x7f0c003a;

        public static final int complait_get_code = 0x7f0c003e;

        public static final int complait_phone = 0x7f0c003c;

        public static final int confirmPwd = 0x7f0c002b;

        public static final int contact = 0x7f0c0058;

        public static final int container = 0x7f0c00bd;

        public static final int content = 0x7f0c002e;

        public static final int courier_add_company = 0x7f0c0043;

        public static final int courier_add_ewm = 0x7f0c0045;

        public static final int courier_add_name = 0x7f0c0041;

        public static final int courier_add_submit = 0x7f0c0044;

        public static final int courier_add_tel = 0x7f0c0042;

        public static final int courier_comment = 0x7f0c0056;

        public static final int courier_company = 0x7f0c017f;

        public static final int courier_name = 0x7f0c017e;

        public static final int current_version = 0x7f0c0147;

        public static final int customer_info_content = 0x7f0c00e8;

        public static final int customer_info_title = 0x7f0c00e7;

        public static final int data = 0x7f0c00fd;

        public static final int decode = 0x7f0c0001;

        public static final int decode_failed = 0x7f0c0002;

        public static final int decode_succeeded = 0x7f0c0003;

        public static final int del_btn = 0x7f0c0023;

        public static final int detail = 0x7f0c0027;

        public static final int detailAddress = 0x7f0c00d1;

        public static final int distance = 0x7f0c004c;

        public static final int drop_down_list_footer_button = 0x7f0c00ec;

        public static final int drop_down_list_footer_progress_bar = 0x7f0c00eb;

        public static final int drop_down_list_header_default_text = 0x7f0c00f0;

        public static final int drop_down_list_header_default_text_layout = 0x7f0c00ee;

        public static final int drop_down_list_header_image = 0x7f0c00ef;

        public static final int drop_down_list_header_progress_bar = 0x7f0c00ed;

        public static final int drop_down_list_header_second_text = 0x7f0c00f1;

        public static final int editOrSave = 0x7f0c00b3;

        public static final int edit_sex = 0x7f0c00ae;

        public static final int edittext_contacts = 0x7f0c00f2;

        public static final int edittext_search_brand = 0x7f0c00f7;

        public static final int edittext_taketo_place = 0x7f0c00f4;

        public static final int edittext_taketo_place_detail = 0x7f0c00f5;

        public static final int edittext_telephone = 0x7f0c00f3;

        public static final int empty = 0x7f0c007a;

        public static final int encode_failed = 0x7f0c0004;

        public static final int encode_succeeded = 0x7f0c0005;

        public static final int et_address_info = 0x7f0c00b2;

        public static final int et_kuaidi_id = 0x7f0c001e;

        public static final int et_map_address = 0x7f0c0125;

        public static final int et_map_tel = 0x7f0c0126;

        public static final int et_map_tel_code = 0x7f0c0070;

        public static final int et_map_yh = 0x7f0c012d;

        public static final int et_map_yh_chk = 0x7f0c012c;

        public static final int et_scode = 0x7f0c005e;

        public static final int et_search_orderid = 0x7f0c0141;

        public static final int et_select_city = 0x7f0c00b1;

        public static final int expweight = 0x7f0c015d;

        public static final int fav_list = 0x7f0c00cc;

        public static final int favourite = 0x7f0c00da;

        public static final int favourite_fav = 0x7f0c00e1;

        public static final int feedback_btn = 0x7f0c0148;

        public static final int first_page = 0x7f0c007c;

        public static final int forget_pwd_btn = 0x7f0c006a;

        public static final int gate_small = 0x7f0c014b;

        public static final int gray_heart = 0x7f0c004a;

        public static final int grid = 0x7f0c00cf;

        public static final int guide1 = 0x7f0c005a;

        public static final int guide2 = 0x7f0c005b;

        public static final int guide3 = 0x7f0c005c;

        public static final int guide4 = 0x7f0c005d;

        public static final int gv_search_common = 0x7f0c013f;

        public static final int head_arrowImageView = 0x7f0c0190;

        public static final int head_ic_progress = 0x7f0c0192;

        public static final int head_lastUpdatedTextView = 0x7f0c0194;

        public static final int head_tipsTextView = 0x7f0c0193;

        public static final int hid_company_code = 0x7f0c0166;

        public static final int hid_search_code = 0x7f0c0167;

        public static final int im_scan = 0x7f0c0074;

        public static final int imageview = 0x7f0c0118;

        public static final int imageview_add = 0x7f0c00ce;

        public static final int imageview_tag = 0x7f0c0152;

        public static final int img = 0x7f0c00d9;

        public static final int import_btn = 0x7f0c007b;

        public static final int index_picture1 = 0x7f0c0102;

        public static final int index_picture1e = 0x7f0c0103;

        public static final int index_picture2 = 0x7f0c0105;

        public static final int index_picture2e = 0x7f0c0106;

        public static final int index_picture3 = 0x7f0c0108;

        public static final int index_picture3e = 0x7f0c0109;

        public static final int index_picture4 = 0x7f0c010b;

        public static final int index_picture4e = 0x7f0c010c;

        public static final int indexrl1 = 0x7f0c0101;

        public static final int indexrl2 = 0x7f0c0104;

        public static final int indexrl3 = 0x7f0c0107;

        public static final int indexrl4 = 0x7f0c010a;

        public static final int input_area = 0x7f0c0089;

        public static final int iv_fav_wating = 0x7f0c011c;

        public static final int iv_homeitem_icon = 0x7f0c0151;

        public static final int iv_left_back = 0x7f0c0113;

        public static final int iv_map_order = 0x7f0c012b;

        public static final int iv_no_order = 0x7f0c013b;

        public static final int iv_no_result = 0x7f0c011a;

        public static final int iv_no_wating = 0x7f0c0119;

        public static final int iv_order_wating = 0x7f0c013a;

        public static final int iv_route = 0x7f0c0063;

        public static final int iv_search_order_noresult = 0x7f0c013e;

        public static final int iv_sort = 0x7f0c00c3;

        public static final int kid = 0x7f0c00bf;

        public static final int launch_product_query = 0x7f0c0006;

        public static final int linearlayout = 0x7f0c0048;

        public static final int list = 0x7f0c0022;

        public static final int listview_search_nearby = 0x7f0c0117;

        public static final int ll_add_courier = 0x7f0c0016;

        public static final int ll_comment_container = 0x7f0c0098;

        public static final int ll_courier_add_data = 0x7f0c0040;

        public static final int ll_etcode = 0x7f0c0162;

        public static final int ll_fav_list = 0x7f0c011b;

        public static final int ll_main = 0x7f0c00ba;

        public static final int ll_map_order = 0x7f0c006f;

        public static final int ll_map_order_success = 0x7f0c0073;

        public static final int ll_map_refer = 0x7f0c0077;

        public static final int ll_map_wait = 0x7f0c006e;

        public static final int ll_msg = 0x7f0c0191;

        public static final int ll_personal_data = 0x7f0c00ab;

        public static final int ll_search_result = 0x7f0c00c8;

        public static final int ll_sort_btn = 0x7f0c00c1;

        public static final int ll_top = 0x7f0c0138;

        public static final int login = 0x7f0c00fa;

        public static final int login_account = 0x7f0c0066;

        public static final int login_btn = 0x7f0c0069;

        public static final int login_pwd = 0x7f0c0067;

        public static final int logout = 0x7f0c0100;

        public static final int lv_add_courier = 0x7f0c001f;

        public static final int lv_log = 0x7f0c00c6;

        public static final int lv_map_poi_sel = 0x7f0c0079;

        public static final int lv_order = 0x7f0c0139;

        public static final int lv_refer_list = 0x7f0c0078;

        public static final int main_container = 0x7f0c0157;

        public static final int main_content = 0x7f0c0154;

        public static final int main_menu_gr = 0x7f0c000e;

        public static final int main_menu_kd = 0x7f0c000c;

        public static final int main_menu_sz = 0x7f0c000f;

        public static final int main_menu_xd = 0x7f0c000d;

        public static final int map = 0x7f0c012e;

        public static final int map_bottom = 0x7f0c0121;

        public static final int map_order_back = 0x7f0c0130;

        public static final int map_order_list = 0x7f0c0132;

        public static final int map_order_main = 0x7f0c0131;

        public static final int map_order_noresult = 0x7f0c0134;

        public static final int map_order_top = 0x7f0c012f;

        public static final int map_order_wating = 0x7f0c0133;

        public static final int menu_group = 0x7f0c0158;

        public static final int message = 0x7f0c0050;

        public static final int name = 0x7f0c0024;

        public static final int name_fav = 0x7f0c00df;

        public static final int newPwd = 0x7f0c002a;

        public static final int nick_name = 0x7f0c00ac;

        public static final int noresult = 0x7f0c002f;

        public static final int note = 0x7f0c015e;

        public static final int notifyOrder = 0x7f0c0052;

        public static final int nowPwd = 0x7f0c0029;

        public static final int npwd = 0x7f0c0060;

        public static final int oid = 0x7f0c017d;

        public static final int ok_btn = 0x7f0c0187;

        public static final int ol_address = 0x7f0c016a;

        public static final int ol_cancel = 0x7f0c016c;

        public static final int ol_code = 0x7f0c0163;

        public static final int ol_content = 0x7f0c0173;

        public static final int ol_courier_name = 0x7f0c016e;

        public static final int ol_courier_tel = 0x7f0c0170;

        public static final int ol_courier_time = 0x7f0c016f;

        public static final int ol_etcode = 0x7f0c0164;

        public static final int ol_grab = 0x7f0c016b;

        public static final int ol_id = 0x7f0c0160;

        public static final int ol_ll_courier = 0x7f0c016d;

        public static final int ol_pj = 0x7f0c0172;

        public static final int ol_ratingbar = 0x7f0c0171;

        public static final int ol_state = 0x7f0c0161;

        public static final int ol_tel = 0x7f0c0168;

        public static final int ol_time = 0x7f0c0169;

        public static final int on_send_address = 0x7f0c00a2;

        public static final int on_send_area = 0x7f0c00a1;

        public static final int on_send_name = 0x7f0c009f;

        public static final int on_send_num = 0x7f0c00a4;

        public static final int on_send_phone = 0x7f0c00a0;

        public static final int on_send_save = 0x7f0c00a3;

        public static final int on_send_sel = 0x7f0c009e;

        public static final int on_send_submit = 0x7f0c00a6;

        public static final int on_send_time = 0x7f0c00a5;

        public static final int order = 0x7f0c0051;

        public static final int order_gen = 0x7f0c00c0;

        public static final int order_id_input = 0x7f0c008a;

        public static final int order_result_comp = 0x7f0c0086;

        public static final int order_result_id = 0x7f0c0084;

        public static final int order_result_state = 0x7f0c0085;

        public static final int order_result_time = 0x7f0c0087;

        public static final int ordera_appraise = 0x7f0c0081;

        public static final int ordera_star = 0x7f0c0080;

        public static final int ordera_submit = 0x7f0c0082;

        public static final int ordersure_code = 0x7f0c0178;

        public static final int ordersure_get = 0x7f0c0179;

        public static final int ordersure_ll = 0x7f0c0177;

        public static final int ordersure_money = 0x7f0c0176;

        public static final int ordersure_submit = 0x7f0c017a;

        public static final int package_type = 0x7f0c015a;

        public static final int package_type_file = 0x7f0c015b;

        public static final int package_type_package = 0x7f0c015c;

        public static final int phone = 0x7f0c0025;

        public static final int phone12305 = 0x7f0c0030;

        public static final int phoneDisplay = 0x7f0c00b6;

        public static final int phone_container = 0x7f0c00db;

        public static final int phone_container_fav = 0x7f0c00e2;

        public static final int picture = 0x7f0c0047;

        public static final int picture_fav = 0x7f0c00de;

        public static final int preview_view = 0x7f0c00d2;

        public static final int province = 0x7f0c0188;

        public static final int province_city_btn = 0x7f0c0019;

        public static final int push_area = 0x7f0c0143;

        public static final int pwd = 0x7f0c00b8;

        public static final int qpwd = 0x7f0c0061;

        public static final int quit = 0x7f0c0007;

        public static final int rad_map_group = 0x7f0c0122;

        public static final int rad_map_n = 0x7f0c0123;

        public static final int rad_map_y = 0x7f0c0124;

        public static final int radio_group = 0x7f0c0115;

        public static final int rate = 0x7f0c0057;

        public static final int rb_comment_attit = 0x7f0c009c;

        public static final int rb_comment_effic = 0x7f0c009b;

        public static final int receive = 0x7f0c00fb;

        public static final int refer_item_content = 0x7f0c018b;

        public static final int refer_item_inter = 0x7f0c018d;

        public static final int refer_item_same = 0x7f0c018c;

        public static final int regist_btn = 0x7f0c0062;

        public static final int relative = 0x7f0c0155;

        public static final int relativelayout = 0x7f0c010d;

        public static final int relativess = 0x7f0c0112;

        public static final int restart_preview = 0x7f0c0008;

        public static final int result_courier_company = 0x7f0c0174;

        public static final int result_courier_name = 0x7f0c0091;

        public static final int result_courier_phone = 0x7f0c0092;

        public static final int result_note = 0x7f0c0090;

        public static final int result_order_id = 0x7f0c0088;

        public static final int result_package_type = 0x7f0c008f;

        public static final int result_receive_address = 0x7f0c008e;

        public static final int result_receive_area = 0x7f0c008d;

        public static final int result_receive_name = 0x7f0c008b;

        public static final int result_receive_phone = 0x7f0c008c;

        public static final int result_send_address = 0x7f0c0096;

        public static final int result_send_area = 0x7f0c0095;

        public static final int result_send_name = 0x7f0c0093;

        public static final int result_send_phone = 0x7f0c0094;

        public static final int return_scan_result = 0x7f0c0009;

        public static final int rg_type = 0x7f0c0031;

        public static final int rg_type11 = 0x7f0c0032;

        public static final int rg_type12 = 0x7f0c0033;

        public static final int rg_type2 = 0x7f0c0034;

        public static final int rg_type21 = 0x7f0c0035;

        public static final int rg_type22 = 0x7f0c0036;

        public static final int rg_type23 = 0x7f0c0037;

        public static final int rl_add_courier = 0x7f0c00cd;

        public static final int rl_etcode = 0x7f0c0165;

        public static final int rl_fav_top = 0x7f0c00dd;

        public static final int rl_top = 0x7f0c0135;

        public static final int save = 0x7f0c0028;

        public static final int search_area = 0x7f0c0018;

        public static final int search_book_contents_failed = 0x7f0c000a;

        public static final int search_book_contents_succeeded = 0x7f0c000b;

        public static final int search_btn = 0x7f0c001b;

        public static final int search_company = 0x7f0c011f;

        public static final int search_order_wating = 0x7f0c00c5;

        public static final int search_site = 0x7f0c0120;

        public static final int search_site_area = 0x7f0c0116;

        public static final int search_site_btn = 0x7f0c011d;

        public static final int search_text = 0x7f0c001a;

        public static final int second_page = 0x7f0c007d;

        public static final int seg_jkd_title = 0x7f0c0110;

        public static final int seg_rl_title = 0x7f0c010e;

        public static final int seg_search_title = 0x7f0c013c;

        public static final int select_picker = 0x7f0c018e;

        public static final int send = 0x7f0c00fc;

        public static final int send_area = 0x7f0c0054;

        public static final int set = 0x7f0c00ff;

        public static final int sex = 0x7f0c00ad;

        public static final int sex_man = 0x7f0c00af;

        public static final int sex_woman = 0x7f0c00b0;

        public static final int state = 0x7f0c017b;

        public static final int sure_page = 0x7f0c007e;

        public static final int sv_order_title = 0x7f0c0137;

        public static final int sv_search_title = 0x7f0c013d;

        public static final int textview_friend1 = 0x7f0c0186;

        public static final int textview_goto_upload = 0x7f0c00f9;

        public static final int textview_sina1 = 0x7f0c0184;

        public static final int textview_sms1 = 0x7f0c0183;

        public static final int textview_weixin1 = 0x7f0c0185;

        public static final int third_page = 0x7f0c007f;

        public static final int time = 0x7f0c00d6;

        public static final int time_level = 0x7f0c004d;

        public static final int time_ra = 0x7f0c00d7;

        public static final int time_rate = 0x7f0c002c;

        public static final int title = 0x7f0c0020;

        public static final int title_back_btn = 0x7f0c0136;

        public static final int track_btn = 0x7f0c0083;

        public static final int tv = 0x7f0c0064;

        public static final int tvMoney0 = 0x7f0c0127;

        public static final int tvMoney10 = 0x7f0c012a;

        public static final int tvMoney2 = 0x7f0c0128;

        public static final int tvMoney5 = 0x7f0c0129;

        public static final int tv_comment_content = 0x7f0c009a;

        public static final int tv_comment_label = 0x7f0c0097;

        public static final int tv_comment_time = 0x7f0c0099;

        public static final int tv_common_comp = 0x7f0c00a7;

        public static final int tv_courier_phone_number = 0x7f0c0181;

        public static final int tv_homeitem_name = 0x7f0c0153;

        public static final int tv_loading_txt = 0x7f0c014e;

        public static final int tv_log_content = 0x7f0c014f;

        public static final int tv_log_time = 0x7f0c0150;

        public static final int tv_login_by_qqZ_msg = 0x7f0c006c;

        public static final int tv_map_order = 0x7f0c0071;

        public static final int tv_map_order_content_title = 0x7f0c0075;

        public static final int tv_map_order_title = 0x7f0c006d;

        public static final int tv_order = 0x7f0c017c;

        public static final int tv_order_tooltip = 0x7f0c0076;

        public static final int tv_other_comp = 0x7f0c00a9;

        public static final int tv_point = 0x7f0c0065;

        public static final int tv_pwd = 0x7f0c005f;

        public static final int tv_refresh = 0x7f0c00f6;

        public static final int tv_result = 0x7f0c00a8;

        public static final int tv_scope = 0x7f0c00dc;

        public static final int tv_scope_fav = 0x7f0c00e3;

        public static final int tv_search_retey = 0x7f0c00c4;

        public static final int tv_sendarea = 0x7f0c0053;

        public static final int tv_sort_label = 0x7f0c00c2;

        public static final int tv_title = 0x7f0c00b4;

        public static final int type_file = 0x7f0c0013;

        public static final int type_package = 0x7f0c0014;

        public static final int vCodeBtn = 0x7f0c00b9;

        public static final int v_tel = 0x7f0c0182;

        public static final int veri_code = 0x7f0c00b7;

        public static final int version = 0x7f0c0015;

        public static final int view_pop_up = 0x7f0c00ca;

        public static final int view_pop_up_order = 0x7f0c00c7;

        public static final int viewfinder_view = 0x7f0c00d3;

        public static final int xlistview_footer_content = 0x7f0c0195;

        public static final int xlistview_footer_hint_textview = 0x7f0c0197;

        public static final int xlistview_footer_progressbar = 0x7f0c0196;

        public static final int xlistview_header_arrow = 0x7f0c019c;

        public static final int xlistview_header_content = 0x7f0c0198;

        public static final int xlistview_header_hint_textview = 0x7f0c019a;

        public static final int xlistview_header_progressbar = 0x7f0c019d;

        public static final int xlistview_header_text = 0x7f0c0199;

        public static final int xlistview_header_time = 0x7f0c019b;
    }

    public static final class integer {

        public static final int send_area_lines = 0x7f0d0000;
    }

    public static final class layout {

        public static final int activity_about = 0x7f030000;

        public static final int activity_add_courier = 0x7f030001;

        public static final int activity_address = 0x7f030002;

        public static final int activity_address_detail = 0x7f030003;

        public static final int activity_change_pwd = 0x7f030004;

        public static final int activity_comment_order = 0x7f030005;

        public static final int activity_company_picker = 0x7f030006;

        public static final int activity_complait = 0x7f030007;

        public static final int activity_complait_tel = 0x7f030008;

        public static final int activity_courier_add = 0x7f030009;

        public static final int activity_courier_detail = 0x7f03000a;

        public static final int activity_feed_back = 0x7f03000b;

        public static final int activity_firstguide = 0x7f03000c;

        public static final int activity_forget_pwd = 0x7f03000d;

        public static final int activity_gate = 0x7f03000e;

        public static final int activity_loading_dialog = 0x7f03000f;

        public static final int activity_login = 0x7f030010;

        public static final int activity_main = 0x7f030011;

        public static final int activity_maporder_submit = 0x7f030012;

        public static final int activity_mappoi_sel = 0x7f030013;

        public static final int activity_message = 0x7f030014;

        public static final int activity_order = 0x7f030015;

        public static final int activity_order_appraise = 0x7f030016;

        public static final int activity_order_detail = 0x7f030017;

        public static final int activity_order_list = 0x7f030018;

        public static final int activity_order_notify = 0x7f030019;

        public static final int activity_order_scan = 0x7f03001a;

        public static final int activity_personal_data = 0x7f03001b;

        public static final int activity_regist = 0x7f03001c;

        public static final int activity_search_order_result = 0x7f03001d;

        public static final int activity_searchresult = 0x7f03001e;

        public static final int activity_select_courier = 0x7f03001f;

        public static final int activity_set = 0x7f030020;

        public static final int activity_skin = 0x7f030021;

        public static final int address_item = 0x7f030022;

        public static final int asdas = 0x7f030023;

        public static final int asdasd = 0x7f030024;

        public static final int border_line = 0x7f030025;

        public static final int camera = 0x7f030026;

        public static final int comment_item = 0x7f030027;

        public static final int company_item = 0x7f030028;

        public static final int courier_item = 0x7f030029;

        public static final int courier_item_fav = 0x7f03002a;

        public static final int custom_info_window = 0x7f03002b;

        public static final int dash_divider = 0x7f03002c;

        public static final int dialog_send_area = 0x7f03002d;

        public static final int drop_down_list_footer = 0x7f03002e;

        public static final int drop_down_list_header = 0x7f03002f;

        public static final int footer_textview = 0x7f030030;

        public static final int fragment_fkd = 0x7f030031;

        public static final int fragment_grzx = 0x7f030032;

        public static final int fragment_index = 0x7f030033;

        public static final int fragment_jkd = 0x7f030034;

        public static final int fragment_jkd_bak = 0x7f030035;

        public static final int fragment_map = 0x7f030036;

        public static final int fragment_map_order = 0x7f030037;

        public static final int fragment_order_list = 0x7f030038;

        public static final int fragment_search_order = 0x7f030039;

        public static final int fragment_sz = 0x7f03003a;

        public static final int item_footer_view = 0x7f03003b;

        public static final int item_log = 0x7f03003c;

        public static final int layout_line_gray = 0x7f03003d;

        public static final int list_common_item = 0x7f03003e;

        public static final int main_layout = 0x7f03003f;

        public static final int message_item = 0x7f030040;

        public static final int order_first_page = 0x7f030041;

        public static final int order_list_item = 0x7f030042;

        public static final int order_result = 0x7f030043;

        public static final int order_result_page = 0x7f030044;

        public static final int order_second_page = 0x7f030045;

        public static final int order_sure_page = 0x7f030046;

        public static final int orderlist_item = 0x7f030047;

        public static final int phone_item = 0x7f030048;

        public static final int popup = 0x7f030049;

        public static final int province_area_picker = 0x7f03004a;

        public static final int province_picker = 0x7f03004b;

        public static final int refer_list_item = 0x7f03004c;

        public static final int select_picker = 0x7f03004d;

        public static final int track_item = 0x7f03004e;

        public static final int xd_lv_head = 0x7f03004f;

        public static final int xlistview_footer = 0x7f030050;

        public static final int xlistview_header = 0x7f030051;
    }

    public static final class raw {

        public static final int beep = 0x7f060000;

        public static final int shake = 0x7f060001;
    }

    public static final class string {

        public static final int app_name = 0x7f0a00b3;

        public static final int app_picker_name = 0x7f0a0036;

        public static final int bookmark_picker_name = 0x7f0a0037;

        public static final int button_add_calendar = 0x7f0a0038;

        public static final int button_add_contact = 0x7f0a0039;

        public static final int button_back = 0x7f0a003a;

        public static final int button_book_search = 0x7f0a003b;

        public static final int button_cancel = 0x7f0a003c;

        public static final int button_custom_product_search = 0x7f0a003d;

        public static final int button_dial = 0x7f0a003e;

        public static final int button_done = 0x7f0a003f;

        public static final int button_email = 0x7f0a0040;

        public static final int button_get_directions = 0x7f0a0041;

        public static final int button_google_shopper = 0x7f0a0042;

        public static final int button_mms = 0x7f0a0043;

        public static final int button_ok = 0x7f0a0044;

        public static final int button_open_browser = 0x7f0a0045;

        public static final int button_product_search = 0x7f0a0046;

        public static final int button_search_book_contents = 0x7f0a0047;

        public static final int button_share_app = 0x7f0a0048;

        public static final int button_share_bookmark = 0x7f0a0049;

        public static final int button_share_by_email = 0x7f0a004a;

        public static final int button_share_by_sms = 0x7f0a004b;

        public static final int button_share_clipboard = 0x7f0a004c;

        public static final int button_share_contact = 0x7f0a004d;

        public static final int button_show_map = 0x7f0a004e;

        public static final int button_sms = 0x7f0a004f;

        public static final int button_web_search = 0x7f0a0050;

        public static final int button_wifi = 0x7f0a0051;

        public static final int cancel = 0x7f0a0008;

        public static final int complait = 0x7f0a00c6;

        public static final int contents_contact = 0x7f0a0052;

        public static final int contents_email = 0x7f0a0053;

        public static final int contents_location = 0x7f0a0054;

        public static final int contents_phone = 0x7f0a0055;

        public static final int contents_sms = 0x7f0a0056;

        public static final int contents_text = 0x7f0a0057;

        public static final int detail_address = 0x7f0a00bb;

        public static final int douban = 0x7f0a0029;

        public static final int drop_down_list_footer_default_text = 0x7f0a0004;

        public static final int drop_down_list_footer_loading_text = 0x7f0a0005;

        public static final int drop_down_list_footer_no_more_text = 0x7f0a0006;

        public static final int drop_down_list_header_default_text = 0x7f0a0000;

        public static final int drop_down_list_header_loading_text = 0x7f0a0003;

        public static final int drop_down_list_header_pull_text = 0x7f0a0001;

        public static final int drop_down_list_header_release_text = 0x7f0a0002;

        public static final int dropbox = 0x7f0a0033;

        public static final int email = 0x7f0a0024;

        public static final int errcode_cancel = 0x7f0a00db;

        public static final int errcode_deny = 0x7f0a00dc;

        public static final int errcode_success = 0x7f0a00da;

        public static final int errcode_unknown = 0x7f0a00dd;

        public static final int evernote = 0x7f0a002b;

        public static final int facebook = 0x7f0a0020;

        public static final int finish = 0x7f0a0009;

        public static final int flickr = 0x7f0a0031;

        public static final int forget_pwd = 0x7f0a00cc;

        public static final int foursquare = 0x7f0a002e;

        public static final int google_plus_client_inavailable = 0x7f0a0017;

        public static final int googleplus = 0x7f0a002d;

        public static final int history_clear_one_history_text = 0x7f0a0058;

        public static final int history_clear_text = 0x7f0a0059;

        public static final int history_email_title = 0x7f0a005a;

        public static final int history_empty = 0x7f0a005b;

        public static final int history_empty_detail = 0x7f0a005c;

        public static final int history_send = 0x7f0a005d;

        public static final int history_title = 0x7f0a005e;

        public static final int image_content = 0x7f0a0007;

        public static final int instagram = 0x7f0a0035;

        public static final int instagram_client_inavailable = 0x7f0a001a;

        public static final int kaixin = 0x7f0a0023;

        public static final int linkedin = 0x7f0a002c;

        public static final int list_friends = 0x7f0a0011;

        public static final int login = 0x7f0a00c1;

        public static final int loginorlogout = 0x7f0a00c2;

        public static final int logout = 0x7f0a00cb;

        public static final int menu_encode_mecard = 0x7f0a005f;

        public static final int menu_encode_vcard = 0x7f0a0060;

        public static final int menu_gr = 0x7f0a00b6;

        public static final int menu_help = 0x7f0a0061;

        public static final int menu_history = 0x7f0a0062;

        public static final int menu_kd = 0x7f0a00b4;

        public static final int menu_settings = 0x7f0a0063;

        public static final int menu_share = 0x7f0a0064;

        public static final int menu_sz = 0x7f0a00b7;

        public static final int menu_xd = 0x7f0a00b5;

        public static final int more = 0x7f0a00d1;

        public static final int msg_bulk_mode_scanned = 0x7f0a0065;

        public static final int msg_camera_framework_bug = 0x7f0a0066;

        public static final int msg_center = 0x7f0a00c5;

        public static final int msg_default_format = 0x7f0a0067;

        public static final int msg_default_meta = 0x7f0a0068;

        public static final int msg_default_mms_subject = 0x7f0a0069;

        public static final int msg_default_status = 0x7f0a006a;

        public static final int msg_default_time = 0x7f0a006b;

        public static final int msg_default_type = 0x7f0a006c;

        public static final int msg_encode_contents_failed = 0x7f0a006d;

        public static final int msg_google_books = 0x7f0a006e;

        public static final int msg_google_product = 0x7f0a006f;

        public static final int msg_google_shopper_missing = 0x7f0a0070;

        public static final int msg_install_google_shopper = 0x7f0a0071;

        public static final int msg_intent_failed = 0x7f0a0072;

        public static final int msg_redirect = 0x7f0a0073;

        public static final int msg_sbc_book_not_searchable = 0x7f0a0074;

        public static final int msg_sbc_failed = 0x7f0a0075;

        public static final int msg_sbc_no_page_returned = 0x7f0a0076;

        public static final int msg_sbc_page = 0x7f0a0077;

        public static final int msg_sbc_results = 0x7f0a0078;

        public static final int msg_sbc_searching_book = 0x7f0a0079;

        public static final int msg_sbc_snippet_unavailable = 0x7f0a007a;

        public static final int msg_sbc_unknown_page = 0x7f0a007b;

        public static final int msg_share_explanation = 0x7f0a007c;

        public static final int msg_share_subject_line = 0x7f0a007d;

        public static final int msg_share_text = 0x7f0a007e;

        public static final int msg_sure = 0x7f0a007f;

        public static final int msg_unmount_usb = 0x7f0a0080;

        public static final int multi_share = 0x7f0a000d;

        public static final int my_favourite = 0x7f0a00ba;

        public static final int near = 0x7f0a00b8;

        public static final int neteasemicroblog = 0x7f0a0028;

        public static final int not_yet_authorized = 0x7f0a00d5;

        public static final int order_notify_tip = 0x7f0a00d0;

        public static final int personal_data = 0x7f0a00bf;

        public static final int personal_order = 0x7f0a00c0;

        public static final int pinterest = 0x7f0a0030;

        public static final int pinterest_client_inavailable = 0x7f0a0019;

        public static final int please_add_courier = 0x7f0a00e4;

        public static final int preferences_actions_title = 0x7f0a0081;

        public static final int preferences_auto_focus_title = 0x7f0a0082;

        public static final int preferences_bulk_mode_summary = 0x7f0a0083;

        public static final int preferences_bulk_mode_title = 0x7f0a0084;

        public static final int preferences_copy_to_clipboard_title = 0x7f0a0085;

        public static final int preferences_custom_product_search_summary = 0x7f0a0086;

        public static final int preferences_custom_product_search_title = 0x7f0a0087;

        public static final int preferences_decode_1D_title = 0x7f0a0088;

        public static final int preferences_decode_Data_Matrix_title = 0x7f0a0089;

        public static final int preferences_decode_QR_title = 0x7f0a008a;

        public static final int preferences_device_bug_workarounds_title = 0x7f0a008b;

        public static final int preferences_disable_continuous_focus_summary = 0x7f0a008c;

        public static final int preferences_disable_continuous_focus_title = 0x7f0a008d;

        public static final int preferences_disable_exposure_title = 0x7f0a008e;

        public static final int preferences_front_light_auto = 0x7f0a008f;

        public static final int preferences_front_light_off = 0x7f0a0090;

        public static final int preferences_front_light_on = 0x7f0a0091;

        public static final int preferences_front_light_summary = 0x7f0a0092;

        public static final int preferences_front_light_title = 0x7f0a0093;

        public static final int preferences_general_title = 0x7f0a0094;

        public static final int preferences_invert_scan_summary = 0x7f0a0095;

        public static final int preferences_invert_scan_title = 0x7f0a0096;

        public static final int preferences_name = 0x7f0a0097;

        public static final int preferences_play_beep_title = 0x7f0a0098;

        public static final int preferences_remember_duplicates_summary = 0x7f0a0099;

        public static final int preferences_remember_duplicates_title = 0x7f0a009a;

        public static final int preferences_result_title = 0x7f0a009b;

        public static final int preferences_scanning_title = 0x7f0a009c;

        public static final int preferences_search_country = 0x7f0a009d;

        public static final int preferences_supplemental_summary = 0x7f0a009e;

        public static final int preferences_supplemental_title = 0x7f0a009f;

        public static final int preferences_try_bsplus = 0x7f0a00a0;

        public static final int preferences_try_bsplus_summary = 0x7f0a00a1;

        public static final int preferences_vibrate_title = 0x7f0a00a2;

        public static final int province_city = 0x7f0a00bc;

        public static final int qq = 0x7f0a002f;

        public static final int qq_client_inavailable = 0x7f0a0018;

        public static final int qzone = 0x7f0a001d;

        public static final int receiver_address_book = 0x7f0a00bd;

        public static final int regist_clause = 0x7f0a00ce;

        public static final int register_account = 0x7f0a00cd;

        public static final int renren = 0x7f0a0022;

        public static final int result_address_book = 0x7f0a00a3;

        public static final int result_calendar = 0x7f0a00a4;

        public static final int result_email_address = 0x7f0a00a5;

        public static final int result_geo = 0x7f0a00a6;

        public static final int result_isbn = 0x7f0a00a7;

        public static final int result_product = 0x7f0a00a8;

        public static final int result_sms = 0x7f0a00a9;

        public static final int result_tel = 0x7f0a00aa;

        public static final int result_text = 0x7f0a00ab;

        public static final int result_uri = 0x7f0a00ac;

        public static final int result_wifi = 0x7f0a00ad;

        public static final int sbc_name = 0x7f0a00ae;

        public static final int search = 0x7f0a00b9;

        public static final int select_one_plat_at_least = 0x7f0a0010;

        public static final int send_area = 0x7f0a00c3;

        public static final int sender_address_book = 0x7f0a00be;

        public static final int set = 0x7f0a00c7;

        public static final int share = 0x7f0a000c;

        public static final int share_app = 0x7f0a00c4;

        public static final int share_canceled = 0x7f0a000f;

        public static final int share_completed = 0x7f0a000e;

        public static final int share_content = 0x7f0a00d6;

        public static final int share_failed = 0x7f0a0012;

        public static final int share_to = 0x7f0a000b;

        public static final int share_to_moment = 0x7f0a00d7;

        public static final int sharing = 0x7f0a000a;

        public static final int shortmessage = 0x7f0a0025;

        public static final int sina = 0x7f0a00ca;

        public static final int sinaweibo = 0x7f0a001b;

        public static final int sm_item_auth = 0x7f0a00d3;

        public static final int sm_item_demo = 0x7f0a00d2;

        public static final int sm_item_wechat = 0x7f0a00d4;

        public static final int sms = 0x7f0a00c8;

        public static final int sohumicroblog = 0x7f0a0026;

        public static final int sohusuishenkan = 0x7f0a0027;

        public static final int tencentweibo = 0x7f0a001c;

        public static final int tumblr = 0x7f0a0032;

        public static final int twitter = 0x7f0a0021;

        public static final int user_validate_failure = 0x7f0a00e5;

        public static final int version_name = 0x7f0a00b2;

        public static final int vkontakte = 0x7f0a0034;

        public static final int website = 0x7f0a0014;

        public static final int wechat = 0x7f0a001e;

        public static final int wechat_client_inavailable = 0x7f0a0016;

        public static final int wechat_client_is_not_installed_correctly = 0x7f0a00d8;

        public static final int wechat_client_not_support_following_operation = 0x7f0a00d9;

        public static final int wechatmoments = 0x7f0a001f;

        public static final int weibo_oauth_regiseter = 0x7f0a0013;

        public static final int weibo_upload_content = 0x7f0a0015;

        public static final int weixin = 0x7f0a00c9;

        public static final int welcome_tip = 0x7f0a00cf;

        public static final int wifi_changing_network = 0x7f0a00af;

        public static final int wifi_ssid_label = 0x7f0a00b0;

        public static final int wifi_type_label = 0x7f0a00b1;

        public static final int xlistview_footer_hint_normal = 0x7f0a00e2;

        public static final int xlistview_footer_hint_ready = 0x7f0a00e3;

        public static final int xlistview_header_hint_loading = 0x7f0a00e0;

        public static final int xlistview_header_hint_normal = 0x7f0a00de;

        public static final int xlistview_header_hint_ready = 0x7f0a00df;

        public static final int xlistview_header_last_time = 0x7f0a00e1;

        public static final int youdao = 0x7f0a002a;
    }

    public static final class style {

        public static final int AppTheme = 0x7f0b001b;

        public static final int BaseTheme = 0x7f0b001d;

        public static final int BaseTheme_Blue = 0x7f0b001e;

        public static final int BaseTheme_Green = 0x7f0b001f;

        public static final int BaseTheme_Red = 0x7f0b0020;

        public static final int EditGroup = 0x7f0b0018;

        public static final int EditText = 0x7f0b0017;

        public static final int EditTextLeft = 0x7f0b0019;

        public static final int EditTextRight = 0x7f0b001a;

        public static final int Title = 0x7f0b0021;

        public static final int Title_Blue = 0x7f0b0022;

        public static final int Title_Green = 0x7f0b0023;

        public static final int Title_Red = 0x7f0b0024;

        public static final int bottom_menu_item = 0x7f0b0005;

        public static final int btnBig = 0x7f0b0015;

        public static final int btnBig_Green = 0x7f0b0016;

        public static final int dialog_base_them = 0x7f0b0025;

        public static final int dialog_bocop = 0x7f0b0007;

        public static final int drop_down_list_footer_font_style = 0x7f0b0004;

        public static final int drop_down_list_footer_progress_bar_style = 0x7f0b0001;

        public static final int drop_down_list_header_font_style = 0x7f0b0002;

        public static final int drop_down_list_header_progress_bar_style = 0x7f0b0000;

        public static final int drop_down_list_header_second_font_style = 0x7f0b0003;

        public static final int ff = 0x7f0b0010;

        public static final int fw = 0x7f0b000c;

        public static final int fw_2 = 0x7f0b000d;

        public static final int order_item = 0x7f0b0006;

        public static final int order_result_left = 0x7f0b0013;

        public static final int order_result_right = 0x7f0b0014;

        public static final int roomRatingBar = 0x7f0b001c;

        public static final int setGroup = 0x7f0b0009;

        public static final int setGroup_Single = 0x7f0b000b;

        public static final int setItem = 0x7f0b000a;

        public static final int title_add_btn = 0x7f0b0012;

        public static final int title_back_btn = 0x7f0b0011;

        public static final int top_menu_item = 0x7f0b0008;

        public static final int wf = 0x7f0b000e;

        public static final int ww = 0x7f0b000f;
    }

    public static final class styleable {

        public static final int[] drop_down_list_attr = {0x7f010006, 0x7f010007, 0x7f010008};

        public static final int drop_down_list_attr_isAutoLoadOnBottom = 2;

        public static final int drop_down_list_attr_isDropDownStyle = 0;

        public static final int drop_down_list_attr_isOnBottomStyle = 1;

        public static final int[] xd_custom = {0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005};

        public static final int xd_custom_hint = 2;

        public static final int xd_custom_hintColor = 0;

        public static final int xd_custom_info = 5;

        public static final int xd_custom_progress = 4;

        public static final int xd_custom_textColor = 1;

        public static final int xd_custom_textSize = 3;
    }

    public static final class xml {

        public static final int preferences = 0x7f050000;
    }
}
