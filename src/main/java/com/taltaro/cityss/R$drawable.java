package com.taltaro.cityss;

/**
 * Each constant is a drawable resource ID that must match the resource table packaged with the
 * app. Editing a value by hand breaks the link to the image it names, and the lookup fails at run
 * time or returns a different drawable. These are compile-time constants, so other classes inline
 * the numbers. After any change, every class that reads them must be recompiled, or it keeps the
 * old ID.
 */
public final class R$drawable {
  /**
   * IDs follow the Android layout 0xPPTTEEEE. Here 0x7f070006 splits into package 0x7f, type 0x07
   * (shared by every drawable in this class) and entry 0x0006. Only the low 16 bits differ between
   * the constants below.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = 0x7f070006;
  
  public static final int abc_action_bar_item_background_material = 0x7f070007;
  
  public static final int abc_btn_borderless_material = 0x7f070008;
  
  public static final int abc_btn_check_material = 0x7f070009;
  
  public static final int abc_btn_check_material_anim = 0x7f07000a;
  
  public static final int abc_btn_check_to_on_mtrl_000 = 0x7f07000b;
  
  public static final int abc_btn_check_to_on_mtrl_015 = 0x7f07000c;
  
  public static final int abc_btn_colored_material = 0x7f07000d;
  
  public static final int abc_btn_default_mtrl_shape = 0x7f07000e;
  
  public static final int abc_btn_radio_material = 0x7f07000f;
  
  public static final int abc_btn_radio_material_anim = 0x7f070010;
  
  public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f070011;
  
  public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f070012;
  
  public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f070013;
  
  public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f070014;
  
  public static final int abc_cab_background_internal_bg = 0x7f070015;
  
  public static final int abc_cab_background_top_material = 0x7f070016;
  
  public static final int abc_cab_background_top_mtrl_alpha = 0x7f070017;
  
  public static final int abc_control_background_material = 0x7f070018;
  
  public static final int abc_dialog_material_background = 0x7f070019;
  
  public static final int abc_edit_text_material = 0x7f07001a;
  
  public static final int abc_ic_ab_back_material = 0x7f07001b;
  
  public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f07001c;
  
  public static final int abc_ic_clear_material = 0x7f07001d;
  
  public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f07001e;
  
  public static final int abc_ic_go_search_api_material = 0x7f07001f;
  
  public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f070020;
  
  public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f070021;
  
  public static final int abc_ic_menu_overflow_material = 0x7f070022;
  
  public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f070023;
  
  public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f070024;
  
  public static final int abc_ic_menu_share_mtrl_alpha = 0x7f070025;
  
  public static final int abc_ic_search_api_material = 0x7f070026;
  
  public static final int abc_ic_voice_search_api_material = 0x7f070027;
  
  public static final int abc_item_background_holo_dark = 0x7f070028;
  
  public static final int abc_item_background_holo_light = 0x7f070029;
  
  public static final int abc_list_divider_material = 0x7f07002a;
  
  public static final int abc_list_divider_mtrl_alpha = 0x7f07002b;
  
  public static final int abc_list_focused_holo = 0x7f07002c;
  
  public static final int abc_list_longpressed_holo = 0x7f07002d;
  
  public static final int abc_list_pressed_holo_dark = 0x7f07002e;
  
  public static final int abc_list_pressed_holo_light = 0x7f07002f;
  
  public static final int abc_list_selector_background_transition_holo_dark = 0x7f070030;
  
  public static final int abc_list_selector_background_transition_holo_light = 0x7f070031;
  
  public static final int abc_list_selector_disabled_holo_dark = 0x7f070032;
  
  public static final int abc_list_selector_disabled_holo_light = 0x7f070033;
  
  public static final int abc_list_selector_holo_dark = 0x7f070034;
  
  public static final int abc_list_selector_holo_light = 0x7f070035;
  
  /**
   * Entries are numbered in the sort order of their names, so each new name shifts the IDs of
   * every name after it. Never store these numbers outside the app, for example in preferences or
   * on a server, because a later resource set can renumber them.
   */
  public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f070036;
  
  public static final int abc_popup_background_mtrl_mult = 0x7f070037;
  
  public static final int abc_ratingbar_indicator_material = 0x7f070038;
  
