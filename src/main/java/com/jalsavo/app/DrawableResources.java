/*
 * Holds drawable resource ids as public static ints: fifty-two numbered fields set to literal
 * numbers, followed by named fields that each copy the R.drawable field they name when the class
 * initializes. Several named fields copy the same drawable, giving more than one name for a single
 * image. Paired fields such as favoriteActive and favoriteInactive, or iconLock and iconUnlock,
 * read two distinct drawables. No field is final, so any code can overwrite a value, and every
 * later reader then sees the new value.
 */
package com.jalsavo.app;

/**
 * Resource ids.
 */
public abstract class DrawableResources {
    /**
     * These literals keep the number written here and are never recomputed from any R.drawable
     * field, so changing one number changes the drawable id that every reader of that field gets.
     */
    public static int drawableRes1 = 2131230843;
    public static int drawableRes2 = 2131230844;
    public static int drawableRes3 = 2131230863;
    public static int drawableRes4 = 2131230864;
    public static int drawableRes5 = 2131230869;
    public static int drawableRes6 = 2131230870;
    public static int drawableRes7 = 2131230880;
    public static int drawableRes8 = 2131230891;
    public static int drawableRes9 = 2131230892;
    public static int drawableRes10 = 2131230893;
    public static int drawableRes11 = 2131230902;
    public static int drawableRes12 = 2131230908;
    public static int drawableRes13 = 2131230909;
    public static int drawableRes14 = 2131230913;
    public static int drawableRes15 = 2131230914;
    public static int drawableRes16 = 2131230933;
    public static int drawableRes17 = 2131230934;
    public static int drawableRes18 = 2131230950;
    public static int drawableRes19 = 2131230959;
    public static int drawableRes20 = 2131230961;
    public static int drawableRes21 = 2131230962;
    public static int drawableRes22 = 2131230966;
    public static int drawableRes23 = 2131230967;
    public static int drawableRes24 = 2131231064;
    public static int drawableRes25 = 2131231065;
    public static int drawableRes26 = 2131231066;
    public static int drawableRes27 = 2131231160;
    public static int drawableRes28 = 2131231161;
    public static int drawableRes29 = 2131231162;
    public static int drawableRes30 = 2131231163;
    public static int drawableRes31 = 2131231164;
    public static int drawableRes32 = 2131231174;
    public static int drawableRes33 = 2131231185;
    public static int drawableRes34 = 2131231186;
    public static int drawableRes35 = 2131231187;
    public static int drawableRes36 = 2131231191;
    public static int drawableRes37 = 2131231197;
    public static int drawableRes38 = 2131231198;
    public static int drawableRes39 = 2131231199;
    public static int drawableRes40 = 2131231201;
    public static int drawableRes41 = 2131231204;
    public static int drawableRes42 = 2131231242;
    public static int drawableRes43 = 2131231243;
    public static int drawableRes44 = 2131231253;
    public static int drawableRes45 = 2131231254;
    public static int drawableRes46 = 2131231255;
    public static int drawableRes47 = 2131231393;
    public static int drawableRes48 = 2131231394;
    public static int drawableRes49 = 2131231395;
    public static int drawableRes50 = 2131231396;
    public static int drawableRes51 = 2131231411;
    public static int drawableRes52 = 2131231412;

    /*
     * The names the code reads, each reading R (res/drawable). drawableRes27-31 above are the
     * battery levels, pinned by res/values/public.xml.
     */
    public static int bgSourceNormal = R.drawable.bg_source_normal;
    public static int bgSourceSelected = R.drawable.bg_source_selected;
    public static int castDotConnected = R.drawable.cast_dot_connected;
    public static int castDotIdle = R.drawable.cast_dot_idle;
    /**
     * coverDefault and coverPlaceholder both copy R.drawable.bze_list, so the two names start out
     * with the same id, although each can be reassigned on its own.
     */
    public static int coverDefault = R.drawable.bze_list;
    public static int coverPlaceholder = R.drawable.bze_list;
    public static int danmakuOffIcon = R.drawable.ic_danmaku_off;
    public static int danmakuOnIcon = R.drawable.ic_danmaku_on;
    public static int defaultAvatar = R.drawable.default_avatar;
    public static int downloadedIcon = R.drawable.ic_downloaded;
    /**
     * The episode background and episode chip pairs read the same two drawables:
     * bg_episode_unselected for normal and bg_episode_active for selected. Restyling either of
     * those drawables therefore changes both the background names and the chip names.
     */
    public static int episodeBackgroundNormal = R.drawable.bg_episode_unselected;
    public static int episodeBackgroundSelected = R.drawable.bg_episode_active;
    public static int episodeChipNormal = R.drawable.bg_episode_unselected;
    public static int episodeChipSelected = R.drawable.bg_episode_active;
    public static int favoriteActive = R.drawable.ic_favorite_active;
    public static int favoriteInactive = R.drawable.ic_favorite_inactive;
    public static int fullscreenIcon = R.drawable.ic_fullscreen;
    public static int icEpisodeSelected = R.drawable.ic_episode_selected;
    /**
     * icPause and pauseIcon both read ic_pause, and icPlay and playIcon both read ic_play. Because
     * each field copies its value only once, setting icPlay to another id later leaves playIcon
     * still holding R.drawable.ic_play.
     */
    public static int icPause = R.drawable.ic_pause;
    public static int icPlay = R.drawable.ic_play;
    public static int icSortAscending = R.drawable.ic_sort_ascending;
    public static int icSortDescending = R.drawable.ic_sort_descending;
    public static int iconLock = R.drawable.ic_lock;
    public static int iconUnlock = R.drawable.ic_unlock;
    /**
     * This itemBackground reads a drawable, while ColorResources.itemBackground reads a color
     * under the same field name, so the class prefix decides which kind of id a reader gets.
     */
    public static int itemBackground = R.drawable.bg_item;
    public static int lockIcon = R.drawable.ic_unlock;
    public static int memberBadgeDefault = R.drawable.ic_member_badge_default;
    public static int memberBadgeLevel1 = R.drawable.ic_member_badge_level1;
    public static int memberBadgeLevel2 = R.drawable.ic_member_badge_level2;
    public static int optionNormal = R.drawable.bg_option_item;
    public static int optionSelected = R.drawable.bg_option_selected;
    public static int orderIconOff = R.drawable.ic_reverse;
    public static int orderIconOn = R.drawable.ic_reverse_red;
    public static int pauseIcon = R.drawable.ic_pause;
    public static int playIcon = R.drawable.ic_play;
}
