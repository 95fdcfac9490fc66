package com.ZalteZa.example;

public final class R {
    private R() {
    }

    public static final class styleable {
        public static final int[] CirclePageIndicator = new int[]{16842948, 16842964, attr.centered, attr.fillColor, attr.pageColor, attr.radius, attr.snap, attr.strokeColor, attr.strokeWidth};
        public static final int CirclePageIndicator_android_background = 1;
        public static final int CirclePageIndicator_android_orientation = 0;
        public static final int CirclePageIndicator_centered = 2;
        public static final int CirclePageIndicator_fillColor = 3;
        public static final int CirclePageIndicator_pageColor = 4;
        public static final int CirclePageIndicator_radius = 5;
        public static final int CirclePageIndicator_snap = 6;
        public static final int CirclePageIndicator_strokeColor = 7;
        public static final int CirclePageIndicator_strokeWidth = 8;
        public static final int[] LinePageIndicator = new int[]{16842964, attr.centered, attr.gapWidth, attr.lineWidth, attr.selectedColor, attr.strokeWidth, attr.unselectedColor};
        public static final int LinePageIndicator_android_background = 0;
        public static final int LinePageIndicator_centered = 1;
        public static final int LinePageIndicator_gapWidth = 2;
        public static final int LinePageIndicator_lineWidth = 3;
        public static final int LinePageIndicator_selectedColor = 4;
        public static final int LinePageIndicator_strokeWidth = 5;
        public static final int LinePageIndicator_unselectedColor = 6;
        public static final int[] TitlePageIndicator = new int[]{16842901, 16842904, 16842964, attr.clipPadding, attr.footerColor, attr.footerIndicatorHeight, attr.footerIndicatorStyle, attr.footerIndicatorUnderlinePadding, attr.footerLineHeight, attr.footerPadding, attr.linePosition, attr.selectedBold, attr.selectedColor, attr.titlePadding, attr.topPadding};
        public static final int TitlePageIndicator_android_textColor = 1;
        public static final int TitlePageIndicator_android_textSize = 0;
        public static final int TitlePageIndicator_android_background = 2;
        public static final int TitlePageIndicator_clipPadding = 3;
        public static final int TitlePageIndicator_footerColor = 4;
        public static final int TitlePageIndicator_footerIndicatorHeight = 5;
        public static final int TitlePageIndicator_footerIndicatorStyle = 6;
        public static final int TitlePageIndicator_footerIndicatorUnderlinePadding = 7;
        public static final int TitlePageIndicator_footerLineHeight = 8;
        public static final int TitlePageIndicator_footerPadding = 9;
        public static final int TitlePageIndicator_linePosition = 10;
        public static final int TitlePageIndicator_selectedBold = 11;
        public static final int TitlePageIndicator_selectedColor = 12;
        public static final int TitlePageIndicator_titlePadding = 13;
        public static final int TitlePageIndicator_topPadding = 14;

        public static final int[] UnderlinePageIndicator = new int[]{16842964, attr.fadeDelay, attr.fadeLength, attr.fades, attr.selectedColor};
        public static final int UnderlinePageIndicator_android_background = 0;
        public static final int UnderlinePageIndicator_fadeDelay = 1;
        public static final int UnderlinePageIndicator_fadeLength = 2;
        public static final int UnderlinePageIndicator_fades = 3;
        public static final int UnderlinePageIndicator_selectedColor = 4;
        public static final int[] ViewPagerIndicator = new int[]{attr.vpiCirclePageIndicatorStyle, attr.vpiIconPageIndicatorStyle, attr.vpiLinePageIndicatorStyle, attr.vpiTabPageIndicatorStyle, attr.vpiTitlePageIndicatorStyle, attr.vpiUnderlinePageIndicatorStyle};
        public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
        public static final int ViewPagerIndicator_vpiIconPageIndicatorStyle = 1;
        public static final int ViewPagerIndicator_vpiLinePageIndicatorStyle = 2;
        public static final int ViewPagerIndicator_vpiTabPageIndicatorStyle = 3;
        public static final int ViewPagerIndicator_vpiTitlePageIndicatorStyle = 4;
        public static final int ViewPagerIndicator_vpiUnderlinePageIndicatorStyle = 5;

        private styleable() {
        }
    }