  public static final int abc_ratingbar_material = 0x7f070039;
  
  public static final int abc_ratingbar_small_material = 0x7f07003a;
  
  public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f07003b;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f07003c;
  
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f07003d;
  
  public static final int abc_scrubber_primary_mtrl_alpha = 0x7f07003e;
  
  public static final int abc_scrubber_track_mtrl_alpha = 0x7f07003f;
  
  public static final int abc_seekbar_thumb_material = 0x7f070040;
  
  public static final int abc_seekbar_tick_mark_material = 0x7f070041;
  
  public static final int abc_seekbar_track_material = 0x7f070042;
  
  public static final int abc_spinner_mtrl_am_alpha = 0x7f070043;
  
  public static final int abc_spinner_textfield_background_material = 0x7f070044;
  
  public static final int abc_star_black_48dp = 0x7f070045;
  
  public static final int abc_star_half_black_48dp = 0x7f070046;
  
  public static final int abc_switch_thumb_material = 0x7f070047;
  
  public static final int abc_switch_track_mtrl_alpha = 0x7f070048;
  
  public static final int abc_tab_indicator_material = 0x7f070049;
  
  public static final int abc_tab_indicator_mtrl_alpha = 0x7f07004a;
  
  public static final int abc_text_cursor_material = 0x7f07004b;
  
  public static final int abc_text_select_handle_left_mtrl = 0x7f07004c;
  
  public static final int abc_text_select_handle_middle_mtrl = 0x7f07004d;
  
  public static final int abc_text_select_handle_right_mtrl = 0x7f07004e;
  
  public static final int abc_textfield_activated_mtrl_alpha = 0x7f07004f;
  
  public static final int abc_textfield_default_mtrl_alpha = 0x7f070050;
  
  public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f070051;
  
  public static final int abc_textfield_search_default_mtrl_alpha = 0x7f070052;
  
  public static final int abc_textfield_search_material = 0x7f070053;
  
  public static final int abc_vector_test = 0x7f070054;
  
  public static final int alert = 0x7f070055;
  
  public static final int amu_bubble_mask = 0x7f070056;
  
  public static final int amu_bubble_shadow = 0x7f070057;
  
  public static final int avd_hide_password = 0x7f070058;
  
  public static final int avd_show_password = 0x7f070059;
  
  public static final int ayuda010 = 0x7f07005a;
  
  public static final int ayuda020 = 0x7f07005b;
  
  public static final int ayuda030 = 0x7f07005c;
  
  public static final int ayuda040 = 0x7f07005d;
  
  public static final int ayuda050 = 0x7f07005e;
  
  public static final int back_button = 0x7f07005f;
  
  public static final int base_login = 0x7f070060;
  
  public static final int base_menu_conferencia = 0x7f070061;
  
  public static final int ben = 0x7f070062;
  
  public static final int bg_drawer_item_checked = 0x7f070063;
  
  public static final int bg_drawer_item_uncheck = 0x7f070064;
  
  public static final int btn_checkbox_checked_mtrl = 0x7f070065;
  
  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 0x7f070066;
  
  public static final int btn_checkbox_unchecked_mtrl = 0x7f070067;
  
  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 0x7f070068;
  
  public static final int btn_radio_off_mtrl = 0x7f070069;
  
  public static final int btn_radio_off_to_on_mtrl_animation = 0x7f07006a;
  
  public static final int btn_radio_on_mtrl = 0x7f07006b;
  
  public static final int btn_radio_on_to_off_mtrl_animation = 0x7f07006c;
  
  public static final int bus_transito = 0x7f07006d;
  
  public static final int cad = 0x7f07006e;
  
  public static final int cba = 0x7f07006f;
  
  public static final int check = 0x7f070070;
  
  public static final int circfrance = 0x7f070071;
  
  public static final int circgermany = 0x7f070072;
  
  public static final int circitaly = 0x7f070073;
  
  public static final int circspain = 0x7f070074;
  
  public static final int circuk = 0x7f070075;
  
  public static final int circus = 0x7f070076;
  
  public static final int cityss320 = 0x7f070077;
  
  public static final int close = 0x7f070078;
  
