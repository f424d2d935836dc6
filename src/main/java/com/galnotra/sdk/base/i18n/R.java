package com.galnotra.sdk.base.i18n;

public final class R {
    private R() {
    }

    public static final class string {
        public static int liliht_park_sdk_scan = 0x7f0f0082;
        public static int lilith_park_sdk_email_not_receive  = 0x7f0f0085;
        public static int lilith_park_sdk_email_not_receive_step_0 = 0x7f0f0086;
        public static int lilith_park_sdk_email_not_receive_step_1 = 0x7f0f0087;
        public static int lilith_park_sdk_email_not_receive_step_2 = 0x7f0f0088;
        public static int lilith_park_sdk_email_not_receive_step_3 = 0x7f0f0089;
        public static int lilith_park_sdk_email_not_receive_step_4 = 0x7f0f008a;
        public static int lilith_park_sdk_scan_login_camera_guest = 0x7f0f008b;
        public static int lilith_park_sdk_scan_login_camera_guest_confirm = 0x7f0f008c;
        public static int lilith_park_sdk_scan_login_camera_perimission = 0x7f0f008d;
        public static int lilith_park_sdk_scan_login_camera_perimission_confirm = 0x7f0f008e;
        public static int lilith_park_sdk_scan_result_title = 0x7f0f008f;
        public static int lilith_park_sdk_uiless_bind_context = 0x7f0f0090;
        public static int lilith_park_sdk_uiless_email_login_has_register_context = 0x7f0f0093;
        public static int lilith_park_sdk_uiless_forbidden_register = 0x7f0f0094;
        public static int lilith_sdk_abroad_cancel_account = 0x7f0f0099;
        public static int lilith_sdk_abroad_err_acti_code_format = 0x7f0f009d;
        public static int lilith_sdk_abroad_err_acti_not_correct = 0x7f0f009e;
        public static int lilith_sdk_abroad_err_connection = 0x7f0f009f;
        public static int lilith_sdk_abroad_err_login_bound = 0x7f0f00a0;
        public static int lilith_sdk_abroad_err_network = 0x7f0f00a1;
        public static int lilith_sdk_abroad_login_register_forbid_for_ip = 0x7f0f00a2;
        public static int lilith_sdk_abroad_protocol_cancel = 0x7f0f00a3;
        public static int lilith_sdk_abroad_protocol_data_rights_content = 0x7f0f00a4;
        public static int lilith_sdk_abroad_protocol_data_rights_content1 = 0x7f0f00a5;
        public static int lilith_sdk_abroad_protocol_data_rights_content2 = 0x7f0f00a6;
        public static int lilith_sdk_abroad_protocol_data_rights_content3 = 0x7f0f00a7;
        public static int lilith_sdk_abroad_protocol_data_rights_content4 = 0x7f0f00a8;
        public static int lilith_sdk_abroad_protocol_data_rights_content5 = 0x7f0f00a9;
        public static int lilith_sdk_abroad_protocol_data_rights_content6 = 0x7f0f00aa;
        public static int lilith_sdk_abroad_protocol_data_rights_title = 0x7f0f00ab;
        public static int lilith_sdk_abroad_protocol_dma_statement = 0x7f0f00ac;
        public static int lilith_sdk_abroad_protocol_manage_rule = 0x7f0f00ad;
        public static int lilith_sdk_abroad_protocol_ok = 0x7f0f00ae;
        public static int lilith_sdk_abroad_protocol_policy  = 0x7f0f00af;
        public static int lilith_sdk_abroad_protocol_terms = 0x7f0f00b0;
        public static int lilith_sdk_abroad_protocol_tips = 0x7f0f00b1;
        public static int lilith_sdk_abroad_protocol_warning  = 0x7f0f00b2;
        public static int lilith_sdk_abroad_register_forbid_for_ip = 0x7f0f00b3;
        public static int lilith_sdk_abroad_register_or_login_forbid = 0x7f0f00b4;
        public static int lilith_sdk_abroad_server_lilith_login_valid_failed = 0x7f0f00b5;
        public static int lilith_sdk_abroad_server_user_forbidden = 0x7f0f00b6;
        public static int lilith_sdk_abroad_server_user_login_risk = 0x7f0f00b7;
        public static int lilith_sdk_abroad_server_user_register_risk = 0x7f0f00b8;

