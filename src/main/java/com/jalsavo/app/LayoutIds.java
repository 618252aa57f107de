/*
 * Layout resource ids kept as public static int fields, the kind of value LayoutInflater.inflate
 * and setContentView take. The numbered block pairs a layoutIdLowerX field with a layoutIdX field
 * of the same suffix, though from layoutIdLowerE0 on the lower-case fields stand alone. The named
 * block below copies R.layout entries under readable names. The named fields read only R and never
 * the numbered ones, so renumbering a numbered field leaves each named field as it was. No field
 * is final, so none is a compile-time constant or usable as a switch case label, and any class can
 * overwrite one at run time.
 */
package com.jalsavo.app;

public abstract class LayoutIds {
    /**
     * layoutIdLowerA to layoutIdLowerT run from 2131558428 to 2131558447, one apart in letter
     * order. The run breaks at layoutIdLowerU, so a value cannot be found by counting letters from
     * a known one.
     */
    public static int layoutIdLowerA = 2131558428;

    /**
     * The upper-case series starts at 2131558476, one past layoutIdLowerZ (2131558475), and rises
     * by one through layoutIdG at 2131558482.
     */
    public static int layoutIdA = 2131558476;

    public static int layoutIdLowerB = 2131558429;

    public static int layoutIdB = 2131558477;

    public static int layoutIdLowerC = 2131558430;

    public static int layoutIdC = 2131558478;

    public static int layoutIdLowerD = 2131558431;

    public static int layoutIdD = 2131558479;

    public static int layoutIdLowerE = 2131558432;

    public static int layoutIdE = 2131558480;

    public static int layoutIdLowerF = 2131558433;

    public static int layoutIdF = 2131558481;

    public static int layoutIdLowerG = 2131558434;

    public static int layoutIdG = 2131558482;

    public static int layoutIdLowerH = 2131558435;

    /**
     * layoutIdH jumps to 2131558493, eleven past layoutIdG, and layoutIdI to layoutIdM follow one
     * apart up to 2131558498.
     */
    public static int layoutIdH = 2131558493;

    public static int layoutIdLowerI = 2131558436;

    public static int layoutIdI = 2131558494;

    public static int layoutIdLowerJ = 2131558437;

    public static int layoutIdJ = 2131558495;

    public static int layoutIdLowerK = 2131558438;

    public static int layoutIdK = 2131558496;

    public static int layoutIdLowerL = 2131558439;

    public static int layoutIdL = 2131558497;

    public static int layoutIdLowerM = 2131558440;

    public static int layoutIdM = 2131558498;

    public static int layoutIdLowerN = 2131558441;

    /**
     * layoutIdN jumps again, to 2131558501; layoutIdO through layoutIdZ then climb by one to
     * 2131558513, one below layoutIdLowerA0.
     */
    public static int layoutIdN = 2131558501;

    public static int layoutIdLowerO = 2131558442;

    public static int layoutIdO = 2131558502;

    public static int layoutIdLowerP = 2131558443;

    public static int layoutIdP = 2131558503;

    public static int layoutIdLowerQ = 2131558444;

    public static int layoutIdQ = 2131558504;

    public static int layoutIdLowerR = 2131558445;

    public static int layoutIdR = 2131558505;

    public static int layoutIdLowerS = 2131558446;

    public static int layoutIdS = 2131558506;

    public static int layoutIdLowerT = 2131558447;

    public static int layoutIdT = 2131558507;

    /**
     * After layoutIdLowerT (2131558447) the lower-case series goes to 2131558455 for U, then
     * 2131558471 to 2131558475 for V through Z.
     */
    public static int layoutIdLowerU = 2131558455;

    public static int layoutIdU = 2131558508;

    public static int layoutIdLowerV = 2131558471;

    public static int layoutIdV = 2131558509;

    public static int layoutIdLowerW = 2131558472;

    public static int layoutIdW = 2131558510;

    public static int layoutIdLowerX = 2131558473;

    public static int layoutIdX = 2131558511;

    public static int layoutIdLowerY = 2131558474;

    public static int layoutIdY = 2131558512;

    public static int layoutIdLowerZ = 2131558475;

    public static int layoutIdZ = 2131558513;

    /**
     * The second lower-case series runs unbroken from layoutIdLowerA0 (2131558514) to
     * layoutIdLowerX0 (2131558537). Its upper-case partners sit apart: layoutIdA0 2131558633,
     * layoutIdB0 2131558640, layoutIdC0 2131558642, layoutIdD0 2131558644.
     */
    public static int layoutIdLowerA0 = 2131558514;

    public static int layoutIdA0 = 2131558633;

    public static int layoutIdLowerB0 = 2131558515;