  public static final int common_full_open_on_phone = 0x7f070079;
  
  public static final int common_google_signin_btn_icon_dark = 0x7f07007a;
  
  public static final int common_google_signin_btn_icon_dark_focused = 0x7f07007b;
  
  public static final int common_google_signin_btn_icon_dark_normal = 0x7f07007c;
  
  public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f07007d;
  
  public static final int common_google_signin_btn_icon_disabled = 0x7f07007e;
  
  public static final int common_google_signin_btn_icon_light = 0x7f07007f;
  
  public static final int common_google_signin_btn_icon_light_focused = 0x7f070080;
  
  public static final int common_google_signin_btn_icon_light_normal = 0x7f070081;
  
  public static final int common_google_signin_btn_icon_light_normal_background = 0x7f070082;
  
  public static final int common_google_signin_btn_text_dark = 0x7f070083;
  
  public static final int common_google_signin_btn_text_dark_focused = 0x7f070084;
  
  public static final int common_google_signin_btn_text_dark_normal = 0x7f070085;
  
  public static final int common_google_signin_btn_text_dark_normal_background = 0x7f070086;
  
  public static final int common_google_signin_btn_text_disabled = 0x7f070087;
  
  public static final int common_google_signin_btn_text_light = 0x7f070088;
  
  public static final int common_google_signin_btn_text_light_focused = 0x7f070089;
  
  public static final int common_google_signin_btn_text_light_normal = 0x7f07008a;
  
  public static final int common_google_signin_btn_text_light_normal_background = 0x7f07008b;
  
  public static final int conferencia_default = 0x7f07008c;
  
  public static final int copy_design_bottom_navigation_item_background = 0x7f07008d;
  
  public static final int customborder_circle_button = 0x7f07008e;
  
  public static final int customborder_circle_button_red = 0x7f07008f;
  
  public static final int customborder_circle_button_white = 0x7f070090;
  
  public static final int customborder_circle_red = 0x7f070091;
  
  public static final int customborder_circle_white = 0x7f070092;
  
  public static final int customborder_circle_white_snackbar_experiencia = 0x7f070093;
  
  public static final int customborder_white = 0x7f070094;
  
  public static final int customborderspinner = 0x7f070095;
  
  public static final int desic80 = 0x7f070096;
  
  public static final int design_bottom_navigation_item_background = 0x7f070097;
  
  public static final int design_fab_background = 0x7f070098;
  
  public static final int design_ic_visibility = 0x7f070099;
  
  public static final int design_ic_visibility_off = 0x7f07009a;
  
  public static final int design_password_eye = 0x7f07009b;
  
  public static final int design_snackbar_background = 0x7f07009c;
  
  public static final int dialog_bg = 0x7f07009d;
  
  public static final int divider = 0x7f07009e;
  
  public static final int divider_recyclerview = 0x7f07009f;
  
  public static final int down_button = 0x7f0700a0;
  
  public static final int emblema = 0x7f0700a1;
  
  public static final int flecha_a_1 = 0x7f0700a2;
  
  public static final int flecha_a_2 = 0x7f0700a3;
  
  public static final int flecha_a_4 = 0x7f0700a4;
  
  public static final int flecha_a_5 = 0x7f0700a5;
  
  public static final int flecha_a_6 = 0x7f0700a6;
  
  public static final int flecha_a_8 = 0x7f0700a7;
  
  public static final int flecha_o_1 = 0x7f0700a8;
  
  public static final int flecha_o_2 = 0x7f0700a9;
  
  public static final int flecha_o_4 = 0x7f0700aa;
  
  public static final int flecha_o_5 = 0x7f0700ab;
  
  public static final int flecha_o_6 = 0x7f0700ac;
  
  public static final int flecha_o_8 = 0x7f0700ad;
  
  public static final int flecha_p_1 = 0x7f0700ae;
  
  public static final int flecha_p_2 = 0x7f0700af;
  
  public static final int flecha_p_4 = 0x7f0700b0;
  
  public static final int flecha_p_5 = 0x7f0700b1;
  
  public static final int flecha_p_6 = 0x7f0700b2;
  
  public static final int flecha_p_8 = 0x7f0700b3;
  
  public static final int flecha_r_1 = 0x7f0700b4;
  
