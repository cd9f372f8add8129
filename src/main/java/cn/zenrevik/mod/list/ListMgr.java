package cn.zenrevik.mod.list;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The song lists by name: "最近播放" (recently played) and "本地音乐" (local music). */
public class ListMgr {

    public static final String RECENT = "最近播放";
    public static final String LOCAL = "本地音乐";

    private final Map<String, MusicList> lists = new LinkedHashMap<>();

    public ListMgr() {
        lists.put(RECENT, new MusicList(RECENT, ListType.LIST_RECENTLY_PLAY));
        lists.put(LOCAL, new MusicList(LOCAL, ListType.LIST_LOCAL_ALL));
    }

    /** The list of that name, or null when there is none. */
    public MusicList getList(String name) {
        return lists.get(name);
    }

    /** Puts music first in the recently played list, once. */
    public void addRecent(Music music) {
        List<Music> recent = lists.get(RECENT).getMusics();
        recent.remove(music);
        recent.add(0, music);
    }
}