    public static int layoutIdB0 = 2131558640;

    public static int layoutIdLowerC0 = 2131558516;

    public static int layoutIdC0 = 2131558642;

    public static int layoutIdLowerD0 = 2131558517;

    public static int layoutIdD0 = 2131558644;

    /**
     * From layoutIdLowerE0 to layoutIdLowerZ0 the numbered block has only lower-case fields; there
     * is no layoutIdE0 or later upper-case partner.
     */
    public static int layoutIdLowerE0 = 2131558518;

    public static int layoutIdLowerF0 = 2131558519;

    public static int layoutIdLowerG0 = 2131558520;

    public static int layoutIdLowerH0 = 2131558521;

    public static int layoutIdLowerI0 = 2131558522;

    public static int layoutIdLowerJ0 = 2131558523;

    public static int layoutIdLowerK0 = 2131558524;

    public static int layoutIdLowerL0 = 2131558525;

    public static int layoutIdLowerM0 = 2131558526;

    public static int layoutIdLowerN0 = 2131558527;

    public static int layoutIdLowerO0 = 2131558528;

    public static int layoutIdLowerP0 = 2131558529;

    public static int layoutIdLowerQ0 = 2131558530;

    public static int layoutIdLowerR0 = 2131558531;

    public static int layoutIdLowerS0 = 2131558532;

    public static int layoutIdLowerT0 = 2131558533;

    public static int layoutIdLowerU0 = 2131558534;

    public static int layoutIdLowerV0 = 2131558535;

    public static int layoutIdLowerW0 = 2131558536;

    public static int layoutIdLowerX0 = 2131558537;

    /**
     * layoutIdLowerY0 leaves the run at 2131558627, ninety past layoutIdLowerX0, and
     * layoutIdLowerZ0 follows at 2131558628.
     */
    public static int layoutIdLowerY0 = 2131558627;

    public static int layoutIdLowerZ0 = 2131558628;