  public static final int flecha_r_2 = 0x7f0700b5;
  
  public static final int flecha_r_4 = 0x7f0700b6;
  
  public static final int flecha_r_5 = 0x7f0700b7;
  
  public static final int flecha_r_6 = 0x7f0700b8;
  
  public static final int flecha_r_8 = 0x7f0700b9;
  
  public static final int flecha_tr_1 = 0x7f0700ba;
  
  public static final int flecha_tr_2 = 0x7f0700bb;
  
  public static final int flecha_tr_4 = 0x7f0700bc;
  
  public static final int flecha_tr_5 = 0x7f0700bd;
  
  public static final int flecha_tr_6 = 0x7f0700be;
  
  public static final int flecha_tr_8 = 0x7f0700bf;
  
  public static final int flecha_v_1 = 0x7f0700c0;
  
  public static final int flecha_v_2 = 0x7f0700c1;
  
  public static final int flecha_v_4 = 0x7f0700c2;
  
  public static final int flecha_v_5 = 0x7f0700c3;
  
  public static final int flecha_v_6 = 0x7f0700c4;
  
  public static final int flecha_v_8 = 0x7f0700c5;
  
  public static final int flecha_y_1 = 0x7f0700c6;
  
  public static final int flecha_y_2 = 0x7f0700c7;
  
  public static final int flecha_y_4 = 0x7f0700c8;
  
  public static final int flecha_y_5 = 0x7f0700c9;
  
  public static final int flecha_y_6 = 0x7f0700ca;
  
  public static final int flecha_y_8 = 0x7f0700cb;
  
  public static final int googleg_disabled_color_18 = 0x7f0700cc;
  
  public static final int googleg_standard_color_18 = 0x7f0700cd;
  
  public static final int i_proxbus = 0x7f0700ce;
  
  public static final int ic_arrow_down_24dp = 0x7f0700cf;
  
  public static final int ic_bus = 0x7f0700d0;
  
  public static final int ic_bus_red = 0x7f0700d1;
  
  public static final int ic_clock_black_24dp = 0x7f0700d2;
  
  public static final int ic_directions_black_48dp = 0x7f0700d3;
  
  public static final int ic_email = 0x7f0700d4;
  
  public static final int ic_karaoke = 0x7f0700d5;
  
  public static final int ic_keyboard_black_24dp = 0x7f0700d6;
  
  public static final int ic_localizacion = 0x7f0700d7;
  
  public static final int ic_localizacion_medium = 0x7f0700d8;
  
  public static final int ic_localizacion_small = 0x7f0700d9;
  
  public static final int ic_logo_desic_nuevo = 0x7f0700da;
  
  public static final int ic_menu = 0x7f0700db;
  
  public static final int ic_mtrl_checked_circle = 0x7f0700dc;
  
  public static final int ic_mtrl_chip_checked_black = 0x7f0700dd;
  
  public static final int ic_mtrl_chip_checked_circle = 0x7f0700de;
  
  public static final int ic_mtrl_chip_close_circle = 0x7f0700df;
  
  public static final int ic_place_24px = 0x7f0700e0;
  
  public static final int ic_place_black_24dp = 0x7f0700e1;
  
  public static final int ic_punto_border = 0x7f0700e2;
  
  public static final int ic_punto_circulo = 0x7f0700e3;
  
  public static final int ic_punto_circulo_default = 0x7f0700e4;
  
  public static final int ic_punto_circulo_sombra = 0x7f0700e5;
  
  public static final int ic_punto_rojo = 0x7f0700e6;
  
  public static final int ic_rutas = 0x7f0700e7;
  
  public static final int ic_social_media_facebook = 0x7f0700e8;
  
  public static final int ic_social_media_instagram = 0x7f0700e9;
  
  public static final int ic_social_media_twitter = 0x7f0700ea;
  
  public static final int ic_street_view = 0x7f0700eb;
  
  public static final int ic_telefono = 0x7f0700ec;
  
  public static final int ic_travel = 0x7f0700ed;
  
  public static final int icono_agenda = 0x7f0700ee;
  
  public static final int icono_basura = 0x7f0700ef;
  
  public static final int icono_business_days = 0x7f0700f0;
  
