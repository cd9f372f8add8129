package cn.zenrevik.base.bean;

import java.io.Serializable;

/** A song: rid is its id on the server, 0 for a local file. */
public class Music implements Serializable {

    public long rid;
    public String name;
    public String artist;
    public String filePath;
    private int musicType;

    public int getMusicType() {
        return musicType;
    }

    public void setMusicType(int musicType) {
        this.musicType = musicType;
    }

    /** The same server song, or for local songs the same file. */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Music)) {
            return false;
        }
        Music other = (Music) o;
        if (rid != 0 || other.rid != 0) {
            return rid == other.rid;
        }
        return filePath != null && filePath.equals(other.filePath);
    }

    @Override
    public int hashCode() {
        return rid != 0 ? Long.hashCode(rid) : (filePath == null ? 0 : filePath.hashCode());
    }
}