        public static int lilith_sdk_abroad_special_characters = 0x7f0f00b9;
        public static int lilith_sdk_abroad_special_characters_list = 0x7f0f00ba;
        public static int lilith_sdk_abuse_prevention_notice_age_limit = 0x7f0f00bb;
        public static int lilith_sdk_abuse_prevention_notice_children_notice = 0x7f0f00bc;
        public static int lilith_sdk_abuse_prevention_notice_children_notlogin_thistime = 0x7f0f00bd;
        public static int lilith_sdk_abuse_prevention_notice_children_timeout = 0x7f0f00be;
        public static int lilith_sdk_accept_and_continue = 0x7f0f00bf;
        public static int lilith_sdk_account_activate = 0x7f0f00c0;
        public static int lilith_sdk_account_activate_content = 0x7f0f00c1;
        public static int lilith_sdk_account_activate_fail = 0x7f0f00c2;
        public static int lilith_sdk_account_banned = 0x7f0f00c3;
        public static int lilith_sdk_account_delete = 0x7f0f00c4;
        public static int lilith_sdk_account_device_manager = 0x7f0f00c5;
        public static int lilith_sdk_account_no_permission = 0x7f0f00c6;
        public static int lilith_sdk_account_profile_account_bind = 0x7f0f00c7;
        public static int lilith_sdk_account_profile_contact_support = 0x7f0f00c8;
        public static int lilith_sdk_account_profile_copy_success = 0x7f0f00c9;
        public static int lilith_sdk_account_profile_not_verified = 0x7f0f00ca;
        public static int lilith_sdk_account_profile_recent_login = 0x7f0f00cb;
        public static int lilith_sdk_account_profile_verified = 0x7f0f00cc;
        public static int lilith_sdk_account_profile_visitor_account = 0x7f0f00cd;
        public static int lilith_sdk_account_token_invalid = 0x7f0f00ce;
        public static int lilith_sdk_account_user_center = 0x7f0f00cf;

        public static int lilith_sdk_agreement_pay = 0x7f0f00d7;
        public static int lilith_sdk_agreement_pay_err_alipay_not_installed = 0x7f0f00d8;
        public static int lilith_sdk_agreement_pay_err_already_signed = 0x7f0f00d9;
        public static int lilith_sdk_agreement_pay_err_get_sign_status_fail = 0x7f0f00da;
        public static int lilith_sdk_agreement_pay_err_not_exist = 0x7f0f00db;
        public static int lilith_sdk_agreement_pay_sign_fail = 0x7f0f00dc;
        public static int lilith_sdk_agreement_pay_sign_sucess = 0x7f0f00dd;
        public static int lilith_sdk_agreement_pay_unsign_fail = 0x7f0f00de;
        public static int lilith_sdk_agreement_pay_unsign_success = 0x7f0f00df;

        public static int lilith_sdk_auto_login_day_ago = 0x7f0f00e3;

        public static int lilith_sdk_auto_login_hour_ago = 0x7f0f00e6;
        public static int lilith_sdk_auto_login_just_now = 0x7f0f00e7;

        public static int lilith_sdk_auto_login_min_ago = 0x7f0f00e9;

        public static int lilith_sdk_bind_email = 0x7f0f00f0;
        public static int lilith_sdk_bind_phone_has_bound = 0x7f0f00f1;
        public static int lilith_sdk_bind_phone_one_key_bind = 0x7f0f00f2;
        public static int lilith_sdk_bind_phone_title = 0x7f0f00f3;

        public static int lilith_sdk_cancel_login = 0x7f0f00f4;

        public static int lilith_sdk_college_verification = 0x7f0f00f6;
        public static int lilith_sdk_college_verification_fail = 0x7f0f00f7;

        public static int lilith_sdk_current_account = 0x7f0f00f9;

        public static int lilith_sdk_disagree = 0x7f0f0102;
        public static int lilith_sdk_disagree_and_exit = 0x7f0f0103;
        public static int lilith_sdk_discord_not_install = 0x7f0f0104;

