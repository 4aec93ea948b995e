package com.oppo.oppomemoryclear;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int battery_view_whole_margintop=0x7f070005;
        public static final int battery_view_width_height=0x7f070004;
        public static final int circle_radius=0x7f070009;
        public static final int desktop_switch_margin=0x7f07000a;
        public static final int memory_percent_text_margintop=0x7f070002;
        public static final int memory_used_margintop=0x7f070003;
        public static final int oppo_list_round_item_margin=0x7f070000;
        public static final int oppo_multilist_padding=0x7f070001;
        public static final int pwrmgr_consumpt_item_height=0x7f070006;
        public static final int wave_view_height=0x7f070008;
        public static final int wave_view_width=0x7f070007;
    }
    public static final class color {
        public static final int axes_color=0x7f060001;
        public static final int bar_chart_background_color=0x7f060005;
        public static final int bar_color_dange=0x7f060004;
        public static final int bar_color_nice=0x7f060002;
        public static final int bar_color_normal=0x7f060003;
        public static final int bar_label_color=0x7f060000;
        public static final int memory_percent_text_color=0x7f060006;
    }
    public static final class drawable {
        public static final int app_clear_normal=0x7f020000;
        public static final int app_clear_normal1=0x7f020001;
        public static final int app_clear_pressed=0x7f020002;
        public static final int app_clear_pressed1=0x7f020003;
        public static final int battery_charge_icon=0x7f020004;
        public static final int battery_charger_01=0x7f020005;
        public static final int battery_charger_02=0x7f020006;
        public static final int battery_charger_03=0x7f020007;
        public static final int battery_charger_04=0x7f020008;
        public static final int battery_charger_05=0x7f020009;
        public static final int battery_charger_06=0x7f02000a;
        public static final int battery_charger_07=0x7f02000b;
        public static final int battery_charger_08=0x7f02000c;
        public static final int battery_charger_09=0x7f02000d;
        public static final int battery_charger_10=0x7f02000e;
        public static final int battery_charger_11=0x7f02000f;
        public static final int battery_charger_12=0x7f020010;
        public static final int battery_charger_13=0x7f020011;
        public static final int battery_charger_14=0x7f020012;
        public static final int battery_charger_15=0x7f020013;
        public static final int battery_charger_16=0x7f020014;
        public static final int battery_charger_17=0x7f020015;
        public static final int battery_charger_18=0x7f020016;
        public static final int battery_charger_19=0x7f020017;
        public static final int battery_charger_20=0x7f020018;
        public static final int battery_charger_21=0x7f020019;
        public static final int battery_charger_22=0x7f02001a;
        public static final int battery_charger_23=0x7f02001b;
        public static final int battery_charger_24=0x7f02001c;
        public static final int battery_charger_25=0x7f02001d;
        public static final int battery_charger_bg=0x7f02001e;
        public static final int battery_charger_center=0x7f02001f;
        public static final int battery_charger_empty=0x7f020020;
        public static final int battery_charger_light=0x7f020021;
        public static final int battery_level_anim=0x7f020022;
        public static final int battery_nocharger_icon=0x7f020023;
        public static final int battery_wave1=0x7f020024;
        public static final int battery_wave2=0x7f020025;
        public static final int ic_launcher=0x7f020026;
        public static final int ic_launcher_pwrmgr=0x7f020027;
        public static final int ic_power_system=0x7f020028;
        public static final int ic_settings_bluetooth=0x7f020029;
        public static final int ic_settings_brightness=0x7f02002a;
        public static final int ic_settings_cell_standby=0x7f02002b;
        public static final int ic_settings_display=0x7f02002c;
        public static final int ic_settings_feedback=0x7f02002d;
        public static final int ic_settings_gps=0x7f02002e;
        public static final int ic_settings_phone_idle=0x7f02002f;
        public static final int ic_settings_sync=0x7f020030;
        public static final int ic_settings_timeout=0x7f020031;
        public static final int ic_settings_voice_calls=0x7f020032;
        public static final int ic_settings_wifi=0x7f020033;
        public static final int ic_settings_wireless=0x7f020034;
        public static final int memory_left_00=0x7f020035;
        public static final int memory_left_01=0x7f020036;
        public static final int memory_left_02=0x7f020037;
        public static final int memory_left_03=0x7f020038;
        public static final int memory_left_04=0x7f020039;
        public static final int memory_left_05=0x7f02003a;
        public static final int memory_left_06=0x7f02003b;
        public static final int memory_left_07=0x7f02003c;
        public static final int memory_left_08=0x7f02003d;
        public static final int memory_left_09=0x7f02003e;
        public static final int memory_left_10=0x7f02003f;
        public static final int memory_left_11=0x7f020040;
        public static final int memory_left_12=0x7f020041;
        public static final int memory_left_13=0x7f020042;
        public static final int memory_left_14=0x7f020043;
        public static final int memory_left_15=0x7f020044;
        public static final int memory_left_16=0x7f020045;
        public static final int memory_left_17=0x7f020046;
        public static final int memory_left_18=0x7f020047;
        public static final int memory_left_19=0x7f020048;
        public static final int memory_left_20=0x7f020049;
        public static final int memory_left_21=0x7f02004a;
        public static final int memory_left_22=0x7f02004b;
        public static final int memory_left_23=0x7f02004c;
        public static final int memory_left_24=0x7f02004d;
        public static final int memory_left_25=0x7f02004e;
        public static final int memory_view_bg=0x7f02004f;
        public static final int memory_view_center=0x7f020050;
        public static final int power_details_progress_bg=0x7f020051;
        public static final int progressbar_bg_full=0x7f020052;
        public static final int progressbar_progress_full=0x7f020053;
    }
    public static final class id {
        public static final int center=0x7f0a0002;
        public static final int clear_interval_time=0x7f0a000a;
        public static final int icon=0x7f0a0001;
        public static final int memory_clear_show_set_layout = 0x7f0a0007;
        public static final int memory_clear_show_set_switch = 0x7f0a0009;
        public static final int memory_clear_show_title = 0x7f0a0008;
        public static final int memory_level_view = 0x7f0a0000;
        public static final int stub = 0x7f0a0006;
        public static final int title=0x7f0a0003;
        public static final int title_left_memory=0x7f0a0005;
        public static final int title_used_memory=0x7f0a0004;
    }
    public static final class layout {
        public static final int memory_view_context_layout=0x7f030000;
        public static final int memory_view_layout=0x7f030001;
        public static final int oppo_memory_clear_activity=0x7f030002;
        public static final int oppo_preference_activity_layout=0x7f030003;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int app_name_main=0x7f080008;
        public static final int clear=0x7f080004;
        public static final int clear_interval=0x7f080002;
        public static final int clear_memory_remind=0x7f080003;
        public static final int clear_memory_remind_details=0x7f080006;
        public static final int clear_remind_message=0x7f080005;
        public static final int memory_can_use=0x7f08000b;
        public static final int memory_clear_show=0x7f080007;
        public static final int memory_saving_setting=0x7f080001;
        public static final int memory_used=0x7f08000a;
        public static final int white_menu=0x7f080009;
    }
    public static final class array {
        public static final int clear_interval_entries=0x7f050000;
        public static final int clear_interval_value=0x7f050001;
    }

    public static final class xml {
        public static final int clear_management=0x7f040000;
    }

    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int AppTheme=0x7f090001;
    }
}
