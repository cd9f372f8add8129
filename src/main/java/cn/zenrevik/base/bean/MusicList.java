/*
 * Holds a song list's fixed name and type, a settable radio id, and a song list that callers fill
 * and read through getMusics.
 */
package cn.zenrevik.base.bean;

import java.util.ArrayList;
import java.util.List;

/** A named list of songs; a radio list has the radio's id. */
public class MusicList {

    private final String name;
    private final ListType type;
    /**
     * Stays 0 until setRadioId is called, so lists that are not radios read 0.
     */
    private int radioId;
    private final List<Music> musics = new ArrayList<>();

    public MusicList(String name, ListType type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public ListType getType() {
        return type;
    }

    public int getRadioId() {
        return radioId;
    }

    public void setRadioId(int radioId) {
        this.radioId = radioId;
    }

    /**
     * Returns the live list field, so changes made through it change this MusicList.
     */
    public List<Music> getMusics() {
        return musics;
    }
}