        public static int lilith_sdk_domestic_err_network = 0x7f0f0105;
        public static int lilith_sdk_domestic_err_third_party_auth = 0x7f0f0106;
        public static int lilith_sdk_domestic_err_third_party_login_not_installed = 0x7f0f0107;
        public static int lilith_sdk_domestic_err_third_party_pay = 0x7f0f0108;
        public static int lilith_sdk_domestic_err_third_party_pay_not_installed = 0x7f0f0109;
        public static int lilith_sdk_domestic_err_token_illegal = 0x7f0f010a;
        public static int lilith_sdk_domestic_err_unknown = 0x7f0f010b;
        public static int lilith_sdk_domestic_err_user_not_found = 0x7f0f010c;
        public static int lilith_sdk_domestic_err_user_registered = 0x7f0f010d;
        public static int lilith_sdk_domestic_faceid_identity_error = 0x7f0f010e;
        public static int lilith_sdk_domestic_identify_account_has_bind = 0x7f0f010f;
        public static int lilith_sdk_domestic_identify_already = 0x7f0f0110;
        public static int lilith_sdk_domestic_identify_check_unpass = 0x7f0f0111;
        public static int lilith_sdk_domestic_identify_id_hint_v2 = 0x7f0f0112;
        public static int lilith_sdk_domestic_identify_name_hint_v2 = 0x7f0f0113;
        public static int lilith_sdk_domestic_identify_succ = 0x7f0f0114;
        public static int lilith_sdk_domestic_identify_too_much = 0x7f0f0115;
        public static int lilith_sdk_domestic_identify_userid_too_much = 0x7f0f0116;
        public static int lilith_sdk_domestic_no_identity_info = 0x7f0f0117;
        public static int lilith_sdk_domestic_pay_ali = 0x7f0f0118;
        public static int lilith_sdk_domestic_pay_ali_scan = 0x7f0f0119;
        public static int lilith_sdk_domestic_pay_contract = 0x7f0f011a;
        public static int lilith_sdk_domestic_pay_huabei = 0x7f0f011b;
        public static int lilith_sdk_domestic_pay_more = 0x7f0f011c;
        public static int lilith_sdk_domestic_pay_pay = 0x7f0f011d;
        public static int lilith_sdk_domestic_pay_recommend = 0x7f0f011e;
        public static int lilith_sdk_domestic_pay_success = 0x7f0f011f;
        public static int lilith_sdk_domestic_pay_title = 0x7f0f0120;
        public static int lilith_sdk_domestic_pay_value = 0x7f0f0121;
        public static int lilith_sdk_domestic_pay_virtual = 0x7f0f0122;
        public static int lilith_sdk_domestic_pay_wechat_scan = 0x7f0f0123;
        public static int lilith_sdk_domestic_pay_wxchat = 0x7f0f0124;
        public static int lilith_sdk_domestic_protocol_content = 0x7f0f0125;
        public static int lilith_sdk_domestic_protocol_content_1 = 0x7f0f0126;
        public static int lilith_sdk_domestic_protocol_content_2 = 0x7f0f0127;
        public static int lilith_sdk_domestic_protocol_title = 0x7f0f0128;
        public static int lilith_sdk_domestic_qq_name = 0x7f0f0129;
        public static int lilith_sdk_domestic_update_ali_error_has_bound = 0x7f0f012a;
        public static int lilith_sdk_domestic_update_ali_error_no_platform_account = 0x7f0f012b;
        public static int lilith_sdk_domestic_wechat_login_name = 0x7f0f012c;
        public static int lilith_sdk_domestic_weibo_login_name = 0x7f0f012d;
        public static int lilith_sdk_duplicate_lilith_bind = 0x7f0f012e;

        public static int lilith_sdk_email_bindfail = 0x7f0f012f;
        public static int lilith_sdk_email_hasbind = 0x7f0f0130;
        public static int lilith_sdk_email_mailhasbind = 0x7f0f0131;

        public static int lilith_sdk_err_account_already_linked = 0x7f0f0133;
        public static int lilith_sdk_err_account_deleted = 0x7f0f0134;
        public static int lilith_sdk_err_connection = 0x7f0f0135;
        public static int lilith_sdk_err_empty_phone_number = 0x7f0f0136;
        public static int lilith_sdk_err_google_pay_not_valid = 0x7f0f0137;
        public static int lilith_sdk_err_google_payment_billingmanager_null = 0x7f0f0138;
        public static int lilith_sdk_err_google_payment_develop_error = 0x7f0f0139;
        public static int lilith_sdk_err_google_payment_error = 0x7f0f013a;
        public static int lilith_sdk_err_google_payment_item_not_owned = 0x7f0f013b;
        public static int lilith_sdk_err_google_payment_item_unavailable = 0x7f0f013c;
        public static int lilith_sdk_err_google_payment_not_safe = 0x7f0f013d;