    /*
     * The names the code reads. Each reads R, whose values res/values/public.xml pins to the numbers
     * above; the ID_* and other screen names read the layout they stand for.
     */
    public static int ID_SERVER_ERROR_DIALOG = R.layout.dialog_server_error;
    /**
     * ID_SERVER_ERROR_DIALOG and dialog_server_error both read R.layout.dialog_server_error, and
     * ID_SERVER_ERROR_ITEM and item_server_error_reason both read item_server_error_reason. Twins
     * start equal but are separate fields, so assigning one at run time leaves the other
     * unchanged.
     */
    public static int ID_SERVER_ERROR_ITEM = R.layout.item_server_error_reason;
    public static int ID_TOAST = R.layout.toast_custom;
    /**
     * ID_UPDATE_DIALOG matches dialogUpdate through R.layout.dialog_update, as ID_TOAST above
     * matches toast_custom.
     */
    public static int ID_UPDATE_DIALOG = R.layout.dialog_update;
    /**
     * The block, ID_ names included, runs in code-point order of field name. Upper-case letters
     * sort before an underscore, and both sort before lower-case, which is why activityPlayer
     * precedes activity_search.
     */
    public static int activityAvatarSelect = R.layout.activity_avatar_select;
    public static int activityDownloadEpisodes = R.layout.activity_download_episodes;
    public static int activityDownloadSelect = R.layout.activity_download_select;
    public static int activityDramaHistory = R.layout.activity_drama_history;
    public static int activityDramaPlayer = R.layout.activity_drama_player;
    public static int activityEditProfile = R.layout.activity_edit_profile;
    public static int activityFeedback = R.layout.activity_feedback;
    public static int activityFilter = R.layout.activity_filter;
    public static int activityLogin = R.layout.activity_login;
    public static int activityMain = R.layout.activity_main;
    public static int activityMyList = R.layout.activity_my_list;
    public static int activityPlayer = R.layout.activity_player;
    public static int activity_search = R.layout.activity_search;
    public static int activity_settings = R.layout.activity_settings;
    public static int activity_splash = R.layout.activity_splash;
    public static int custom_player_controller = R.layout.custom_player_controller;
    public static int dialogSourceSelect = R.layout.dialog_source_select;
    public static int dialogUpdate = R.layout.dialog_update;
    public static int dialog_activate_result = R.layout.dialog_activate_result;
    public static int dialog_brief = R.layout.dialog_brief;
    public static int dialog_clear_history = R.layout.dialog_clear_history;
    public static int dialog_confirm = R.layout.dialog_confirm;
    public static int dialog_custom_speed = R.layout.dialog_custom_speed;
    public static int dialog_download_episode = R.layout.dialog_download_episode;
    public static int dialog_episode_all = R.layout.dialog_episode_all;
    public static int dialog_item_action = R.layout.dialog_item_action;
    public static int dialog_notice = R.layout.dialog_notice;
    public static int dialog_server_error = R.layout.dialog_server_error;
    public static int fragmentCategoryPage = R.layout.fragment_category_page;
    public static int fragmentDrama = R.layout.fragment_drama;
    public static int fragmentHome = R.layout.fragment_home;
    public static int fragmentRank = R.layout.fragment_rank;
    public static int fragmentRankList = R.layout.fragment_rank_list;
    public static int fragment_user = R.layout.fragment_user;
    /**
     * itemDownloadEpisode and item_download_episode read the same layout;
     * item_download_select_episode and item_download_sheet_episode are separate entries.
     */
    public static int itemDownloadEpisode = R.layout.item_download_episode;
    /**
     * itemEpisode reads item_offline_episode, not item_episode, so it equals item_offline_episode
     * below and differs from the item_episode field.
     */
    public static int itemEpisode = R.layout.item_offline_episode;
    /**
     * itemEpisodeChip reads item_episode_panel and itemOption reads item_speed_overlay, so each
     * equals the field named after that layout further down.
     */
    public static int itemEpisodeChip = R.layout.item_episode_panel;
    public static int itemOption = R.layout.item_speed_overlay;
    public static int item_avatar_select = R.layout.item_avatar_select;
    public static int item_banner = R.layout.item_banner;
    public static int item_cast_device = R.layout.item_cast_device;
    public static int item_category_tab = R.layout.item_category_tab;
    public static int item_comment = R.layout.item_comment;
    public static int item_comment_reply = R.layout.item_comment_reply;
    public static int item_download_child = R.layout.item_download_child;
    public static int item_download_episode = R.layout.item_download_episode;
    public static int item_download_group = R.layout.item_download_group;
    public static int item_download_select_episode = R.layout.item_download_select_episode;
    public static int item_download_sheet_episode = R.layout.item_download_sheet_episode;
    public static int item_download_task = R.layout.item_download_task;
    public static int item_drama_history = R.layout.item_drama_history;
    public static int item_drama_video = R.layout.item_drama_video;
    public static int item_episode = R.layout.item_episode;
    public static int item_episode_dialog = R.layout.item_episode_dialog;
    public static int item_episode_grid = R.layout.item_episode_grid;
    public static int item_episode_horizontal = R.layout.item_episode_horizontal;
    public static int item_episode_panel = R.layout.item_episode_panel;
    public static int item_filter_chip = R.layout.item_filter_chip;
    public static int item_history_horizontal = R.layout.item_history_horizontal;
    public static int item_history_simple = R.layout.item_history_simple;
    public static int item_history_thumb = R.layout.item_history_thumb;
    public static int item_offline_episode = R.layout.item_offline_episode;
    public static int item_rank_list = R.layout.item_rank_list;
    public static int item_recommend_section = R.layout.item_recommend_section;
    public static int item_search_history = R.layout.item_search_history;
    public static int item_search_hot = R.layout.item_search_hot;
    public static int item_search_page = R.layout.item_search_page;
    public static int item_search_result = R.layout.item_search_result;
    public static int item_server_error_reason = R.layout.item_server_error_reason;
    public static int item_source = R.layout.item_source;
    public static int item_source_bottom = R.layout.item_source_bottom;
    public static int item_source_overlay = R.layout.item_source_overlay;
    public static int item_speed_overlay = R.layout.item_speed_overlay;
    public static int item_video_grid = R.layout.item_video_grid;
    public static int layout_speed_sections = R.layout.layout_speed_sections;
    public static int panel_right = R.layout.panel_right;
    public static int panel_skip = R.layout.panel_skip;
    /**
     * playerLayout equals video_layout_standard_custom, and progressDialogLayout equals
     * videoProgressDialogCustom. Each pair reads one R entry, so changing the R reference of one
     * name without its twin would make them differ.
     */
    public static int playerLayout = R.layout.video_layout_standard_custom;
    public static int progressDialogLayout = R.layout.video_progress_dialog_custom;
    /**
     * sheetDownloadEpisode reads the dialog_download_episode layout, the same value as
     * dialog_download_episode above. It does not read item_download_episode or
     * item_download_sheet_episode.
     */
    public static int sheetDownloadEpisode = R.layout.dialog_download_episode;
    public static int toast_custom = R.layout.toast_custom;
    public static int videoProgressDialogCustom = R.layout.video_progress_dialog_custom;
    public static int video_layout_standard_custom = R.layout.video_layout_standard_custom;
    public static int viewCategoryHeader = R.layout.view_category_header;
}
