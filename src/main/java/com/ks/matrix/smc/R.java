package com.ks.matrix.smc;

public final class R {

    public static final class anim {
        public static int loading_anim = 2130772001;

        private anim() {
        }
    }

    public static final class array {
        public static int matrix_mode = 2130903040;

        private array() {
        }
    }

    public static final class color {
        public static int black = 2131099681;
        public static int blue = 2131099682;
        public static int default_ = 2131099695;
        public static int main = 2131100079;
        public static int main_2 = 2131100080;
        public static int main_3 = 2131100081;
        public static int main_4 = 2131100082;
        public static int purple_200 = 2131100278;
        public static int purple_500 = 2131100279;
        public static int purple_700 = 2131100280;
        public static int selected = 2131100287;
        public static int teal_200 = 2131100294;
        public static int teal_700 = 2131100295;
        public static int transparent_color = 2131100298;
        public static int white = 2131100299;

        private color() {
        }
    }

    public static final class dimen {
        public static int control_bottom_spacing = 2131165277;
        public static int control_height = 2131165278;
        public static int control_margin_end = 2131165279;
        public static int control_margin_lr = 2131165280;
        public static int control_margin_top = 2131165281;
        public static int control_radius = 2131165282;
        public static int control_width = 2131165283;
        public static int control_width_2 = 2131165284;
        public static int desc_text_margin_top = 2131165286;
        public static int desc_text_size = 2131165287;
        public static int dividing_line_height = 2131165338;
        public static int dividing_line_width = 2131165339;
        public static int edit_padding_left = 2131165340;
        public static int gridView_horizontal_spacing = 2131165344;
        public static int gridView_padding = 2131165345;
        public static int gridView_vertical_spacing = 2131165346;
        public static int login_title_margin_bottom = 2131165357;
        public static int login_window_button_margin_top = 2131165358;
        public static int login_window_height = 2131165359;
        public static int login_window_padding_lr = 2131165360;
        public static int login_window_width = 2131165361;
        public static int mini_spacing = 2131165693;
        public static int mini_title_padding_bottom = 2131165694;
        public static int mini_title_padding_top = 2131165695;
        public static int tab_margin = 2131165906;
        public static int tab_margin_right = 2131165907;
        public static int text = 2131165908;
        public static int text_size = 2131165909;
        public static int text_size1 = 2131165910;
        public static int text_size2 = 2131165911;
        public static int text_size3 = 2131165912;
        public static int title_text_size = 2131165913;
        public static int window_close_marginEnd = 2131165922;
        public static int window_close_marginTop = 2131165923;
        public static int window_confirm_marginBottom = 2131165924;
        public static int window_content_marginBottom = 2131165925;
        public static int window_content_marginTop = 2131165926;
        public static int window_content_margin_start_end = 2131165927;
        public static int window_content_padding = 2131165928;
        public static int window_edit_marginBottom = 2131165929;
        public static int window_fn_menu_content_marginEnd = 2131165930;
        public static int window_fn_menu_marginBottom = 2131165931;
        public static int window_input_marginEnd = 2131165932;
        public static int window_input_width = 2131165933;
        public static int window_menu_margin = 2131165934;
        public static int window_padding = 2131165935;
        public static int window_title_marginStart = 2131165936;
        public static int window_title_marginTop = 2131165937;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int button = 2131230850;
        public static int button_channel = 2131230851;
        public static int button_login = 2131230852;
        public static int button_select_take = 2131230853;
        public static int color_select = 2131230854;
        public static int edittext_login = 2131230860;
        public static int ic_launcher_background = 2131230865;
        public static int ic_launcher_foreground = 2131230866;
        public static int shape_bg_gradient = 2131230946;
        public static int shape_bg_gradient_2 = 2131230947;
        public static int shape_bg_gradient_3 = 2131230948;
        public static int tab_1_ico = 2131230949;
        public static int tab_2_ico = 2131230950;
        public static int tab_3_ico = 2131230951;
        public static int tab_4_ico = 2131230952;
        public static int tab_select = 2131230953;

        private drawable() {
        }
    }