  public static final int icono_camara = 0x7f0700f1;
  
  public static final int icono_comentario = 0x7f0700f2;
  
  public static final int icono_corazon = 0x7f0700f3;
  
  public static final int icono_corazon_relleno = 0x7f0700f4;
  
  public static final int icono_eventos = 0x7f0700f5;
  
  public static final int icono_foto = 0x7f0700f6;
  
  public static final int icono_lapiz = 0x7f0700f7;
  
  public static final int icono_networking = 0x7f0700f8;
  
  public static final int icono_puntos = 0x7f0700f9;
  
  public static final int icono_usuario = 0x7f0700fa;
  
  public static final int im_ayuda = 0x7f0700fb;
  
  public static final int im_conferencia = 0x7f0700fc;
  
  public static final int im_contacto = 0x7f0700fd;
  
  public static final int im_experiencias = 0x7f0700fe;
  
  public static final int im_horarios = 0x7f0700ff;
  
  public static final int im_idioma = 0x7f070100;
  
  public static final int im_location_city_60px = 0x7f070101;
  
  public static final int im_paradas = 0x7f070102;
  
  public static final int im_proxparada = 0x7f070103;
  
  public static final int im_puntosventa = 0x7f070104;
  
  public static final int im_sorteo = 0x7f070105;
  
  public static final int im_tarifas = 0x7f070106;
  
  public static final int im_twitter = 0x7f070107;
  
  public static final int image_default = 0x7f070108;
  
  public static final int lineaxx = 0x7f070109;
  
  public static final int localizacion = 0x7f07010a;
  
  public static final int logo = 0x7f07010b;
  
  public static final int logo_conferencia = 0x7f07010c;
  
  public static final int lpa = 0x7f07010d;
  
  public static final int markerpuntodeventa = 0x7f07010e;
  
  public static final int material_cursor_drawable = 0x7f07010f;
  
  public static final int material_ic_calendar_black_24dp = 0x7f070110;
  
  public static final int material_ic_clear_black_24dp = 0x7f070111;
  
  public static final int material_ic_edit_black_24dp = 0x7f070112;
  
  public static final int material_ic_keyboard_arrow_left_black_24dp = 0x7f070113;
  
  public static final int material_ic_keyboard_arrow_next_black_24dp = 0x7f070114;
  
  public static final int material_ic_keyboard_arrow_previous_black_24dp = 0x7f070115;
  
  public static final int material_ic_keyboard_arrow_right_black_24dp = 0x7f070116;
  
  public static final int material_ic_menu_arrow_down_black_24dp = 0x7f070117;
  
  public static final int material_ic_menu_arrow_up_black_24dp = 0x7f070118;
  
  public static final int mb__item_background_holo_dark = 0x7f070119;
  
  public static final int mb__list_focused_holo = 0x7f07011a;
  
  public static final int mb__list_longpressed_holo = 0x7f07011b;
  
  public static final int mb__list_pressed_holo_dark = 0x7f07011c;
  
  public static final int mb__list_selector_background_transition_holo_dark = 0x7f07011d;
  
  public static final int mb__list_selector_disabled_holo_dark = 0x7f07011e;
  
  public static final int mb__messagebar_background = 0x7f07011f;
  
  public static final int mb__messagebar_divider = 0x7f070120;
  
  public static final int menu_bracelet = 0x7f070121;
  
  public static final int menu_feedback = 0x7f070122;
  
  public static final int menu_item_background = 0x7f070123;
  
  public static final int mga = 0x7f070124;
  
  public static final int mtrl_dialog_background = 0x7f070125;
  
  public static final int mtrl_dropdown_arrow = 0x7f070126;
  
  public static final int mtrl_ic_arrow_drop_down = 0x7f070127;
  
  public static final int mtrl_ic_arrow_drop_up = 0x7f070128;
  
  public static final int mtrl_ic_cancel = 0x7f070129;
  
  public static final int mtrl_ic_error = 0x7f07012a;
  
  public static final int mtrl_popupmenu_background = 0x7f07012b;
  
  public static final int mtrl_popupmenu_background_dark = 0x7f07012c;
  
  public static final int mtrl_tabs_default_indicator = 0x7f07012d;
  
