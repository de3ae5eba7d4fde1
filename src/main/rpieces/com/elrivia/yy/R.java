package com.elrivia.yy;

public final class R {

	public static final class style {
		public static final int ButtomBar = 0x7f080002;
		public static final int ButtomBarImgBtn = 0x7f080003;
		public static final int Dialog_Fullscreen = 0x7f080004;
		public static final int Dialog_bocop = 0x7f080005;
		public static final int MessengerButton = 0x7f080006;
		public static final int MessengerButtonText = 0x7f08000d;
		public static final int MessengerButtonText_Blue = 0x7f08000e;
		public static final int MessengerButtonText_Blue_Large = 0x7f08000f;
		public static final int MessengerButtonText_Blue_Small = 0x7f080010;
		public static final int MessengerButtonText_White = 0x7f080011;
		public static final int MessengerButtonText_White_Large = 0x7f080012;
		public static final int MessengerButtonText_White_Small = 0x7f080013;
		public static final int MessengerButton_Blue = 0x7f080007;
		public static final int MessengerButton_Blue_Large = 0x7f080008;
		public static final int MessengerButton_Blue_Small = 0x7f080009;
		public static final int MessengerButton_White = 0x7f08000a;
		public static final int MessengerButton_White_Large = 0x7f08000b;
		public static final int MessengerButton_White_Small = 0x7f08000c;
		public static final int NotificationContent = 0x7f080014;
		public static final int NotificationTitle = 0x7f080015;
		public static final int Notitle_Fullscreen = 0x7f080016;
		public static final int Theme_UMDefault = 0x7f080017;
		public static final int Theme_UMDialog = 0x7f080018;
		public static final int Theme_audioDialog = 0x7f080019;
		public static final int alert_dialog_style = 0x7f08001a;
		public static final int app_pop = 0x7f08001b;
		public static final int com_facebook_button = 0x7f08001c;
		public static final int com_facebook_button_like = 0x7f08001d;
		public static final int com_facebook_button_send = 0x7f08001e;
		public static final int com_facebook_button_share = 0x7f08001f;
		public static final int com_facebook_loginview_default_style = 0x7f080020;
		public static final int com_facebook_loginview_silver_style = 0x7f080021;
		public static final int common_edittext = 0x7f080022;
		public static final int dialog_line_horizontal = 0x7f080023;
		public static final int dialog_style_view = 0x7f080024;
		public static final int lan_DialogWindowAnim = 0x7f080025;
		public static final int line_horizontal = 0x7f080026;
		public static final int line_vertical = 0x7f080027;
		public static final int loading_small = 0x7f080028;
		public static final int main_act_nav_tv = 0x7f080029;
		public static final int notitleDialog = 0x7f08002a;
		/**
		 * 定义弹出窗口动画
		 */
		public static final int popwin_anim_style = 0x7f08002b;
		public static final int qr_code_comment = 0x7f08002c;
		public static final int rank_score_comment = 0x7f08002d;
		public static final int rank_score_red = 0x7f08002e;
		public static final int scan_dialog = 0x7f08002f;
		/**
		 * 截图dialog样式
		 */
		public static final int scrshot_dlg_style = 0x7f080030;
		public static final int search_list_horizontal = 0x7f080031;
		public static final int search_list_vertical = 0x7f080032;
		public static final int snapshotDialogWindowAnim = 0x7f080033;
		public static final int tooltip_bubble_text = 0x7f080034;
		public static final int top_all = 0x7f080035;
		public static final int top_group = 0x7f080036;

		public static final int AppBaseTheme = 0x7f080000;
		/**
		 * Application theme.
		 */
		public static final int AppTheme = 0x7f080001;
		public static final int umeng_socialize_action_bar_item_im = 0x7f080037;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f080038;
		public static final int umeng_socialize_action_bar_itemlayout = 0x7f080039;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f08003a;
		public static final int umeng_socialize_dialog_animations = 0x7f08003b;
		public static final int umeng_socialize_divider = 0x7f08003c;
		public static final int umeng_socialize_edit_padding = 0x7f08003d;
		public static final int umeng_socialize_list_item = 0x7f08003e;
		public static final int umeng_socialize_popup_dialog = 0x7f08003f;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f080040;
		public static final int umeng_socialize_shareboard_animation = 0x7f080041;
		public static final int widget_listview = 0x7f080042;
		public static final int wode_vertical = 0x7f080043;
	}
	public static final class styleable {
		public static final int[] CircleImageView = {
			0x7f010000, 0x7f010001
		};
		/**
		 * Constant value: 0x00000000
		 */
		public static final int CircleImageView_shape = 0;
		/**
		 * Constant value: 0x00000001
		 */
		public static final int CircleImageView_svg_raw_resource = 1;
		public static final int[] CustomTheme = {
			0x7f010002
		};
		/**
		 * Constant value: 0x00000000
		 */
		public static final int CustomTheme_gifMoviewViewStyle = 0;
		public static final int[] FlowLayout = {
			0x10100af, 0x10100c4, 0x7f010003, 0x7f010004, 0x7f010005
		};