    public static final class style {
        public static final int TextAppearance_TabPageIndicator = 2131755341;
        public static final int Theme_PageIndicatorDefaults = 2131755393;
        public static final int Widget = 2131755413;
        public static final int Widget_IconPageIndicator = 2131755498;
        public static final int Widget_TabPageIndicator = 2131755544;
        public static final int customTheme = 2131755547;
        public static final int dialog = 2131755549;

        private style() {
        }
    }

    public static final class string {
        public static final int app_name = 2131689567;
        public static final int qfish_introduction = 2131689982;
        public static final int xlistview_footer_hint_normal = 2131690206;
        public static final int xlistview_footer_hint_ready = 2131690207;
        public static final int xlistview_header_hint_loading = 2131690208;
        public static final int xlistview_header_hint_normal = 2131690209;
        public static final int xlistview_header_hint_ready = 2131690210;
        public static final int xlistview_header_last_time = 2131690211;

        private string() {
        }
    }

    public static final class layout {
        public static final int activity_comment_item = 2131492922;
        public static final int activity_comment_list = 2131492923;
        public static final int activity_lifecycle_activity = 2131492948;
        public static final int activity_lifecycle_item = 2131492949;
        public static final int activity_photo_detail = 2131492962;
        public static final int crash_log_activity = 2131493063;
        public static final int crash_log_detail_activity = 2131493064;
        public static final int crash_log_item = 2131493065;
        public static final int debug_home_tab = 2131493070;
        public static final int debug_message_detail = 2131493071;
        public static final int debug_message_item = 2131493072;
        public static final int debug_message_list = 2131493073;
        public static final int dialog_layout = 2131493088;
        public static final int download = 2131493089;
        public static final int download_dialog = 2131493090;
        public static final int feed_item = 2131493093;
        public static final int floatview_setting = 2131493094;
        public static final int followers_item = 2131493095;
        public static final int followers_list = 2131493096;
        public static final int gallery_image = 2131493120;
        public static final int gallery_image_item = 2131493121;
        public static final int home_tab = 2131493125;
        public static final int memory = 2131493203;
        public static final int memory_message = 2131493204;
        public static final int navigationbar = 2131493213;
        public static final int profile = 2131493248;
        public static final int profile_bottom = 2131493249;
        public static final int profile_list = 2131493250;
        public static final int profile_list_item = 2131493251;
        public static final int progress_view = 2131493252;
        public static final int shot = 2131493258;
        public static final int shot_comment_item = 2131493259;
        public static final int shot_item = 2131493260;
        public static final int shot_list = 2131493261;
        public static final int shot_list_item = 2131493262;
        public static final int splash = 2131493263;
        public static final int taost_view = 2131493266;
        public static final int team_introduction = 2131493267;
        public static final int theme_download_activity = 2131493268;
        public static final int timeline_activity = 2131493269;
        public static final int toolbar = 2131493270;
        public static final int trend_activity = 2131493271;
        public static final int trend_topic = 2131493272;
        public static final int web_tools = 2131493278;
        public static final int webview = 2131493279;
        public static final int xlistview_footer = 2131493280;
        public static final int xlistview_header = 2131493281;

        private layout() {
        }
    }

    public static final class integer {
        public static final int default_circle_indicator_orientation = 2131361800;
        public static final int default_title_indicator_footer_indicator_style = 2131361802;
        public static final int default_title_indicator_line_position = 2131361803;
        public static final int default_underline_indicator_fade_delay = 2131361804;
        public static final int default_underline_indicator_fade_length = 2131361805;

        private integer() {
        }
    }