  public static final int my_snackbar_background = 0x7f07012e;
  
  public static final int navi_logo = 0x7f07012f;
  
  public static final int navigation_empty_icon = 0x7f070130;
  
  public static final int next_button = 0x7f070131;
  
  public static final int notification_action_background = 0x7f070132;
  
  public static final int notification_bg = 0x7f070133;
  
  public static final int notification_bg_low = 0x7f070134;
  
  public static final int notification_bg_low_normal = 0x7f070135;
  
  public static final int notification_bg_low_pressed = 0x7f070136;
  
  public static final int notification_bg_normal = 0x7f070137;
  
  public static final int notification_bg_normal_pressed = 0x7f070138;
  
  public static final int notification_icon_background = 0x7f070139;
  
  public static final int notification_template_icon_bg = 0x7f07013a;
  
  public static final int notification_template_icon_low_bg = 0x7f07013b;
  
  public static final int notification_tile_bg = 0x7f07013c;
  
  public static final int notify_panel_notification_icon_bg = 0x7f07013d;
  
  public static final int options = 0x7f07013e;
  
  public static final int pal = 0x7f07013f;
  
  /**
   * Names sort as text, not as numbers. pi1 is 0x7f070140, then pi10 and pi100 through pi109
   * follow before pi11. Code that builds an ID by adding an offset to pi1 would therefore hit the
   * wrong image; look names up by string or map them explicitly instead.
   */
  public static final int pi1 = 0x7f070140;
  
  public static final int pi10 = 0x7f070141;
  
  public static final int pi100 = 0x7f070142;
  
  public static final int pi101 = 0x7f070143;
  
  public static final int pi102 = 0x7f070144;
  
  public static final int pi103 = 0x7f070145;
  
  public static final int pi104 = 0x7f070146;
  
  public static final int pi105 = 0x7f070147;
  
  public static final int pi106 = 0x7f070148;
  
  public static final int pi107 = 0x7f070149;
  
  public static final int pi108 = 0x7f07014a;
  
  public static final int pi109 = 0x7f07014b;
  
  public static final int pi11 = 0x7f07014c;
  
  public static final int pi110 = 0x7f07014d;
  
  public static final int pi111 = 0x7f07014e;
  
  public static final int pi112 = 0x7f07014f;
  
  public static final int pi113 = 0x7f070150;
  
  public static final int pi114 = 0x7f070151;
  
  public static final int pi115 = 0x7f070152;
  
  public static final int pi116 = 0x7f070153;
  
  public static final int pi117 = 0x7f070154;
  
  public static final int pi118 = 0x7f070155;
  
  public static final int pi12 = 0x7f070156;
  
  public static final int pi13 = 0x7f070157;
  
  public static final int pi14 = 0x7f070158;
  
  public static final int pi15 = 0x7f070159;
  
  public static final int pi16 = 0x7f07015a;
  
  public static final int pi17 = 0x7f07015b;
  
  public static final int pi18 = 0x7f07015c;
  
  public static final int pi19 = 0x7f07015d;
  
  /**
   * pi2 lands at 0x7f07015e, after pi19, for the same text-sorting reason. Going from pi1 (0x140)
   * to pi2 (0x15e) is a step of 30 entries, not 1.
   */
  public static final int pi2 = 0x7f07015e;
  
  public static final int pi20 = 0x7f07015f;
  
  public static final int pi21 = 0x7f070160;
  
  public static final int pi22 = 0x7f070161;
  
  public static final int pi23 = 0x7f070162;
  
  public static final int pi24 = 0x7f070163;
  
  public static final int pi25 = 0x7f070164;
  
  public static final int pi26 = 0x7f070165;
  
  public static final int pi27 = 0x7f070166;
  
  public static final int pi28 = 0x7f070167;
  
  public static final int pi29 = 0x7f070168;
  
  public static final int pi3 = 0x7f070169;
  
  public static final int pi30 = 0x7f07016a;
  
  public static final int pi31 = 0x7f07016b;
  
  public static final int pi32 = 0x7f07016c;
  
  public static final int pi33 = 0x7f07016d;
  
  public static final int pi34 = 0x7f07016e;
  
  public static final int pi35 = 0x7f07016f;
  
