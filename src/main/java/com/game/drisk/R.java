package com.game.drisk;

public final class R {
    public static final class array {
        public static final int ai_speed_labels=0x7f060005;
        public static final int ai_speed_values=0x7f060006;
        public static final int card_style_labels=0x7f060003;
        public static final int card_style_values=0x7f060004;
        public static final int map_files=0x7f060008;
        public static final int map_names=0x7f060007;
        public static final int stage_names=0x7f060000;
        public static final int start_deployment_labels=0x7f060001;
        public static final int start_deployment_values=0x7f060002;
    }
    public static final class attr {
    }
    public static final class drawable {
        public static final int bg1=0x7f020000;
        public static final int bg2=0x7f020001;
        public static final int card_type1=0x7f020002;
        public static final int card_type2=0x7f020003;
        public static final int card_type3=0x7f020004;
        public static final int cards=0x7f020005;
        public static final int go_button=0x7f020006;
        public static final int help_button=0x7f020007;
        public static final int icon=0x7f020008;
        public static final int lines=0x7f020009;
        public static final int load_button=0x7f02000a;
        public static final int load_sdcard=0x7f02000b;
        public static final int main_sdcard=0x7f02000c;
        public static final int main_sdcard_on=0x7f02000d;
        public static final int menu_gobutton=0x7f02000e;
        public static final int menu_gobutton_off=0x7f02000f;
        public static final int menu_gobutton_on=0x7f020010;
        public static final int menu_help=0x7f020011;
        public static final int menu_help_on=0x7f020012;
        public static final int menu_pai=0x7f020013;
        public static final int menu_pselect=0x7f020014;
        public static final int menu_ptroop=0x7f020015;
        public static final int menu_sd_card=0x7f020016;
        public static final int menu_settings=0x7f020017;
        public static final int menu_settings_on=0x7f020018;
        public static final int menu_title=0x7f020019;
        public static final int sd_card=0x7f02001a;
        public static final int settings_button=0x7f02001b;
        public static final int troop=0x7f02001c;
    }
    public static final class id {
        public static final int goButton=0x7f080001;
        public static final int help=0x7f08000f;
        public static final int helpButton=0x7f080003;
        public static final int loadButton=0x7f080002;
        public static final int load_game=0x7f080012;
        public static final int main_menu=0x7f08000e;
        public static final int map_select=0x7f08000d;
        public static final int playerSelect=0x7f080000;
        public static final int player_list=0x7f080008;
        public static final int save_button=0x7f08000b;
        public static final int save_date=0x7f080006;
        public static final int save_game=0x7f080011;
        public static final int save_input=0x7f08000a;
        public static final int save_list=0x7f08000c;
        public static final int save_map=0x7f080007;
        public static final int save_name=0x7f080005;
        public static final int save_select=0x7f080009;
        public static final int settings=0x7f080010;
        public static final int settingsButton=0x7f080004;
    }
    public static final class layout {
        public static final int checking_license=0x7f030000;
        public static final int help=0x7f030001;
        public static final int license_denied=0x7f030002;
        public static final int menu=0x7f030003;
        public static final int save_item=0x7f030004;
        public static final int save_select=0x7f030005;
        public static final int settings=0x7f030006;
    }
    public static final class menu {
        public static final int game_menu=0x7f070000;
    }
    public static final class string {
        public static final int ai_settings=0x7f050010;
        public static final int ai_skynet=0x7f050019;
        public static final int ai_skynet_explain=0x7f05001a;
        public static final int ai_speed=0x7f050018;
        public static final int app_name=0x7f050006;
        public static final int cannot_cards=0x7f05001f;
        public static final int card_style=0x7f050017;
        public static final int confirm_delete=0x7f050028;
        public static final int confirm_overwrite=0x7f050027;
        public static final int confirm_quit=0x7f050026;
        public static final int date_format=0x7f05000e;
        public static final int deployment_method=0x7f050013;
        public static final int dialog_no=0x7f05002d;
        public static final int dialog_ok=0x7f05002c;
        public static final int dialog_yes=0x7f05002b;
        public static final int error_map=0x7f05002a;
        public static final int error_storage=0x7f050029;
        public static final int game_settings=0x7f05000f;
        public static final int help=0x7f05000d;
        public static final int help_content_cards=0x7f050004;
        public static final int help_content_gameplay=0x7f050003;
        public static final int help_content_ui=0x7f050005;
        public static final int help_title_cards=0x7f050001;
        public static final int help_title_gameplay=0x7f050000;
        public static final int help_title_ui=0x7f050002;
        public static final int license_checking=0x7f050007;
        public static final int license_denied=0x7f050008;
        public static final int load_game=0x7f05000c;
        public static final int main_menu=0x7f050009;
        public static final int map=0x7f050012;
        public static final int no_cards=0x7f050020;
        public static final int no_redeemable_cards=0x7f050021;
        public static final int player_controls=0x7f050025;
        public static final int player_defeated=0x7f050024;
        public static final int player_wins=0x7f050023;
        public static final int quick_attack=0x7f05001d;
        public static final int quick_attack_explain=0x7f05001e;
        public static final int quick_settings=0x7f050011;
        public static final int quick_setup=0x7f05001b;
        public static final int quick_setup_explain=0x7f05001c;
        public static final int random_start=0x7f050014;
        public static final int redeem_cards=0x7f050022;
        public static final int save_game=0x7f05000b;
        public static final int settings=0x7f05000a;
        public static final int supply_explain=0x7f050016;
        public static final int supply_lines=0x7f050015;
    }
    public static final class xml {
        public static final int america=0x7f040000;
        public static final int asia=0x7f040001;
        public static final int earth=0x7f040002;
        public static final int europe=0x7f040003;
        public static final int exparia=0x7f040004;
        public static final int simeon=0x7f040005;
    }
}