    public static final class id {
        public static final int LinearLayout1 = 2131296259;
        public static final int activity_all = 2131296290;
        public static final int activity_foreground = 2131296293;
        public static final int activity_name = 2131296294;
        public static final int activity_visible = 2131296295;
        public static final int activitylist = 2131296296;
        public static final int bottom = 2131296349;
        public static final int bottom_layout = 2131296351;
        public static final int btn = 2131296353;
        public static final int comment_count = 2131296447;
        public static final int comment_item_avarta = 2131296448;
        public static final int comment_item_cont = 2131296449;
        public static final int comment_item_name = 2131296450;
        public static final int comment_item_time = 2131296451;
        public static final int crash_content = 2131296501;
        public static final int crash_detail = 2131296502;
        public static final int crash_time = 2131296503;
        public static final int crashlog_title = 2131296504;
        public static final int debugMessageList = 2131296512;
        public static final int debug_detail_message = 2131296513;
        public static final int debug_detail_netSize = 2131296514;
        public static final int debug_detail_request = 2131296515;
        public static final int debug_detail_response = 2131296516;
        public static final int debug_detail_time = 2131296517;
        public static final int debug_item_message = 2131296518;
        public static final int debug_item_netSize = 2131296519;
        public static final int debug_item_request = 2131296520;
        public static final int debug_item_response = 2131296521;
        public static final int debug_item_time = 2131296522;
        public static final int default_theme = 2131296533;
        public static final int dialog_message = 2131296547;
        public static final int dialog_title = 2131296548;
        public static final int download_cancel = 2131296556;
        public static final int download_progress = 2131296558;
        public static final int f_logo = 2131296600;
        public static final int f_memory_avail = 2131296601;
        public static final int f_memory_cpuUsage = 2131296602;
        public static final int f_memory_low = 2131296603;
        public static final int f_memory_memSize = 2131296604;
        public static final int f_memory_pid = 2131296605;
        public static final int f_memory_processName = 2131296606;
        public static final int f_memory_total = 2131296607;
        public static final int feed_content = 2131296608;
        public static final int feed_list = 2131296609;
        public static final int feed_photo = 2131296610;
        public static final int float_view_setting_off = 2131296623;
        public static final int float_view_setting_on = 2131296624;
        public static final int followers_item_head1 = 2131296626;
        public static final int followers_item_head2 = 2131296627;
        public static final int followers_item_head3 = 2131296628;
        public static final int followers_item_name1 = 2131296629;
        public static final int followers_item_name2 = 2131296630;
        public static final int followers_item_name3 = 2131296631;
        public static final int followers_item_view1 = 2131296632;
        public static final int followers_item_view2 = 2131296633;
        public static final int followers_item_view3 = 2131296634;
        public static final int followers_listview = 2131296635;
        public static final int gallery_image_item_image = 2131296649;
        public static final int geek_zoo_layout = 2131296650;
        public static final int goForward = 2131296657;
        public static final int home_tab_image = 2131296687;
        public static final int image_pager = 2131296702;
        public static final int indicator = 2131296708;
        public static final int lifecycle_title = 2131296743;
        public static final int like_count = 2131296744;
        public static final int listImage = 2131296757;
        public static final int ll_comment = 2131296762;
        public static final int log_list_view = 2131296769;
        public static final int memory_avail = 2131296809;
        public static final int memory_low = 2131296810;
        public static final int memory_memSize = 2131296811;
        public static final int memory_pid = 2131296812;
        public static final int memory_processName = 2131296813;
        public static final int memory_total = 2131296814;
        public static final int memory_uid = 2131296815;
        public static final int memory_view = 2131296816;
        public static final int nav_bar = 2131296868;
        public static final int network_lastSecondUsage = 2131296871;
        public static final int network_limit_bandwidth = 2131296872;
        public static final int network_usage = 2131296873;
        public static final int network_wakeuptime = 2131296874;
        public static final int no = 2131296884;
        public static final int none = 2131296885;
        public static final int photo_detail_bigImage = 2131296935;
        public static final int photo_detail_loading = 2131296936;
        public static final int photo_layout = 2131296937;
        public static final int profile_bottom_more = 2131296959;
        public static final int profile_followers_count = 2131296960;
        public static final int profile_followers_view = 2131296961;
        public static final int profile_following_count = 2131296962;
        public static final int profile_following_view = 2131296963;
        public static final int profile_head = 2131296964;
        public static final int profile_item_comments_count = 2131296965;
        public static final int profile_item_image = 2131296966;
        public static final int profile_item_likes_count = 2131296967;
        public static final int profile_item_views_count = 2131296968;
        public static final int profile_likes_count = 2131296969;
        public static final int profile_likes_view = 2131296970;
        public static final int profile_location = 2131296971;
        public static final int profile_name = 2131296972;
        public static final int profile_net = 2131296973;
        public static final int profile_shots_count = 2131296974;
        public static final int profile_shots_list = 2131296975;
        public static final int profile_shots_view = 2131296976;
        public static final int progress_message = 2131296981;
        public static final int progress_view = 2131296982;
        public static final int reload = 2131297007;
        public static final int rightButton = 2131297015;
        public static final int second_genaration_network = 2131297062;
        public static final int shot_detail_comment_listview = 2131297092;
        public static final int shot_image = 2131297093;
        public static final int shot_item_comments_count = 2131297094;
        public static final int shot_item_head = 2131297095;
        public static final int shot_item_image = 2131297096;
        public static final int shot_item_likes_count = 2131297097;
        public static final int shot_item_name = 2131297098;
        public static final int shot_item_time = 2131297099;
        public static final int shot_item_views_count = 2131297100;
        public static final int shot_list = 2131297101;
        public static final int shot_listview = 2131297102;
        public static final int shot_title = 2131297103;
        public static final int tab_five = 2131297151;
        public static final int tab_four = 2131297152;
        public static final int tab_group = 2131297153;
        public static final int tab_image = 2131297154;
        public static final int tab_one = 2131297155;
        public static final int tab_three = 2131297156;
        public static final int tab_two = 2131297157;
        public static final int tabbar = 2131297158;
        public static final int third_genaration_network = 2131297191;
        public static final int toast_text = 2131297208;
        public static final int toolbar_tabfour = 2131297209;
        public static final int toolbar_tabfourbg = 2131297210;
        public static final int toolbar_tabone = 2131297211;
        public static final int toolbar_tabonebg = 2131297212;
        public static final int toolbar_tabthree = 2131297213;
        public static final int toolbar_tabthreebg = 2131297214;
        public static final int toolbar_tabtwo = 2131297215;
        public static final int toolbar_tabtwobg = 2131297216;
        public static final int top = 2131297217;
        public static final int topic_content = 2131297221;
        public static final int topic_time = 2131297222;
        public static final int topview_back = 2131297223;
        public static final int topview_title = 2131297224;
        public static final int trend_list = 2131297232;
        public static final int triangle = 2131297233;
        public static final int underline = 2131297253;
        public static final int update_cancel = 2131297260;
        public static final int user_avatar = 2131297269;
        public static final int user_header = 2131297270;
        public static final int user_name = 2131297271;
        public static final int web_back = 2131297293;
        public static final int webview_webView = 2131297298;
        public static final int white_theme = 2131297300;
        public static final int xlistview_footer_content = 2131297307;
        public static final int xlistview_footer_hint_textview = 2131297308;
        public static final int xlistview_footer_progressbar = 2131297309;
        public static final int xlistview_header_arrow = 2131297310;
        public static final int xlistview_header_content = 2131297311;
        public static final int xlistview_header_hint_textview = 2131297312;
        public static final int xlistview_header_progressbar = 2131297313;
        public static final int xlistview_header_text = 2131297314;
        public static final int xlistview_header_time = 2131297315;
        public static final int yes = 2131297317;

