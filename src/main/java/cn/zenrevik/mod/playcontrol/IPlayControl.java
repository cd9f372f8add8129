package cn.zenrevik.mod.playcontrol;

import cn.zenrevik.base.bean.Music;
import cn.zenrevik.base.bean.MusicList;

/** The player: one song of one list at a time. Times are in ms. */
public interface IPlayControl {

    /** Plays the song at index of list. */
    void play(MusicList list, int index);

    void pause();

    void resume();

    /** Stops and frees the player: nothing is now playing. */
    void stop();

    boolean isPlaying();

    int getCurrentPos();

    int getDuration();

    void seek(int pos);

    Music getNowPlayingMusic();

    MusicList getNowPlayingList();
}
