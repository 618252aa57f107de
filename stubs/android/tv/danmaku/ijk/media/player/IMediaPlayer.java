package tv.danmaku.ijk.media.player;

/**
 * Stand-in for ijkplayer's media player interface (ijkplayer can't be had from the registry):
 * the type the player managers hand out. Nothing decodes behind it.
 */
public interface IMediaPlayer {
}