		public static final int FlowLayout_android_gravity = 0;

		public static final int FlowLayout_android_orientation = 1;

		public static final int FlowLayout_debugDraw = 2;

		public static final int FlowLayout_layoutDirection = 4;

		public static final int FlowLayout_weightDefault = 3;

		public static final int[] FlowLayout_LayoutParams = {
			0x10100b3, 0x7f010006, 0x7f010007
		};

		public static final int FlowLayout_LayoutParams_android_layout_gravity = 0;

		public static final int FlowLayout_LayoutParams_layout_newLine = 1;

		public static final int FlowLayout_LayoutParams_layout_weight = 2;

		public static final int[] GifMoviewView = {
			0x7f010008, 0x7f010009
		};

		public static final int GifMoviewView_gif = 0;

		public static final int GifMoviewView_paused = 1;

		public static final int[] MsgListView = {
			0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e,
			0x7f01000f, 0x7f010010, 0x7f010011, 0x7f010012
		};

		public static final int MsgListView_loadingMoreBKColor = 2;

		public static final int MsgListView_loadingMoreTextColor = 0;

		public static final int MsgListView_loadingMoreTextSize = 1;

		public static final int MsgListView_refreshArrowDown = 8;

		public static final int MsgListView_refreshArrowUp = 7;

		public static final int MsgListView_refreshTextColor = 3;

		public static final int MsgListView_refreshTextSize = 4;

		public static final int MsgListView_refreshTimeColor = 5;

		public static final int MsgListView_refreshTimeSize = 6;

		public static final int[] MyScrollView = {
			0x7f010013, 0x7f010014, 0x7f010015
		};

		public static final int MyScrollView_header = 0;

		public static final int MyScrollView_headerHeight = 1;

		public static final int MyScrollView_headerVisibleHeight = 2;

		public static final int[] PullToRefresh = {
			0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a,
			0x7f01001b, 0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
			0x7f010020, 0x7f010021, 0x7f010022, 0x7f010023, 0x7f010024,
			0x7f010025, 0x7f010026, 0x7f010027, 0x7f010028
		};

		public static final int PullToRefresh_ptrAdapterViewBackground = 16;

		public static final int PullToRefresh_ptrAnimationStyle = 12;

		public static final int PullToRefresh_ptrDrawable = 6;

		public static final int PullToRefresh_ptrDrawableBottom = 18;

		public static final int PullToRefresh_ptrDrawableEnd = 8;

		public static final int PullToRefresh_ptrDrawableStart = 7;

		public static final int PullToRefresh_ptrDrawableTop = 17;

		public static final int PullToRefresh_ptrHeaderBackground = 1;

		public static final int PullToRefresh_ptrHeaderSubTextColor = 3;

		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;

		public static final int PullToRefresh_ptrHeaderTextColor = 2;

		public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;

		public static final int PullToRefresh_ptrMode = 4;

		public static final int PullToRefresh_ptrOverScroll = 9;

		public static final int PullToRefresh_ptrRefreshableViewBackground = 0;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;

		public static final int PullToRefresh_ptrShowIndicator = 5;

		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;

		public static final int[] SwipeLayout = {
			0x7f010029, 0x7f01002a
		};

		public static final int SwipeLayout_drag_edge = 0;

		public static final int SwipeLayout_show_mode = 1;

		public static final int[] com_facebook_like_view = {
			0x7f01002b, 0x7f01002c, 0x7f01002d, 0x7f01002e, 0x7f01002f,
			0x7f010030
		};

		public static final int com_facebook_like_view_com_facebook_auxiliary_view_position = 4;

		public static final int com_facebook_like_view_com_facebook_foreground_color = 0;

		public static final int com_facebook_like_view_com_facebook_horizontal_alignment = 5;

		public static final int com_facebook_like_view_com_facebook_object_id = 1;

		public static final int com_facebook_like_view_com_facebook_object_type = 2;

		public static final int com_facebook_like_view_com_facebook_style = 3;

