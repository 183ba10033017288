package com.wellatro;

public final class R
{
	public static final class color
	{
		/**
		 * Background for the main view in bug form
		 */
		public static final int bug_form_background = 2131623954;
		
		public static final int bug_form_blue_pressed = 2131623955;
		
		/**
		 * Background for drop downs in Bug form
		 */
		public static final int bug_form_drop_down_background = 2131623956;
		
		/**
		 * Color for the text in edit text in bug form
		 */
		public static final int bug_form_edit_text_color = 2131623957;
		
		public static final int bug_form_grey = 2131623958;
		
		/**
		 * Background for edit texts in bug form
		 */
		public static final int bug_form_input_background = 2131623959;
		
		public static final int bug_form_input_grey = 2131623960;
		
		public static final int bug_form_input_screen_background = 2131623961;
		
		public static final int bug_form_input_stroke = 2131623962;
		
		/**
		 * Color for the hint and text in bug form
		 */
		public static final int bug_form_text_color = 2131623963;
		
		/**
		 * Background for widgets in bug reporter
		 */
		public static final int bug_reporter_background = 2131623964;
		
		/**
		 * Background for edit text in bug reporter
		 */
		public static final int bug_reporter_edit_text_background = 2131623965;
		
		/**
		 * Color used for text and the icons
		 */
		public static final int bug_reporter_grey = 2131623966;
		
		public static final int bug_reporter_red = 2131623967;
		
		public static final int bug_reporter_text_color = 2131623968;
		
		public static final int lean_colorAccent = 2131624035;
		
		public static final int lean_colorPrimary = 2131624036;
		
		public static final int lean_colorPrimaryDark = 2131624037;
		
		public static final int lean_dark_blue = 2131624038;
	}
	
	public static final class dimen
	{
		public static final int bug_form_button_width_landscape = 2131361887;
		
		public static final int bug_form_drop_down_padding_right = 2131361888;
		
		/**
		 * Width of the drop downs in bug form
		 */
		public static final int bug_form_drop_down_width = 2131361889;
		
		public static final int bug_form_horizontal_margin = 2131361812;
		
		/**
		 * Minimum height for the inputs in bug form
		 */
		public static final int bug_form_input_min_height = 2131361890;
		
		/**
		 * Radius for the input in bug form
		 */
		public static final int bug_form_input_radius = 2131361891;
		
		/**
		 * Stroke for the inputs and the drop downs used in bug form
		 */
		public static final int bug_form_input_stroke = 2131361892;
		
		/**
		 * Text size used across bug form
		 */
		public static final int bug_form_text_size = 2131361893;
		
		public static final int bug_form_vertical_margin = 2131361813;
		
		public static final int bug_form_view_spacing = 2131361814;
		
		/**
		 * Height for the bottom navigation bar in bug reporter
		 */
		public static final int bug_reporter_bottom_nav_bar_height = 2131361894;
		
		/**
		 * Text size for buttons in bug reporter
		 */
		public static final int bug_reporter_nav_button_text_size = 2131361895;
		
		/**
		 * Stroke used in edit text in bug reporter
		 */
		public static final int bug_reporter_shape_stroke = 2131361896;
		
		/**
		 * Height for the top navigation bar in bug reporter
		 */
		public static final int bug_reporter_top_nav_bar_height = 2131361815;
	}
	
	public static final class drawable
	{
		public static final int bkg_bug_form_input = 2130837590;
		
		public static final int bkg_bug_reporter_input = 2130837591;
		
		public static final int bkg_fly_animation = 2130837592;
		
		public static final int btn_bug_form_blue_button = 2130837594;
		
		public static final int btn_bug_form_review = 2130837595;
		
		public static final int btn_bug_reporter_arrow = 2130837596;
		
		public static final int btn_bug_reporter_arrow_normal = 2130837597;
		
		public static final int btn_bug_reporter_arrow_selected = 2130837598;
		
		public static final int btn_bug_reporter_circle = 2130837599;
		
		public static final int btn_bug_reporter_circle_active = 2130837600;
		
		public static final int btn_bug_reporter_circle_normal = 2130837601;
		
		public static final int btn_bug_reporter_line = 2130837602;
		
		public static final int btn_bug_reporter_line_normal = 2130837603;
		
		public static final int btn_bug_reporter_line_selected = 2130837604;
		
		public static final int btn_bug_reporter_navigation_default = 2130837605;
		
		public static final int btn_bug_reporter_square = 2130837606;
		
		public static final int btn_bug_reporter_square_normal = 2130837607;
		
		public static final int btn_bug_reporter_square_selected = 2130837608;
		
