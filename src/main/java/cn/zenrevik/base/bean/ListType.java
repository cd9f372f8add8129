/*
 * Kinds of song list that a MusicList can be tagged with.
 */
package cn.zenrevik.base.bean;

public enum ListType {
    LIST_TEMPORARY, LIST_RECENTLY_PLAY, LIST_LOCAL_ALL, LIST_RADIO
}
