/*
 * Immutable pair of a content kind and a string; getContentType tells whether getContent holds the
 * log text (STRING_CONTENT) or a file path (FILE_CONTENT), so the string is read according to the
 * type.
 */
package com.nornevik.cloud.log;

/**
 * What an {@link ILog} hands back when asked for its content: the kind of content and the text.
 */
public class LogContent {

    /** The content is the log text itself. */
    public static final int STRING_CONTENT = 1;

    /** The content is the path of the log file. */
    public static final int FILE_CONTENT = 2;

    private final int contentType;

    private final String content;

    public LogContent(int contentType, String content) {
        this.contentType = contentType;
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public String getContent() {
        return content;
    }
}