        private id() {
        }
    }

    public static final class drawable {
        public static final int arrow_left_white = 2131230831;
        public static final int articbotm = 2131230833;
        public static final int as_browser = 2131230834;
        public static final int as_clear_location = 2131230835;
        public static final int avatar_houxin = 2131230838;
        public static final int avatar_howie = 2131230839;
        public static final int avatar_laoguo = 2131230840;
        public static final int avatar_qfish = 2131230841;
        public static final int b1_indexboard_iphone_10 = 2131230844;
        public static final int b1_indexboard_iphone_9 = 2131230845;
        public static final int b2_publishphotoboard_1 = 2131230846;
        public static final int back_icon = 2131230849;
        public static final int bakchat_check_list_progress = 2131230850;
        public static final int beelogo = 2131230851;
        public static final int bg = 2131230852;
        public static final int body_cont_bg = 2131230866;
        public static final int browser_baritem_back = 2131230867;
        public static final int browser_baritem_forward = 2131230868;
        public static final int browser_baritem_refresh = 2131230869;
        public static final int btn_red = 2131230894;
        public static final int btn_register_bg = 2131230895;
        public static final int btn_yellow = 2131230899;
        public static final int bug = 2131230900;
        public static final int button_normal = 2131230901;
        public static final int close_btn = 2131230924;
        public static final int color_a = 2131230926;
        public static final int color_b = 2131230927;
        public static final int comment = 2131230931;
        public static final int cont_bg_bottom = 2131230933;
        public static final int default_image = 2131230957;
        public static final int default_user_icon = 2131230958;
        public static final int dialog_bg = 2131230968;
        public static final int download_dialog_bg = 2131230973;
        public static final int f1_menuboard_1 = 2131230977;
        public static final int f1_menuboard_5 = 2131230978;
        public static final int f_bg = 2131230979;
        public static final int feed_item_bg = 2131230980;
        public static final int footer_active_bg = 2131230991;
        public static final int geek_zoo = 2131230992;
        public static final int heart = 2131231000;
        public static final int ic_lock = 2131231026;
        public static final int item_grid_filter_down_active_arrow = 2131231051;
        public static final int item_grid_filter_up_active_arrow = 2131231052;
        public static final int nav_background = 2131231108;
        public static final int nav_bg = 2131231109;
        public static final int netload_01 = 2131231117;
        public static final int netload_02 = 2131231118;
        public static final int netload_03 = 2131231119;
        public static final int netload_04 = 2131231120;
        public static final int netload_05 = 2131231121;
        public static final int netload_06 = 2131231122;
        public static final int netload_07 = 2131231123;
        public static final int netload_08 = 2131231124;
        public static final int netload_09 = 2131231125;
        public static final int netload_10 = 2131231126;
        public static final int netload_11 = 2131231127;
        public static final int netload_12 = 2131231128;
        public static final int overscroll_edge = 2131231146;
        public static final int overscroll_glow = 2131231147;
        public static final int profile_no_avarta_icon = 2131231181;
        public static final int profile_refresh_site_icon = 2131231182;
        public static final int progress_bg = 2131231183;
        public static final int qzone_photo_btn_add_click = 2131231190;
        public static final int read_yes = 2131231191;
        public static final int round_1 = 2131231204;
        public static final int round_10 = 2131231205;
        public static final int round_2 = 2131231206;
        public static final int round_3 = 2131231207;
        public static final int round_4 = 2131231208;
        public static final int round_5 = 2131231209;
        public static final int round_6 = 2131231210;
        public static final int round_7 = 2131231211;
        public static final int round_8 = 2131231212;
        public static final int round_9 = 2131231213;
        public static final int seekbar_back = 2131231218;
        public static final int seekbar_fill = 2131231219;
        public static final int seekbar_img = 2131231220;
        public static final int semitrans_bg = 2131231282;
        public static final int sns_shoot_location_pressed = 2131231347;
        public static final int splash_background = 2131231352;
        public static final int tab_normal = 2131231375;
        public static final int tab_sel = 2131231376;
        public static final int tab_select = 2131231377;
        public static final int tablecellline = 2131231378;
        public static final int text_box_bg = 2131231383;
        public static final int textbg_select = 2131231384;
        public static final int toolbar_bg = 2131231385;
        public static final int vpi__tab_indicator = 2131231404;
        public static final int vpi__tab_selected_focused_holo = 2131231405;
        public static final int vpi__tab_selected_holo = 2131231406;
        public static final int vpi__tab_selected_pressed_holo = 2131231407;
        public static final int vpi__tab_unselected_focused_holo = 2131231408;
        public static final int vpi__tab_unselected_holo = 2131231409;
        public static final int vpi__tab_unselected_pressed_holo = 2131231410;
        public static final int wallet_bankcard_detail_virtual = 2131231411;
        public static final int xlistview_arrow = 2131231423;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165259;
        public static final int activity_vertical_margin = 2131165260;
        public static final int default_circle_indicator_radius = 2131165315;
        public static final int default_circle_indicator_stroke_width = 2131165316;
        public static final int default_line_indicator_gap_width = 2131165317;
        public static final int default_line_indicator_line_width = 2131165318;
        public static final int default_line_indicator_stroke_width = 2131165319;
        public static final int default_title_indicator_clip_padding = 2131165320;
        public static final int default_title_indicator_footer_indicator_height = 2131165321;
        public static final int default_title_indicator_footer_indicator_underline_padding = 2131165322;
        public static final int default_title_indicator_footer_line_height = 2131165323;
        public static final int default_title_indicator_footer_padding = 2131165324;
        public static final int default_title_indicator_text_size = 2131165325;
        public static final int default_title_indicator_title_padding = 2131165326;
        public static final int default_title_indicator_top_padding = 2131165327;
        public static final int private_bar_to_border = 2131165532;
        public static final int smaller_txtsize = 2131165542;