        public static int lilith_sdk_err_google_payment_purchase_failed = 0x7f0f013e;
        public static int lilith_sdk_err_google_payment_purchase_list_null = 0x7f0f013f;
        public static int lilith_sdk_err_google_payment_purchase_null = 0x7f0f0140;
        public static int lilith_sdk_err_google_payment_purchase_sign_invalid = 0x7f0f0141;
        public static int lilith_sdk_err_google_payment_purchase_state_invalid = 0x7f0f0142;
        public static int lilith_sdk_err_google_payment_remote_call_failed = 0x7f0f0143;
        public static int lilith_sdk_err_google_payment_service_disconnect = 0x7f0f0144;
        public static int lilith_sdk_err_google_payment_service_unavailable = 0x7f0f0145;
        public static int lilith_sdk_err_google_payment_time_out = 0x7f0f0146;
        public static int lilith_sdk_err_google_payment_token_invalid = 0x7f0f0147;
        public static int lilith_sdk_err_google_payment_user_cancel = 0x7f0f0148;
        public static int lilith_sdk_err_invalid_phone_number = 0x7f0f0149;
        public static int lilith_sdk_err_send_code_error = 0x7f0f014a;
        public static int lilith_sdk_err_sms_limit = 0x7f0f014b;

        public static int lilith_sdk_exit_login_alert = 0x7f0f014c;

        public static int lilith_sdk_facebook_login_facebook_version_limit = 0x7f0f0150;
        public static int lilith_sdk_facebook_login_name = 0x7f0f0151;
        public static int lilith_sdk_facebook_login_require_update = 0x7f0f0152;

        public static int lilith_sdk_google_login_name = 0x7f0f0156;

        public static int lilith_sdk_google_play_games_login_name = 0x7f0f0158;

        public static int lilith_sdk_input_email_hint = 0x7f0f015c;
        public static int lilith_sdk_input_email_number_error = 0x7f0f015d;
        public static int lilith_sdk_input_phone_number_hint = 0x7f0f015e;
        public static int lilith_sdk_instagram_not_install = 0x7f0f015f;
        public static int lilith_sdk_internet_issues = 0x7f0f0160;

        public static int lilith_sdk_local_account_delete = 0x7f0f0161;
        public static int lilith_sdk_local_account_delete_confirm = 0x7f0f0162;
        public static int lilith_sdk_local_accounts = 0x7f0f0163;
        public static int lilith_sdk_login_again = 0x7f0f0164;
        public static int lilith_sdk_login_agreement_alert = 0x7f0f0165;
        public static int lilith_sdk_login_bind_account_activate_content = 0x7f0f0166;
        public static int lilith_sdk_login_bind_crypto_phone_tip = 0x7f0f0167;
        public static int lilith_sdk_login_bind_phone_tip = 0x7f0f0168;
        public static int lilith_sdk_login_bind_use_another_phone = 0x7f0f0169;
        public static int lilith_sdk_login_bind_use_phone = 0x7f0f016a;
        public static int lilith_sdk_login_by_code = 0x7f0f016b;
        public static int lilith_sdk_login_by_password = 0x7f0f016c;
        public static int lilith_sdk_login_fail = 0x7f0f016d;
        public static int lilith_sdk_login_google_not_valid = 0x7f0f016e;
        public static int lilith_sdk_network_connect_failed = 0x7f0f016f;

        public static int lilith_sdk_new_bind_account = 0x7f0f0171;
        public static int lilith_sdk_new_bind_account_content = 0x7f0f0172;
        public static int lilith_sdk_new_bind_account_dialog_content_has_bind_tips = 0x7f0f0173;
        public static int lilith_sdk_new_bind_account_dialog_content_tourist_skip_tips = 0x7f0f0174;
        public static int lilith_sdk_new_bind_account_dialog_content_tourist_tips = 0x7f0f0175;
        public static int lilith_sdk_new_change_pass = 0x7f0f0176;
        public static int lilith_sdk_new_email = 0x7f0f0177;
        public static int lilith_sdk_new_forget_pass = 0x7f0f0178;
        public static int lilith_sdk_new_input_account = 0x7f0f0179;
        public static int lilith_sdk_new_input_new_pass = 0x7f0f017a;
        public static int lilith_sdk_new_input_pass = 0x7f0f017b;
        public static int lilith_sdk_new_input_verification_code = 0x7f0f017c;
        public static int lilith_sdk_new_lilith_account_vip_no_lilith = 0x7f0f017d;
        public static int lilith_sdk_new_login = 0x7f0f017e;
        public static int lilith_sdk_new_login_account_content = 0x7f0f017f;
        public static int lilith_sdk_new_login_account_content_forbidden = 0x7f0f0180;
        public static int lilith_sdk_new_pass = 0x7f0f0182;
        public static int lilith_sdk_new_pass_change_success = 0x7f0f0183;
        public static int lilith_sdk_new_resend_verification_code = 0x7f0f0184;
        public static int lilith_sdk_new_scanlogin_dialog_content_tourist_skip_tips = 0x7f0f0185;
        public static int lilith_sdk_new_set_pass = 0x7f0f0186;
        public static int lilith_sdk_new_switch_account = 0x7f0f0187;
        public static int lilith_sdk_new_unbind = 0x7f0f0188;
        public static int lilith_sdk_new_verification_code_login = 0x7f0f0189;
        public static int lilith_sdk_new_verification_code_send = 0x7f0f018a;
        public static int lilith_sdk_old_password_error = 0x7f0f018b;
        public static int lilith_sdk_one_key_auth_failed = 0x7f0f018c;
        public static int lilith_sdk_operations_too_frequent = 0x7f0f018d;
        public static int lilith_sdk_password_format_error = 0x7f0f018e;
        public static int lilith_sdk_password_format_tips = 0x7f0f018f;