  public static final int pi36 = 0x7f070170;
  
  public static final int pi37 = 0x7f070171;
  
  public static final int pi38 = 0x7f070172;
  
  public static final int pi39 = 0x7f070173;
  
  public static final int pi4 = 0x7f070174;
  
  public static final int pi40 = 0x7f070175;
  
  public static final int pi41 = 0x7f070176;
  
  public static final int pi42 = 0x7f070177;
  
  public static final int pi43 = 0x7f070178;
  
  public static final int pi44 = 0x7f070179;
  
  public static final int pi45 = 0x7f07017a;
  
  public static final int pi46 = 0x7f07017b;
  
  public static final int pi47 = 0x7f07017c;
  
  public static final int pi48 = 0x7f07017d;
  
  public static final int pi49 = 0x7f07017e;
  
  public static final int pi5 = 0x7f07017f;
  
  public static final int pi50 = 0x7f070180;
  
  public static final int pi51 = 0x7f070181;
  
  public static final int pi52 = 0x7f070182;
  
  public static final int pi53 = 0x7f070183;
  
  public static final int pi54 = 0x7f070184;
  
  public static final int pi55 = 0x7f070185;
  
  public static final int pi56 = 0x7f070186;
  
  public static final int pi57 = 0x7f070187;
  
  public static final int pi58 = 0x7f070188;
  
  public static final int pi59 = 0x7f070189;
  
  public static final int pi6 = 0x7f07018a;
  
  public static final int pi60 = 0x7f07018b;
  
  public static final int pi61 = 0x7f07018c;
  
  public static final int pi62 = 0x7f07018d;
  
  public static final int pi63 = 0x7f07018e;
  
  public static final int pi64 = 0x7f07018f;
  
  public static final int pi65 = 0x7f070190;
  
  public static final int pi66 = 0x7f070191;
  
  public static final int pi67 = 0x7f070192;
  
  public static final int pi68 = 0x7f070193;
  
  public static final int pi69 = 0x7f070194;
  
  public static final int pi7 = 0x7f070195;
  
  public static final int pi70 = 0x7f070196;
  
  public static final int pi71 = 0x7f070197;
  
  public static final int pi72 = 0x7f070198;
  
  public static final int pi73 = 0x7f070199;
  
  public static final int pi74 = 0x7f07019a;
  
  public static final int pi75 = 0x7f07019b;
  
  public static final int pi76 = 0x7f07019c;
  
  public static final int pi77 = 0x7f07019d;
  
  public static final int pi78 = 0x7f07019e;
  
  public static final int pi79 = 0x7f07019f;
  
  public static final int pi8 = 0x7f0701a0;
  
  public static final int pi80 = 0x7f0701a1;
  
  public static final int pi81 = 0x7f0701a2;
  
  public static final int pi82 = 0x7f0701a3;
  
  public static final int pi83 = 0x7f0701a4;
  
  public static final int pi84 = 0x7f0701a5;
  
  public static final int pi85 = 0x7f0701a6;
  
  public static final int pi86 = 0x7f0701a7;
  
  public static final int pi87 = 0x7f0701a8;
  
  public static final int pi88 = 0x7f0701a9;
  
  public static final int pi89 = 0x7f0701aa;
  
  public static final int pi9 = 0x7f0701ab;
  
  public static final int pi90 = 0x7f0701ac;
  
  public static final int pi91 = 0x7f0701ad;
  
  public static final int pi92 = 0x7f0701ae;
  
  public static final int pi93 = 0x7f0701af;
  
  public static final int pi94 = 0x7f0701b0;
  
  public static final int pi95 = 0x7f0701b1;
  
  public static final int pi96 = 0x7f0701b2;
  
  public static final int pi97 = 0x7f0701b3;
  
  public static final int pi98 = 0x7f0701b4;
  
  public static final int pi99 = 0x7f0701b5;
  
  public static final int prd_r12a1 = 0x7f0701b6;
  
  public static final int prd_r13a4 = 0x7f0701b7;
  
  public static final int prd_r14a7 = 0x7f0701b8;
  
  public static final int prd_r15a9 = 0x7f0701b9;
  
