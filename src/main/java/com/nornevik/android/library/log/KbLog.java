/*
 * Decides, per tag combination, whether messages reach Android's Log. An allow set is filled from
 * the log-tags.txt asset and from KbTag.DO_LOG_TAGS. getKbLogId joins sorted tags into one key,
 * numbers each new key and stores its on/off flag, and the logging methods check only the LogId's
 * flag. Static fields initialize in textual order, so sDo must exist before GLOBAL_TRIGGER_ON
 * reads the file into it.
 */
package com.nornevik.android.library.log;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.nornevik.android.library.legacy.NorneVikApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KbLog {

    private static final String FILE_NAME = "log-tags.txt";
    private static final String PLAIN_SEPERATOR = ",";
    private static final String DO_TRIGGER_HEAD = "#ON";
    private static final String DONT_TRIGGER_HEAD = "#OFF";
    private static final boolean NULL_TRIGGER = true;
    private static final char COMBINE_SEPERATOR = '|';
    /**
     * Holds one flag per issued id, fixed when the id is first made; later changes to sDo do not
     * alter ids already issued.
     */
    private static SparseBooleanArray sIdTriggerMap = new SparseBooleanArray();
    private static Map<String, Integer> sTagIdMap = new HashMap<String, Integer>();
    private static Set<String> sDo = new HashSet<String>();
    /**
     * Comes from the last header line read; it is true when the asset is missing or has no header.
     */
    private static final boolean GLOBAL_TRIGGER_ON = initTagsFromFile();
    /**
     * Sorts nulls after every real tag.
     */
    private static final Comparator<String> COMPARATOR = new Comparator<String>() {
        @Override
        public int compare(String lhs, String rhs) {
            if (lhs == null && rhs == null) {
                return 0;
            }
            if (lhs == null) {
                return 1;
            }
            if (rhs == null) {
                return -1;
            }
            return lhs.compareTo(rhs);
        }
    };

    static {
        initTagsFromClass();
    }

    /*
        default file content
        #ON
        tag1,tag2,tag3
        tag4,tag5
        tag6

        #OFF
        tag7   xxx
        tag8
     */
    private static boolean initTagsFromFile() {
        // The headers only set the returned flag; tags under #OFF go into sDo just like those
        // under #ON. For example, the lines "#ON", "a,b", "#OFF", "c" give sDo {a, b, c} and
        // return false. A read failure is swallowed, keeping whatever was read so far.
        boolean globalTrigger = true;
        try {
            InputStream is = NorneVikApp.getInstance().getApplicationContext().getAssets().open(FILE_NAME);
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                // Upper-casing first means "#on" and "#Off" are headers too.
                if (str.toUpperCase().startsWith(DO_TRIGGER_HEAD)) {
                    globalTrigger = true;
                } else if (str.toUpperCase().startsWith(DONT_TRIGGER_HEAD)) {
                    globalTrigger = false;
                } else {
                    List<String> tmpTags = getTagsFromStr(str);
                    addTags(tmpTags);
                }
            }
        } catch (IOException e) {
        }
        return globalTrigger;
    }

    private static void addTags(List<String> pTags) {
        for (String tag : pTags) {
            if (tag != null) {
                sDo.add(tag.trim());
            }
        }
    }

    private static List<String> getTagsFromStr(String pStr) {
        // Blank pieces are dropped, so " a, ,b " yields [a, b].
        String[] tags = pStr.split(PLAIN_SEPERATOR);
        List<String> list = new LinkedList<String>();
        for (String tag : tags) {
            tag = tag.trim();
            if (TextUtils.isEmpty(tag)) {
                continue;
            }
            list.add(tag);
        }
        return list;
    }

    private static void initTagsFromClass() {
        if (KbTag.DO_LOG_TAGS == null || KbTag.DO_LOG_TAGS.length == 0) {
            return;
        }
        for (String str : KbTag.DO_LOG_TAGS) {
            if (str != null) {
                sDo.add(str.trim());
            }
        }
    }

    /**
     * Sorts the caller's array in place, then joins the tags with '|', so ("net", "db") becomes
     * "db|net". A new key gets the next number and is switched on if any of its tags is in sDo or
     * the global flag is true.
     */
    public synchronized static LogId getKbLogId(String... tag) {
        LogId id;
        // With no tags, the result is id 0 with an empty tag; it is always on and not cached.
        if (tag == null || tag.length == 0) {
            id = new LogId(0, "", true);
            return id;
        }
        Arrays.sort(tag, COMPARATOR);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        int cnt = tag.length;
        for (String t : tag) {
            if (t != null) {
                sb.append(t);
                if (++i != cnt) {
                    sb.append(COMBINE_SEPERATOR);
                }
            }
        }
        String tagStr = sb.toString();

        Integer intId = sTagIdMap.get(tagStr);
        if (intId == null) {
            // Entries are never removed, so size + 1 hands out 1, 2, 3, and so on, in order of
            // first use.
            intId = sTagIdMap.size() + 1;
            sTagIdMap.put(tagStr, intId);
            boolean triggerDo = false;
            for (String t : tag) {
                if (t != null && sDo.contains(t)) {
                    triggerDo = true;
                    break;
                }
            }
            sIdTriggerMap.put(intId, triggerDo || GLOBAL_TRIGGER_ON);
        }

        id = new LogId(intId, tagStr, sIdTriggerMap.get(intId));
        return id;
    }

    /**
     * Affects only combinations first requested after this call, because flags for existing ids
     * are already stored.
     */
    public static synchronized void appendTags(String... tag) {
        if (tag == null || tag.length == 0) {
            return;
        }
        for (String t : tag) {
            if (t != null && !sDo.contains(t)) {
                sDo.add(t);
            }
        }
    }

    /**
     * Nothing is logged when the id is null or its flag is off; the other levels follow the same
     * rule.
     */
    public static void verbose(LogId id, String msg) {
        if (id != null && id.trigger) {
            Log.v(id.tag, msg);
        }
    }

    public static void info(LogId id, String msg) {
        if (id != null && id.trigger) {
            Log.i(id.tag, msg);
        }
    }

    public static void debug(LogId id, String msg) {
        if (id != null && id.trigger) {
            Log.d(id.tag, msg);
        }
    }

    public static void error(LogId id, String msg) {
        if (id != null && id.trigger) {
            Log.e(id.tag, msg);
        }
    }

    public static class LogId {
        public int id;
        /**
         * The joined tag key, also used as the Android log tag.
         */
        public String tag;
        public boolean trigger;

        public LogId() {
        }

        public LogId(int id, String tag, boolean trigger) {
            this.id = id;
            this.tag = tag;
            this.trigger = trigger;
        }
    }
}
