package cn.zenrevik.mod.lyric;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads .lrc text: ID tags [ti:], [ar:], [al:], [by:], [offset:], one [mm:ss.xx] start time per
 * line, and inside a line &lt;mm:ss.xx&gt; tags that start the text after them (a last tag ends
 * the last word). A word without a closing tag lasts to the next line; a line without word tags
 * is one word.
 */
public class LrcParser {

    private static final Pattern ID_TAG = Pattern.compile("\\[(ti|ar|al|by|offset):(.*)]");
    private static final Pattern LINE = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?](.*)");
    private static final Pattern WORD = Pattern.compile("<(\\d+):(\\d+)(?:[.:](\\d+))?>");

    /** The lyrics in text, or null when it has no timed line. */
    public static VerbatimLyricsImpl parse(String text) {
        VerbatimLyricsImpl lyrics = new VerbatimLyricsImpl();
        List<Integer> times = new ArrayList<>();
        List<String> raws = new ArrayList<>();
        for (String s : text.replace("\uFEFF", "").split("\r?\n")) {
            s = s.trim();
            Matcher m = ID_TAG.matcher(s);
            if (m.matches()) {
                lyrics.setIDTag(m.group(1), m.group(2).trim());
            } else if ((m = LINE.matcher(s)).matches()) {
                times.add(ms(m));
                raws.add(m.group(4));
            }
        }
        if (times.isEmpty()) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        List<List<LyricsDefine.OneWord>> words = new ArrayList<>();
        for (int i = 0; i < raws.size(); i++) {
            int start = times.get(i);
            int lineEnd = i + 1 < times.size() ? times.get(i + 1) - start : 0;
            String raw = raws.get(i);
            StringBuilder line = new StringBuilder();
            List<LyricsDefine.OneWord> lineWords = new ArrayList<>();
            Matcher w = WORD.matcher(raw);
            int from = 0;
            int wordStart = 0;
            boolean found;
            do {
                found = w.find();
                String part = raw.substring(from, found ? w.start() : raw.length());
                int end = found ? ms(w) - start : lineEnd;
                if (!part.isEmpty()) {
                    LyricsDefine.OneWord word = new LyricsDefine.OneWord();
                    word.startPos = line.length();
                    line.append(part);
                    word.endPos = line.length();
                    word.pos = lineWords.size();
                    word.startTime = wordStart;
                    word.endTime = Math.max(end, wordStart);
                    lineWords.add(word);
                }
                if (found) {
                    wordStart = end;
                    from = w.end();
                }
            } while (found);
            lines.add(line.toString());
            words.add(lineWords);
        }
        lyrics.setLyricsInfoList(lines, times, words);
        return lyrics;
    }

    /** mm:ss[.fraction] of groups 1-3 in ms; ".5" is 500 ms, ".05" 50 ms. */
    private static int ms(Matcher m) {
        String fraction = m.group(3) == null ? "" : m.group(3);
        return Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000
                + Integer.parseInt((fraction + "000").substring(0, 3));
    }
}