		public static final int btn_bug_reporter_text = 2130837609;
		
		public static final int btn_bug_reporter_text_normal = 2130837610;
		
		public static final int btn_bug_reporter_text_selected = 2130837611;
		
		public static final int fly_f00 = 2130837708;
		
		public static final int fly_f01 = 2130837709;
		
		public static final int fly_f02 = 2130837710;
		
		public static final int fly_f03 = 2130837711;
		
		public static final int fly_f04 = 2130837712;
		
		public static final int fly_f05 = 2130837713;
		
		public static final int fly_f06 = 2130837714;
		
		public static final int fly_f07 = 2130837715;
		
		public static final int fly_f08 = 2130837716;
		
		public static final int fly_f09 = 2130837717;
		
		public static final int fly_f10 = 2130837718;
		
		public static final int fly_f11 = 2130837719;
		
		public static final int fly_f12 = 2130837720;
		
		public static final int fly_f13 = 2130837721;
		
		public static final int fly_f14 = 2130837722;
		
		public static final int fly_f15 = 2130837723;
		
		public static final int fly_f16 = 2130837724;
		
		public static final int fly_f17 = 2130837725;
		
		public static final int fly_f18 = 2130837726;
		
		public static final int fly_f19 = 2130837727;
		
		public static final int fly_f20 = 2130837728;
		
		public static final int fly_f21 = 2130837729;
		
		public static final int fly_f22 = 2130837730;
		
		public static final int fly_f23 = 2130837731;
		
		public static final int fly_f24 = 2130837732;
		
		public static final int fly_f25 = 2130837733;
		
		public static final int fly_f26 = 2130837734;
		
		public static final int fly_f27 = 2130837735;
		
		public static final int fly_f28 = 2130837736;
		
		public static final int fly_f29 = 2130837737;
		
		public static final int fly_f30 = 2130837738;
		
		public static final int ic_bug_report_disabled = 2130837742;
		
		public static final int ic_bug_report_enabled = 2130837743;
		
		public static final int ic_cancel = 2130837744;
		
		public static final int ic_drop_down = 2130837745;
		
		public static final int ic_lean_bug_form_cursor = 2130837746;
		
		public static final int ic_x = 2130837747;
	}
	
	public static final class id
	{
		public static final int btn_arrow = 2131689654;
		
		public static final int btn_cancel = 2131689635;
		
		public static final int btn_cancel_clear = 2131689644;
		
		public static final int btn_circle = 2131689651;
		
		public static final int btn_done = 2131689641;
		
		public static final int btn_line = 2131689653;
		
		public static final int btn_next = 2131689646;
		
		public static final int btn_report_bug = 2131689636;
		
		public static final int btn_review_screenshot = 2131689634;
		
		public static final int btn_square = 2131689652;
		
		public static final int btn_text = 2131689655;
		
		public static final int btn_undo = 2131689645;
		
		public static final int canvas_view = 2131689649;
		
		public static final int edt_input = 2131689640;
		
		public static final int edt_step = 2131689643;
		
		public static final int edt_title = 2131689624;
		
		public static final int iv_fly = 2131689637;
		
		public static final int iv_screenshot = 2131689648;
		
		public static final int lay_container = 2131689647;
		
		public static final int lay_input_fullscreen = 2131689639;
		
		public static final int lay_steps = 2131689632;
		
		public static final int progress = 2131689650;
		
		public static final int scrollview = 2131689623;
		
		public static final int txt_add_new_steps = 2131689633;
		
		public static final int txt_description = 2131689630;
		
		public static final int txt_drop_down_assigned_user = 2131689628;
		
		public static final int txt_drop_down_project_section = 2131689629;
		
		public static final int txt_drop_down_reproducibility = 2131689627;
		
		public static final int txt_drop_down_severity = 2131689625;
		
		public static final int txt_drop_down_type = 2131689626;
		
		public static final int txt_expected_results = 2131689631;
		
		public static final int txt_lean_testing = 2131689638;
		
		public static final int txt_step_number = 2131689642;
	}
	
	public static final class integer
	{
		public static final int bug_form_anim_duration = 2131558405;
	}
	
	public static final class layout
	{
		public static final int bug_form_activity = 2130968606;
		
		public static final int bug_form_input_activity = 2130968607;
		
		public static final int bug_form_step = 2130968608;
		
		public static final int bug_reporter_activity = 2130968609;
	}
	
	public static final class string
	{
		/**
		 * Add new steps text in Summary layout
		 */
		public static final int lean_add_new_step = 2131296446;
		