        private dimen() {
        }
    }

    public static final class color {
        public static final int default_circle_indicator_fill_color = 2131099730;
        public static final int default_circle_indicator_page_color = 2131099731;
        public static final int default_circle_indicator_stroke_color = 2131099732;
        public static final int default_line_indicator_selected_color = 2131099733;
        public static final int default_line_indicator_unselected_color = 2131099734;
        public static final int default_title_indicator_footer_color = 2131099740;
        public static final int default_title_indicator_selected_color = 2131099741;
        public static final int default_title_indicator_text_color = 2131099742;
        public static final int default_underline_indicator_selected_color = 2131099743;
        public static final int vpi__background_holo_dark = 2131099890;
        public static final int vpi__background_holo_light = 2131099891;
        public static final int vpi__bright_foreground_disabled_holo_dark = 2131099892;
        public static final int vpi__bright_foreground_disabled_holo_light = 2131099893;
        public static final int vpi__bright_foreground_holo_dark = 2131099894;
        public static final int vpi__bright_foreground_holo_light = 2131099895;
        public static final int vpi__bright_foreground_inverse_holo_dark = 2131099896;
        public static final int vpi__bright_foreground_inverse_holo_light = 2131099897;
        public static final int vpi__dark_theme = 2131099898;
        public static final int vpi__light_theme = 2131099899;

