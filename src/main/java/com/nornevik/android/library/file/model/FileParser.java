/*
 * Turns one JSON array of positional values into a FileModel, using one of two slot layouts picked
 * by the type code set at construction. parseInner dispatches on mType to getFileInfo or
 * getSearchFileInfo. Each reads tokens until END_ARRAY, counts them as slots and copies selected
 * slots into model fields. The file-info layout base64-decodes the name and zeroes the date for
 * directories. The search layout keeps the name as text, shifts later fields down by one slot and
 * base64-decodes a path in slot 8.
 */
package com.nornevik.android.library.file.model;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;
import com.nornevik.android.library.legacy.util.Base64;

import java.io.IOException;

import org.json.JSONException;

public class FileParser extends AbstractParser<FileModel> {
    public static final int FILE_GETFILEINFO = 0;
    public static final int FILE_SEARCHFILE = 1;

    /**
     * Starts as the file-info layout; only the three-argument constructor changes it.
     */
    protected int mType = FILE_GETFILEINFO;

    public FileParser(NetworkResponse pNetworkResponse) {
        super(pNetworkResponse);
    }

    public FileParser(JsonParser pJsonParser) {
        super(pJsonParser);
    }

    public FileParser(JsonParser pJsonParser, int pType) {
        super(pJsonParser);
        mType = pType;
    }

    @Override
    protected FileModel parseInner(JsonParser pJsonParser) throws IOException, JSONException {
        // Any mType other than the two constants leaves this null, so parseInner returns null.
        FileModel res = null;
        switch (mType) {
            case FILE_GETFILEINFO:
                res = getFileInfo(pJsonParser);
                break;
            case FILE_SEARCHFILE:
                res = getSearchFileInfo(pJsonParser);
                break;
        }
        return res;
    }

    private FileModel getFileInfo(JsonParser pJsonParser) throws IOException {
        FileModel fm = new FileModel();
        int slot = 0;
        // Every token read after the current one uses up one slot, so slots with no case (2, 3, 9
        // and anything past 10) are read and dropped.
        while (pJsonParser.nextToken() != (JsonToken.END_ARRAY)) {
            switch (slot++) {
                case 0:
                    // The name arrives base64-encoded; the decoded bytes become a String in the
                    // platform's default charset.
                    fm.fileName = new String(Base64.decode(pJsonParser.getText(), Base64.DEFAULT));
                    break;
                case 1:
                    // Non-numeric text makes parseInt throw NumberFormatException, which this
                    // method does not catch.
                    fm.fileType = Integer.parseInt(pJsonParser.getText());
                    break;
                case 4:
                    fm.gcid = pJsonParser.getText();
                    break;
                case 5:
                    fm.fileLength = Long.parseLong(pJsonParser.getText());
                    break;
                case 6:
                    // Slot 1 comes before slot 6, so fileType is already set here; directories
                    // store 0 and their timestamp text is never parsed.
                    fm.lastModifyDate = (fm.fileType == FileModel.DIR ? 0 : Long.parseLong(pJsonParser.getText()));
                    break;
                case 7:
                    fm.shareId = pJsonParser.getText();
                    break;
                case 8:
                    fm.hostId = pJsonParser.getText();
                    break;
                case 10:
                    fm.djangoid = pJsonParser.getText();
                    break;
            }
        }

        return fm;
    }

    private FileModel getSearchFileInfo(JsonParser pJsonParser) throws IOException {
        FileModel fm = new FileModel();
        int slot = 0;
        while (pJsonParser.nextToken() != (JsonToken.END_ARRAY)) {
            // From the gcid on, this layout sits one slot lower than getFileInfo: gcid is at 3
            // here and 4 there, and length is at 4 here and 5 there.
            switch (slot++) {
                case 0:
                    fm.fileName = pJsonParser.getText();
                    break;
                case 1:
                    fm.fileType = Integer.parseInt(pJsonParser.getText());
                    break;
                case 2:
                    break;
                case 3:
                    fm.gcid = pJsonParser.getText();
                    break;
                case 4:
                    fm.fileLength = Long.parseLong(pJsonParser.getText());
                    break;
                case 5:
                    // Unlike getFileInfo, there is no directory check, so directories also keep
                    // the parsed timestamp.
                    fm.lastModifyDate = Long.parseLong(pJsonParser.getText());
                    break;
                case 6:
                    fm.shareId = pJsonParser.getText();
                    break;
                case 7:
                    fm.hostId = pJsonParser.getText();
                    break;
                case 8:
                    // Only this layout supplies filePath; its decoded text is trimmed of
                    // surrounding whitespace.
                    fm.filePath = new String(Base64.decode(pJsonParser.getText(), Base64.DEFAULT)).trim();
                    break;
                case 9:
                    fm.djangoid = pJsonParser.getText();
                    break;
            }
        }
        return fm;
    }

}