  /**
   * Underscore-and-digit names such as prd_r1a10 also sort as text, so prd_r12a1 through prd_r15a9
   * come before prd_r1a10 here.
   */
  public static final int prd_r1a10 = 0x7f0701ba;
  
  public static final int prd_r1a12 = 0x7f0701bb;
  
  public static final int prd_r1v1 = 0x7f0701bc;
  
  public static final int prd_r1v2 = 0x7f0701bd;
  
  public static final int prd_r2v2 = 0x7f0701be;
  
  public static final int prd_r9a6 = 0x7f0701bf;
  
  public static final int preference_list_divider_material = 0x7f0701c0;
  
  /**
   * The single-letter suffixes proa to proz are consecutive, with only productos_stroke_2
   * (0x7f0701c5) between prod and proe. Arithmetic over this run would also pick up that unrelated
   * entry.
   */
  public static final int proa = 0x7f0701c1;
  
  public static final int prob = 0x7f0701c2;
  
  public static final int proc = 0x7f0701c3;
  
  public static final int prod = 0x7f0701c4;
  
  public static final int productos_stroke_2 = 0x7f0701c5;
  
  public static final int proe = 0x7f0701c6;
  
  public static final int prof = 0x7f0701c7;
  
  public static final int prog = 0x7f0701c8;
  
  public static final int proh = 0x7f0701c9;
  
  public static final int proi = 0x7f0701ca;
  
  public static final int proj = 0x7f0701cb;
  
  public static final int prok = 0x7f0701cc;
  
  public static final int prol = 0x7f0701cd;
  
  public static final int prom = 0x7f0701ce;
  
  public static final int pron = 0x7f0701cf;
  
  public static final int proo = 0x7f0701d0;
  
  public static final int prop = 0x7f0701d1;
  
  public static final int proq = 0x7f0701d2;
  
  public static final int pror = 0x7f0701d3;
  
  public static final int pros = 0x7f0701d4;
  
  public static final int prot = 0x7f0701d5;
  
  public static final int prou = 0x7f0701d6;
  
  public static final int prov = 0x7f0701d7;
  
  public static final int prow = 0x7f0701d8;
  
  public static final int prox = 0x7f0701d9;
  
  public static final int proy = 0x7f0701da;
  
  public static final int proz = 0x7f0701db;
  
  public static final int red_larrow = 0x7f0701dc;
  
  public static final int red_rarrow = 0x7f0701dd;
  
  public static final int redes_sociales_background = 0x7f0701de;
  
  public static final int selector_custom_border = 0x7f0701df;
  
  public static final int separador = 0x7f0701e0;
  
  public static final int sev = 0x7f0701e1;
  
  public static final int strokes_1 = 0x7f0701e2;
  
  public static final int strokes_2 = 0x7f0701e3;
  
  public static final int tb_experiencias = 0x7f0701e4;
  
  public static final int tb_horarios = 0x7f0701e5;
  
  public static final int tb_horarios_blanco = 0x7f0701e6;
  
  public static final int tb_mapa = 0x7f0701e7;
  
  public static final int tb_mapa_blanco = 0x7f0701e8;
  
  public static final int tb_paradas = 0x7f0701e9;
  
  public static final int test_custom_background = 0x7f0701ea;
  
  public static final int test_level_drawable = 0x7f0701eb;
  
  public static final int tickets = 0x7f0701ec;
  
  public static final int tol = 0x7f0701ed;
  
  public static final int tooltip_frame_dark = 0x7f0701ee;
  
  public static final int tooltip_frame_light = 0x7f0701ef;
  
  public static final int trazos_drawer = 0x7f0701f0;
  
  public static final int up_button = 0x7f0701f1;
  
  public static final int welcome_button = 0x7f0701f2;
  
  public static final int welcome_ticket_no = 0x7f0701f3;
  
  public static final int welcome_ticket_yes = 0x7f0701f4;
  
  public static final int whatsapp = 0x7f0701f5;
  
  public static final int white_arrow_down = 0x7f0701f6;
  
  public static final int white_arrow_left = 0x7f0701f7;
  
  public static final int white_arrow_right = 0x7f0701f8;

  /**
   * The constructor is private so the class cannot be instantiated; all access goes through the
   * static fields.
   */
  private R$drawable() {}
}
