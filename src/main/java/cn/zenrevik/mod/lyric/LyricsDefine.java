package cn.zenrevik.mod.lyric;

public class LyricsDefine {

    public enum LyricsSearchStatus {
        INITIALIZATION, SEARCHING, SUCCESS, FAIL, CANCEL
    }

    public enum LyricsType {
        LRC, LRCX, TXT
    }

    public enum DownloadStatus {
        SUCCESS, FAIL
    }

    /** The line that plays now and how much of it (0-100) is sung. */
    public static class LyricsPlayInfo {
        public int lineIndex;
        public int percentage;
    }

    /**
     * One word of a line: its character range [startPos, endPos), its index pos in the line, and
     * its times in ms from the line's start.
     */
    public static class OneWord {
        public int startPos;
        public int endPos;
        public int pos;
        public int startTime;
        public int endTime;
    }

    /** One entry of a lyrics search result list. */
    public static class LyricsListItem {
    }
}