		public static final int lean_app_name = 2131296447;
		
		public static final int lean_are_you_sure_you_want_to_cancel = 2131296448;
		
		public static final int lean_assigned_user = 2131296449;
		
		public static final int lean_bug_created_successfully = 2131296450;
		
		public static final int lean_bug_form_cancel_warning = 2131296451;
		
		public static final int lean_cancel = 2131296452;
		
		/**
		 * Text for cancel clear button text in bug form
		 */
		public static final int lean_clear = 2131296453;
		
		/**
		 * Text for Description in summary layout
		 */
		public static final int lean_description = 2131296454;
		
		/**
		 * Done button text in Bug form
		 */
		public static final int lean_done = 2131296455;
		
		/**
		 * Error text when no attachment in attachment layout
		 */
		public static final int lean_error_screenshot_missing = 2131296456;
		
		public static final int lean_error_while_submitting_the_bug = 2131296457;
		
		public static final int lean_error_while_uploading_attachment = 2131296458;
		
		/**
		 * Text for Expected results in summary layout
		 */
		public static final int lean_expected_results = 2131296459;
		
		public static final int lean_lean_testing = 2131296460;
		
		public static final int lean_loading = 2131296461;
		
		/**
		 * Next button text in steps layout
		 */
		public static final int lean_next = 2131296462;
		
		public static final int lean_no = 2131296463;
		
		public static final int lean_no_internet = 2131296464;
		
		public static final int lean_offline_access_at_least_once_online = 2131296436;
		
		public static final int lean_offline_access_while_online = 2131296437;
		
		public static final int lean_offline_all_bugs_reported = 2131296438;
		
		public static final int lean_offline_database_conflict = 2131296439;
		
		/**
		 * Text for report offline button in offline access
		 */
		public static final int lean_offline_report_offline = 2131296440;
		
		/**
		 * Submit offline text in offline access
		 */
		public static final int lean_offline_submit = 2131296441;
		
		public static final int lean_offline_sync_error = 2131296442;
		
		public static final int lean_ok = 2131296465;
		
		/**
		 * Text for permission denied info in Dialog
		 */
		public static final int lean_permission_denied_message = 2131296443;
		
		/**
		 * Default button text in Don't ask again permission Dialog
		 */
		public static final int lean_permission_enable = 2131296444;
		
		/**
		 * Storage permission text in Dialog
		 */
		public static final int lean_permission_storage = 2131296445;
		
		/**
		 * Powered by text in first launch
		 */
		public static final int lean_powered_by = 2131296466;
		
		public static final int lean_project_section = 2131296467;
		
		public static final int lean_reproducibility = 2131296469;
		
		/**
		 * Report bug button text in first Launch
		 */
		public static final int lean_report_bug = 2131296468;
		
		/**
		 * Review screenshot button text in drawing layout
		 */
		public static final int lean_review_screenshot = 2131296470;
		
		public static final int lean_severity = 2131296471;
		
		/**
		 * Steps text in steps layout
		 */
		public static final int lean_steps = 2131296472;
		
		/**
		 * Text for Title in Summary layout
		 */
		public static final int lean_title = 2131296473;
		
		public static final int lean_type = 2131296474;
		
		public static final int lean_unassigned = 2131296475;
		
		public static final int lean_undo = 2131296476;
		
		public static final int lean_yes = 2131296477;
	}
	
	public static final class style
	{
		/**
		 * Next, Done and Cancel buttons in bug form
		 */
		public static final int BugFormButton = 2131427549;
		
		public static final int BugFormDropDown = 2131427550;
		
		/**
		 * General style for all the edit texts in bug form steps
		 */
		public static final int BugFormEditText = 2131427551;
		
		/**
		 * General style for all the text views in bug form steps
		 */
		public static final int BugFormTextView = 2131427552;
		
		public static final int LeanButton = 2131427555;
		
		public static final int LeanNavigationButton = 2131427466;
		
		public static final int LeanRadioButton = 2131427556;
		
		public static final int LeanRadioButton_Shape = 2131427557;
		
		public static final int WellaTro = 2131427558;
		
		/**
		 * Theme for bug form view
		 */
		public static final int WellaTro_BugForm = 2131427559;
		
		/**
		 * Style for edit texts in input screen in bug form
		 */
		public static final int WellaTro_BugForm_Input = 2131427560;
		
		public static final int WellaTro_BugFormScrollView = 2131427561;
		
		/**
		 * Theme for Bug Reporter Activity
		 */
		public static final int WellaTro_BugReporter = 2131427562;
		
		public static final int SdkBaseTheme = 2131427472;
	}
}
