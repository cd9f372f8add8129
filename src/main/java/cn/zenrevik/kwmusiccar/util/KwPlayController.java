package cn.zenrevik.kwmusiccar.util;

import android.net.Uri;

import cn.zenrevik.base.bean.ListType;
import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;
import cn.zenrevik.mod.ModMgr;

import java.io.File;

public class KwPlayController {

    private static final KwPlayController instance = new KwPlayController();

    public static KwPlayController getInstance() {
        return instance;
    }

    /** Plays the audio file at uri as a one-song list. */
    public void play(Uri uri) {
        MusicList list = new MusicList("临时播放", ListType.LIST_TEMPORARY);
        list.getMusics().add(musicOf(new File(uri.getPath())));
        ModMgr.getPlayControl().play(list, 0);
    }

    /** A local song: its file, named by the file name without extension. */
    static Music musicOf(File file) {
        Music music = new Music();
        music.filePath = file.getPath();
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        music.name = dot > 0 ? name.substring(0, dot) : name;
        return music;
    }
}