        public static int lilith_sdk_pgs_validate_fail = 0x7f0f0191;
        public static int lilith_sdk_phone_action_btn_submit = 0x7f0f0192;

        public static int lilith_sdk_protocol_childsafety = 0x7f0f0194;
        public static int lilith_sdk_protocol_privacy_outline = 0x7f0f0195;
        public static int lilith_sdk_protocol_third_share_info = 0x7f0f0198;

        public static int lilith_sdk_quit_game = 0x7f0f019a;

        public static int lilith_sdk_request_param_error = 0x7f0f019c;
        public static int lilith_sdk_resend = 0x7f0f019d;
        public static int lilith_sdk_retry = 0x7f0f019e;
        public static int lilith_sdk_scan_login_no_qrcode_detected = 0x7f0f019f;
        public static int lilith_sdk_select_account = 0x7f0f01a0;
        public static int lilith_sdk_send_captcha_fail = 0x7f0f01a1;

        public static int lilith_sdk_send_captcha_limit = 0x7f0f01a2;
        public static int lilith_sdk_server_account_status_invalid = 0x7f0f01a3;

        public static int lilith_sdk_server_captcha_limit = 0x7f0f01a5;
        public static int lilith_sdk_server_internal_error = 0x7f0f01a6;
        public static int lilith_sdk_server_internal_error_new = 0x7f0f01a7;
        public static int lilith_sdk_server_user_not_found = 0x7f0f01a8;
        public static int lilith_sdk_set_password_succ_tip = 0x7f0f01a9;

        public static int lilith_sdk_sp_uiless_domestic_bind_user_forbidden = 0x7f0f01ab;
        public static int lilith_sdk_sp_uiless_domestic_login_content = 0x7f0f01ac;
        public static int lilith_sdk_sp_uiless_domestic_login_content_forbidden = 0x7f0f01ad;
        public static int lilith_sdk_sp_uiless_pgs_unlink = 0x7f0f01ae;
        public static int lilith_sdk_sp_uiless_sdk_pgs_link = 0x7f0f01af;
        public static int lilith_sdk_sp_uiless_switch_or_link_switch_content = 0x7f0f01b0;
        public static int lilith_sdk_sp_uiless_swith_or_link_linked_label = 0x7f0f01b1;

        public static int lilith_sdk_third_login_fail = 0x7f0f01b3;
        public static int lilith_sdk_third_phone_verify_failed = 0x7f0f01b4;

        public static int lilith_sdk_twitter_login_name = 0x7f0f01b7;
        public static int lilith_sdk_twitter_not_install = 0x7f0f01b8;
        public static int lilith_sdk_uiless_web_pay_voucher_not_enough = 0x7f0f01b9;

        public static int lilith_sdk_verification_code = 0x7f0f01ba;
        public static int lilith_sdk_verify_code_fail = 0x7f0f01bb;
        public static int lilith_sdk_verify_fail = 0x7f0f01bc;
        public static int lilith_sdk_verify_failed = 0x7f0f01bd;


        public static int lilith_sdk_vietnam_once_limit = 0x7f0f01bf;
        public static int lilith_sdk_vietnam_one_day_limit = 0x7f0f01c0;

        private string() {
        }
    }
}