        private color() {
        }
    }

    public static final class bool {
        public static final int default_circle_indicator_centered = 2131034116;
        public static final int default_circle_indicator_snap = 2131034117;
        public static final int default_line_indicator_centered = 2131034118;
        public static final int default_title_indicator_selected_bold = 2131034119;
        public static final int default_underline_indicator_fades = 2131034120;

        private bool() {
        }
    }

    public static final class attr {
        public static final int centered = 2130968693;
        public static final int clipPadding = 2130968720;
        public static final int fadeDelay = 2130968824;
        public static final int fadeLength = 2130968825;
        public static final int fades = 2130968826;
        public static final int fillColor = 2130968832;
        public static final int footerColor = 2130968848;
        public static final int footerIndicatorHeight = 2130968849;
        public static final int footerIndicatorStyle = 2130968850;
        public static final int footerIndicatorUnderlinePadding = 2130968851;
        public static final int footerLineHeight = 2130968852;
        public static final int footerPadding = 2130968853;
        public static final int gapWidth = 2130968856;
        public static final int linePosition = 2130968987;
        public static final int lineWidth = 2130968992;
        public static final int pageColor = 2130969119;
        public static final int radius = 2130969145;
        public static final int selectedBold = 2130969170;
        public static final int selectedColor = 2130969171;
        public static final int snap = 2130969193;
        public static final int strokeColor = 2130969212;
        public static final int strokeWidth = 2130969213;
        public static final int titlePadding = 2130969303;
        public static final int topPadding = 2130969315;
        public static final int unselectedColor = 2130969324;
        public static final int vpiCirclePageIndicatorStyle = 2130969328;
        public static final int vpiIconPageIndicatorStyle = 2130969329;
        public static final int vpiLinePageIndicatorStyle = 2130969330;
        public static final int vpiTabPageIndicatorStyle = 2130969331;
        public static final int vpiTitlePageIndicatorStyle = 2130969332;
        public static final int vpiUnderlinePageIndicatorStyle = 2130969333;

        private attr() {
        }
    }

    public static final class anim {
        public static final int cycle = 2130771982;
        public static final int loading_animation = 2130771990;
        public static final int loadmore_animation = 2130771991;
        public static final int push_buttom_in = 2130771998;
        public static final int push_buttom_out = 2130771999;
        public static final int push_left_in = 2130772000;
        public static final int push_left_out = 2130772001;
        public static final int push_right_in = 2130772002;
        public static final int push_right_out = 2130772003;
        public static final int push_up_in = 2130772004;
        public static final int push_up_out = 2130772005;
        public static final int rotate = 2130772006;

        private anim() {
        }
    }
}