    public static final class id {
        public static int button = 2131296344;
        public static int call_scene = 2131296346;
        public static int cancel = 2131296347;
        public static int cancel_selectAll = 2131296349;
        public static int close = 2131296365;
        public static int confirm_cancel = 2131296369;
        public static int confirm_sure = 2131296370;
        public static int confirm_title = 2131296371;
        public static int dataSync = 2131296383;
        public static int dialog_view = 2131296396;
        public static int displayLocalIp = 2131296403;
        public static int display_inputCh = 2131296404;
        public static int display_outputCh = 2131296405;
        public static int inCh_list = 2131296460;
        public static int inputCh_name = 2131296463;
        public static int loading_img = 2131296479;
        public static int loading_text = 2131296480;
        public static int login = 2131296481;
        public static int main_menu = 2131296483;
        public static int matrix_gateway = 2131296508;
        public static int matrix_ip = 2131296509;
        public static int matrix_mask = 2131296510;
        public static int matrix_mode = 2131296511;
        public static int matrix_port = 2131296512;
        public static int outCh_list = 2131296563;
        public static int receive = 2131296585;
        public static int rename_text = 2131296587;
        public static int save_scene = 2131296597;
        public static int scan_device = 2131296600;
        public static int scene_inChAndOutCh = 2131296601;
        public static int scene_list = 2131296602;
        public static int selectAll = 2131296633;
        public static int send = 2131296637;
        public static int set_networkConfig = 2131296638;
        public static int sure = 2131296671;
        public static int tab_1 = 2131296673;
        public static int tab_2 = 2131296674;
        public static int tab_3 = 2131296675;
        public static int tab_4 = 2131296676;
        public static int tab_about = 2131296677;
        public static int tab_networkSet = 2131296678;
        public static int tab_sceneManage = 2131296679;
        public static int tab_signalSwitch = 2131296680;
        public static int take = 2131296694;
        public static int title = 2131296712;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_login = 2131492892;
        public static int activity_main = 2131492893;
        public static int button = 2131492894;
        public static int button_channel = 2131492895;
        public static int confirm = 2131492896;
        public static int customize_spinner_item = 2131492898;
        public static int data_sync_window = 2131492899;
        public static int input_and_output = 2131492915;
        public static int rename = 2131492973;
        public static int window_confirm = 2131492978;
        public static int window_loading = 2131492979;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int about_us = 2131623936;
        public static int about_us_2 = 2131623937;
        public static int all_choose = 2131623938;
        public static int all_choose_active = 2131623939;
        public static int all_choose_active_2 = 2131623940;
        public static int bg = 2131623941;
        public static int bottom = 2131623942;
        public static int close = 2131623943;
        public static int ic_launcher = 2131623944;
        public static int ic_launcher_round = 2131623945;
        public static int input_edit = 2131623946;
        public static int label_list = 2131623947;
        public static int load = 2131623948;
        public static int login_bg = 2131623949;
        public static int logo = 2131623950;
        public static int logo_2 = 2131623951;
        public static int main_bg = 2131623952;
        public static int network_set = 2131623953;
        public static int network_set_2 = 2131623954;
        public static int return1 = 2131623955;
        public static int return_active = 2131623956;
        public static int scene = 2131623957;
        public static int scene_2 = 2131623958;
        public static int scene_btn_active = 2131623959;
        public static int signal = 2131623960;
        public static int signal_2 = 2131623961;
        public static int single_btn = 2131623962;
        public static int single_btn_active = 2131623963;
        public static int single_btn_active_2 = 2131623964;
        public static int switch_func = 2131623965;
        public static int switch_table = 2131623966;
        public static int system_set = 2131623967;
        public static int system_set_2 = 2131623968;

        private mipmap() {
        }
    }

    public static final class string {
        public static int address_key = 2131755035;
        public static int address_value = 2131755036;
        public static int app_name = 2131755038;
        public static int call = 2131755046;
        public static int cancel = 2131755047;
        public static int configUpdate = 2131755052;
        public static int connecting = 2131755053;
        public static int connectionFailure = 2131755054;
        public static int contactNumber_key = 2131755055;
        public static int contactNumber_value = 2131755056;
        public static int dataSync = 2131755057;
        public static int dataUploadSuccess = 2131755058;
        public static int determine = 2131755059;
        public static int disconnectPrompt = 2131755060;
        public static int executing = 2131755063;
        public static int executionFailed = 2131755064;
        public static int executionSucceed = 2131755065;
        public static int exit = 2131755066;
        public static int gateway = 2131755070;
        public static int getClientIp = 2131755071;
        public static int input = 2131755074;
        public static int ip = 2131755075;
        public static int localDataTransmission = 2131755077;
        public static int login_button = 2131755078;
        public static int mask = 2131755090;
        public static int name = 2131755175;
        public static int noAvailableDeviceFound = 2131755176;
        public static int noOnlineClient = 2131755177;
        public static int output = 2131755178;
        public static int port = 2131755184;
        public static int receive = 2131755185;
        public static int receiveServiceOpenPrompt = 2131755186;
        public static int reconnectPrompt = 2131755187;
        public static int rename = 2131755188;
        public static int save = 2131755189;
        public static int scanDevice = 2131755190;
        public static int sceneCall = 2131755191;
        public static int sceneSave = 2131755192;
        public static int scene_list = 2131755193;
        public static int select_all = 2131755198;
        public static int send = 2131755199;
        public static int sendFailure = 2131755200;
        public static int set = 2131755201;
        public static int softwareName_key = 2131755204;
        public static int softwareName_value = 2131755205;
        public static int sure = 2131755207;
        public static int tab_1 = 2131755208;
        public static int tab_2 = 2131755209;
        public static int tab_3 = 2131755210;
        public static int tab_4 = 2131755211;
        public static int take = 2131755212;
        public static int title = 2131755213;
        public static int un_selectAll = 2131755214;
        public static int updateFailure = 2131755215;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Smc = 2131821154;
        public static int Theme_Smc_NoActionBar = 2131821155;
        public static int dialog = 2131821639;
        public static int load = 2131821640;
        public static int progress_dialog = 2131821641;
        public static int window = 2131821642;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131951616;
        public static int data_extraction_rules = 2131951617;

        private xml() {
        }
    }

    private R() {
    }
}
