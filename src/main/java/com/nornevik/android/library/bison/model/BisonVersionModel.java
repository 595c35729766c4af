/*
 * Public fields for one release entry, filled key by key from the upgrade JSON by the response
 * parser.
 */
package com.nornevik.android.library.bison.model;

public class BisonVersionModel {

    public boolean auto_update;
    public long build;
    public String changelog;
    public String released_at;
    public String file_url;
    public String addition_file_url;
    public String name;
    public boolean pre;
    public long file_length;
    public boolean recommend_update;
    /**
     * Read from the JSON, then overwritten on the top entry by getHigestVersion.
     */
    public boolean force_update;

}
