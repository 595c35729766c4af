/*
 * Part of the cloud server stand-in (see NornevikServer): the contacts backup behind the handset1
 * actions conPing, conUpdate and conCommit, in the shapes the app's legacy client sends and parses
 * (Contact.toJson, ContactGroupParser). A commit sends comInfos [[serverId, "0"|"1", fields], ...]
 * (empty serverId: a new contact; "1": delete) and bCov 1 to replace the whole backup; it answers
 * comRetList [[serverId, errno], ...]. conUpdate answers upInfos [[serverId, opType, fields], ...]
 * with what changed after the client's conVer (0: everything kept); opType 1 marks a deletion.
 */
package com.nornevik.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

final class ContactStore {

    /** One stored contact: its fields, the backup version that last changed it, deleted or not. */
    private static final class Entry {
        JsonObject fields;
        int version;
        boolean deleted;
    }

    /** One user's backup: server id -> entry, and the backup version. */
    private static final class Book {
        final TreeMap<Long, Entry> entries = new TreeMap<Long, Entry>();
        int version;
    }

    private final Map<String, Book> mBooks = new HashMap<String, Book>();
    private final AtomicLong mIds;

    ContactStore(AtomicLong ids) {
        mIds = ids;
    }

    /** Answers DATA for a contacts action of the user uid, or null for another action. */
    synchronized JsonObject handset(String uid, String action, JsonObject p) {
        Book book = mBooks.get(uid);
        if (book == null) {
            book = new Book();
            mBooks.put(uid, book);
        }
        int since = p.has("conVer") ? p.get("conVer").getAsInt() : 0;
        JsonObject d = new JsonObject();
        switch (action) {
            case "conPing":
                d.addProperty("num", changes(book, since).size());
                break;
            case "conUpdate":
                d.add("upInfos", changes(book, since));
                break;
            case "conCommit":
                d.add("comRetList", commit(book, p));
                break;
            default:
                return null;
        }
        d.addProperty("conVer", book.version);
        d.addProperty("total", live(book));
        return d;
    }

    private static JsonArray changes(Book book, int since) {
        JsonArray list = new JsonArray();
        for (Map.Entry<Long, Entry> e : book.entries.entrySet()) {
            Entry c = e.getValue();
            if (c.version > since && !(since == 0 && c.deleted)) {
                JsonArray row = new JsonArray();
                row.add(e.getKey());
                row.add(c.deleted ? 1 : 0);
                row.add(c.deleted ? new JsonObject() : c.fields);
                list.add(row);
            }
        }
        return list;
    }

    private JsonArray commit(Book book, JsonObject p) {
        book.version++;
        if (p.has("bCov") && p.get("bCov").getAsInt() == 1) {
            for (Entry c : book.entries.values()) {
                if (!c.deleted) {
                    c.deleted = true;
                    c.version = book.version;
                }
            }
        }
        JsonArray ret = new JsonArray();
        JsonArray infos = p.has("comInfos") ? p.getAsJsonArray("comInfos") : new JsonArray();
        for (JsonElement el : infos) {
            JsonArray info = el.getAsJsonArray();
            String sid = info.get(0).getAsString();
            Entry c = sid.isEmpty() ? null : book.entries.get(Long.parseLong(sid));
            long id = sid.isEmpty() ? 0 : Long.parseLong(sid);
            if ("1".equals(info.get(1).getAsString())) {
                if (c != null) {
                    c.deleted = true;
                    c.version = book.version;
                }
            } else {
                if (c == null) {
                    id = mIds.incrementAndGet();
                    c = new Entry();
                    book.entries.put(id, c);
                }
                c.fields = info.get(2).getAsJsonObject();
                c.deleted = false;
                c.version = book.version;
            }
            JsonArray row = new JsonArray();
            row.add(id);
            row.add(c == null ? 1 : 0);
            ret.add(row);
        }
        return ret;
    }

    private static int live(Book book) {
        int n = 0;
        for (Entry c : book.entries.values()) {
            n += c.deleted ? 0 : 1;
        }
        return n;
    }
}