		public static final int[] com_facebook_login_view = {
			0x7f010031, 0x7f010032, 0x7f010033, 0x7f010034
		};

		public static final int com_facebook_login_view_com_facebook_confirm_logout = 0;

		public static final int com_facebook_login_view_com_facebook_login_text = 1;

		public static final int com_facebook_login_view_com_facebook_logout_text = 2;

		public static final int com_facebook_login_view_com_facebook_tooltip_mode = 3;

		public static final int[] com_facebook_profile_picture_view = {
			0x7f010035, 0x7f010036
		};

		public static final int com_facebook_profile_picture_view_com_facebook_is_cropped = 1;

		public static final int com_facebook_profile_picture_view_com_facebook_preset_size = 0;

	}
	public static final class string {

		public static final int String_charge_cf = 0x7f060006;
		public static final int String_charge_dhzx = 0x7f060007;
		public static final int String_charge_jh = 0x7f060008;
		public static final int UMAppUpdate = 0x7f060009;
		public static final int UMBreak_Network = 0x7f06000a;
		public static final int UMDialog_InstallAPK = 0x7f06000b;
		public static final int UMGprsCondition = 0x7f06000c;
		public static final int UMIgnore = 0x7f06000d;
		public static final int UMNewVersion = 0x7f06000e;
		public static final int UMNotNow = 0x7f06000f;
		public static final int UMTargetSize = 0x7f060010;
		public static final int UMToast_IsUpdating = 0x7f060011;
		public static final int UMUpdateCheck = 0x7f060012;
		public static final int UMUpdateContent = 0x7f060013;
		public static final int UMUpdateNow = 0x7f060014;
		public static final int UMUpdateSize = 0x7f060015;
		public static final int UMUpdateTitle = 0x7f060016;
		public static final int account_code_text = 0x7f060017;
		/**
		 *         账户设置
		 */
		public static final int account_setup_title = 0x7f060018;
		public static final int account_text = 0x7f060019;
		public static final int account_verification = 0x7f06001a;
		public static final int action_settings = 0x7f06001b;
		public static final int all = 0x7f06001c;
		public static final int app_cancle = 0x7f06001d;
		public static final int app_change_user = 0x7f06001e;
		public static final int app_exit_user = 0x7f06001f;
		public static final int app_name = 0x7f060020;
		public static final int app_version = 0x7f060021;
		public static final int apply_ok_title = 0x7f060022;
		public static final int back = 0x7f060023;
		public static final int back_index = 0x7f060024;
		public static final int btn_call = 0x7f060025;
		public static final int btn_er_acquisition = 0x7f060026;
		public static final int btn_next = 0x7f060027;
		public static final int btn_obtain = 0x7f060028;
		public static final int call = 0x7f060029;
		public static final int camera_address = 0x7f06002a;
		public static final int camera_day = 0x7f06002b;
		public static final int camera_day_hour = 0x7f06002c;
		public static final int camera_hour = 0x7f06002d;
		public static final int camera_more = 0x7f06002e;
		public static final int camera_ni = 0x7f06002f;
		public static final int camera_pm = 0x7f060030;
		public static final int camera_tep = 0x7f060031;
		public static final int camera_txt = 0x7f060032;
		public static final int camera_water = 0x7f060033;
		public static final int cancle = 0x7f060034;
		public static final int change_btn = 0x7f060035;
		public static final int change_number = 0x7f060036;
		/**
		 *         修改手机号码
		 */
		public static final int change_number_title = 0x7f060037;
		public static final int change_password = 0x7f060038;
		/**
		 *         修改密码
		 */
		public static final int change_password_title = 0x7f060039;
		public static final int charge_pice_unit = 0x7f06003a;
		public static final int charge_save_btn = 0x7f06003b;
		public static final int charge_setting_title = 0x7f06003c;
		public static final int child_feel = 0x7f06003d;
		public static final int choose_constact = 0x7f06003e;
		public static final int cnews = 0x7f06003f;
		public static final int com_facebook_dialogloginactivity_ok_button = 0x7f060040;
		public static final int com_facebook_image_download_unknown_error = 0x7f060041;
		public static final int com_facebook_internet_permission_error_message = 0x7f060042;
		public static final int com_facebook_internet_permission_error_title = 0x7f060043;
		public static final int com_facebook_like_button_liked = 0x7f060044;
		public static final int com_facebook_like_button_not_liked = 0x7f060045;
		public static final int com_facebook_loading = 0x7f060046;
		/**
		 *         Facebook
		 */
		public static final int com_facebook_loginview_cancel_action = 0x7f060047;
		public static final int com_facebook_loginview_log_in_button = 0x7f060048;
		public static final int com_facebook_loginview_log_in_button_long = 0x7f060049;
		public static final int com_facebook_loginview_log_out_action = 0x7f06004a;
		public static final int com_facebook_loginview_log_out_button = 0x7f06004b;
		public static final int com_facebook_loginview_logged_in_as = 0x7f06004c;
		public static final int com_facebook_loginview_logged_in_using_facebook = 0x7f06004d;
		public static final int com_facebook_requesterror_password_changed = 0x7f06004e;
		public static final int com_facebook_requesterror_permissions = 0x7f06004f;
		public static final int com_facebook_requesterror_reconnect = 0x7f060050;
		public static final int com_facebook_send_button_text = 0x7f060051;
		public static final int com_facebook_share_button_text = 0x7f060052;
		public static final int com_facebook_tooltip_default = 0x7f060053;
		public static final int constacts = 0x7f060054;
		public static final int control = 0x7f060055;
		public static final int device = 0x7f060056;
		public static final int doctor_attestation_title = 0x7f060057;
		public static final int doctor_certificate = 0x7f060058;
		public static final int doctor_certificate_num = 0x7f060059;
		public static final int doctor_certificate_num_hint = 0x7f06005a;
		public static final int doctor_name = 0x7f06005b;
		public static final int doctor_name_hint = 0x7f06005c;
		public static final int doctor_skip = 0x7f06005d;
		public static final int dynamic = 0x7f06005e;
		public static final int fennelin_url = 0x7f06005f;
		public static final int edit_login_name = 0x7f060060;
		public static final int edit_login_pass = 0x7f060061;
		public static final int et_account_hint = 0x7f060062;
		public static final int et_name_hint = 0x7f060063;
		public static final int et_password_hint = 0x7f060064;
		public static final int et_phoneNumber_hint = 0x7f060065;
		public static final int flickr_content = 0x7f060066;
		public static final int flickr_no_client = 0x7f060067;
		public static final int flickr_no_content = 0x7f060068;
		public static final int flickr_showword = 0x7f060069;
		public static final int forget_password = 0x7f06006a;
		public static final int foursquare_content = 0x7f06006b;
		public static final int foursquare_no_client = 0x7f06006c;
		public static final int foursquare_showword = 0x7f06006d;
		public static final int friend_group = 0x7f06006e;
		public static final int group = 0x7f06006f;
		public static final int group_count = 0x7f060070;
		public static final int hello_blank_fragment = 0x7f060071;
		public static final int hello_world = 0x7f060072;
		public static final int hint_msg = 0x7f060073;
		public static final int img_desc = 0x7f060074;
		public static final int img_description = 0x7f060075;
		public static final int img_from_album = 0x7f060076;
		public static final int img_from_camera = 0x7f060077;
		/**
		 *         医院名称
		 */
		public static final int induction_hospital = 0x7f060078;
		public static final int induction_hospital_hint = 0x7f060079;
		public static final int instruction = 0x7f06007a;
		public static final int instruction_pre = 0x7f06007b;
		public static final int kakao_content = 0x7f06007c;
		public static final int kakao_no_client = 0x7f06007d;
		public static final int kakao_no_content = 0x7f06007e;
		public static final int kakao_showword = 0x7f06007f;
		public static final int line_content = 0x7f060080;
		public static final int line_no_client = 0x7f060081;
		public static final int line_no_content = 0x7f060082;
		public static final int line_showword = 0x7f060083;
		public static final int linkedin_content = 0x7f060084;
		public static final int linkedin_no_client = 0x7f060085;
		public static final int linkedin_showword = 0x7f060086;
		public static final int login = 0x7f060087;
		public static final int login_bg = 0x7f060088;
		/**
		 *         忘记密码
		 */
		public static final int login_forget_pass = 0x7f060089;
		public static final int login_name = 0x7f06008a;
		public static final int medicine = 0x7f06008b;
		public static final int message_delete = 0x7f06008c;
		public static final int message_remind = 0x7f06008d;
		public static final int message_reply = 0x7f06008e;
		public static final int message_reply_sub = 0x7f06008f;
		public static final int message_reply_title = 0x7f060090;
		public static final int message_see_title = 0x7f060091;
		public static final int message_title = 0x7f060092;
		/**
		 *         facebook
		 */
		public static final int messenger_send_button_text = 0x7f060093;
		public static final int mime = 0x7f060094;
		public static final int msgs = 0x7f060095;
		public static final int my_assistant_case_manage = 0x7f060096;
		public static final int my_assistant_title = 0x7f060097;
		public static final int my_message_add_remarks_tag = 0x7f060098;
		public static final int my_message_chat_record = 0x7f060099;
		public static final int my_message_person = 0x7f06009a;
		public static final int my_message_select_diagnosis_record = 0x7f06009b;
		public static final int my_message_title = 0x7f06009c;
		public static final int my_message_transfer_packet = 0x7f06009d;
		public static final int my_patient_acquaintance = 0x7f06009e;
		public static final int my_patient_acute_disease = 0x7f06009f;
		public static final int my_patient_add_packet = 0x7f0600a0;
		public static final int my_patient_append_mass = 0x7f0600a1;
		public static final int my_patient_append_patient_to_group = 0x7f0600a2;
		public static final int my_patient_change_name = 0x7f0600a3;
		public static final int my_patient_contact = 0x7f0600a4;
		public static final int my_patient_friend_introduce = 0x7f0600a5;
		public static final int my_patient_mass_message = 0x7f0600a6;
		public static final int my_patient_next = 0x7f0600a7;
		public static final int my_patient_packet_manage = 0x7f0600a8;
		public static final int my_patient_save = 0x7f0600a9;
		public static final int my_patient_select_packet_patient = 0x7f0600aa;
		public static final int my_patient_send = 0x7f0600ab;
		public static final int my_patient_title = 0x7f0600ac;
		public static final int my_qr_code_desc = 0x7f0600ad;
		/**
		 *         我的二维码
		 */
		public static final int my_qr_code_desc1 = 0x7f0600ae;
		public static final int my_qr_code_title = 0x7f0600af;
		public static final int my_wallet_Balance = 0x7f0600b0;
		public static final int my_wallet_Total = 0x7f0600b1;
		/**
		 *         我的钱包
		 */
		public static final int my_wallet_binding = 0x7f0600b2;
		public static final int my_wallet_detailed = 0x7f0600b3;
		public static final int my_wallet_title = 0x7f0600b4;
		public static final int new_password = 0x7f0600b5;
		public static final int new_password_hint = 0x7f0600b6;
		public static final int new_passwords = 0x7f0600b7;
		public static final int new_passwords_hint = 0x7f0600b8;
		public static final int news = 0x7f0600b9;
		public static final int no_data = 0x7f0600ba;
		public static final int no_request_error = 0x7f0600bb;
		public static final int no_wifi = 0x7f0600bc;
		public static final int no_wifi_hint = 0x7f0600bd;
		public static final int normal = 0x7f0600be;
		public static final int notif_server_starting = 0x7f0600bf;
		public static final int notif_title = 0x7f0600c0;
		public static final int ok_btn = 0x7f0600c1;
		public static final int old_password = 0x7f0600c2;
		public static final int old_password_hint = 0x7f0600c3;
		public static final int out_login = 0x7f0600c4;
		public static final int p2refresh_doing_end_refresh = 0x7f0600c5;
		public static final int p2refresh_doing_head_refresh = 0x7f0600c6;
		public static final int p2refresh_end_click_load_more = 0x7f0600c7;
		public static final int p2refresh_end_load_more = 0x7f0600c8;
		public static final int p2refresh_head_load_more = 0x7f0600c9;
		public static final int p2refresh_pull_to_refresh = 0x7f0600ca;
		public static final int p2refresh_refresh_lasttime = 0x7f0600cb;
		public static final int p2refresh_release_refresh = 0x7f0600cc;
		public static final int pass1_text = 0x7f0600cd;
		public static final int pass_text = 0x7f0600ce;
		public static final int password = 0x7f0600cf;
		public static final int password_hint = 0x7f0600d0;
		public static final int payment_details_money = 0x7f0600d1;
		/**
		 *         收入明细列表
		 */
		public static final int payment_details_title = 0x7f0600d2;
		/**
		 *         个人资料界面
		 */
		public static final int personal_data_certificate = 0x7f0600d3;
		public static final int personal_data_certificate_desc = 0x7f0600d4;
		public static final int personal_data_certificate_upload = 0x7f0600d5;
		public static final int personal_data_division = 0x7f0600d6;
		public static final int personal_data_division_select = 0x7f0600d7;
		public static final int personal_data_head_set = 0x7f0600d8;
		public static final int personal_data_hospital = 0x7f0600d9;
		public static final int personal_data_name = 0x7f0600da;
		public static final int personal_data_professional = 0x7f0600db;
		public static final int personal_data_save = 0x7f0600dc;
		public static final int personal_data_sex = 0x7f0600dd;
	}
}
