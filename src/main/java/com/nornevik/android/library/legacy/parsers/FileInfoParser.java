/*
 * Builds a FileInfo from one JSON array whose elements are read strictly by position, using one of
 * two position tables chosen by mType: FILE_GETFILEINFO, the default, or FILE_SEARCHFILE. The
 * parser is expected on the array's START_ARRAY, where GroupParser leaves it, and each method
 * stops on the matching END_ARRAY. Numeric fields are parsed from the token text, so a non-numeric
 * value throws NumberFormatException, which parse does not convert.
 */
package com.nornevik.android.library.legacy.parsers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.FileInfo;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.util.Base64;

import java.io.IOException;

public class FileInfoParser extends AbstractParser<FileInfo>  {

    public static final int FILE_GETFILEINFO = 0;
    public static final int FILE_SEARCHFILE = 1;

    /**
     * Only this package or a subclass can construct it; SearchFileParser creates one and switches
     * it to FILE_SEARCHFILE before use.
     */
    protected FileInfoParser() {
        mType = FILE_GETFILEINFO;
    }

    @Override
    protected FileInfo parseInner(final JsonParser jsonParser) throws IOException,
            NornevikErrorException, NornevikParseException {
        FileInfo item = null;
        // Any other mType matches no case and yields null.
        switch (mType) {
            case FILE_GETFILEINFO:
                item = getFileInfo(jsonParser);
                break;
            case FILE_SEARCHFILE:
                item = getSearchFileInfo(jsonParser);
                break;
        }
        return item;
    }

    // The fields arrive as a positional array; the index decides the field.
    private FileInfo getFileInfo(final JsonParser jsonParser) throws IOException {
        int sIndex = 0;
        FileInfo fInfo = new FileInfo();
        // Each scalar element is one token, so sIndex counts positions; a nested array or object
        // element would consume several tokens and shift every later position. Positions past the
        // last case are consumed and ignored.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            switch (sIndex++) {
                // Position 0 is the name, decoded with the Base64 utility and turned into a String
                // with the platform charset; positions 2 and 3 are read but not stored.
                case 0:
                    fInfo.setFileName(new String(Base64.decode(jsonParser.getText(), Base64.DEFAULT)));
                    break;
                case 1:
                    fInfo.setFileType(Integer.parseInt(jsonParser.getText()));
                    break;
                case 4:
                    fInfo.setGcid(jsonParser.getText());
                    break;
                case 5:
                    fInfo.setFileLength(Long.parseLong(jsonParser.getText()));
                    break;
                // Relies on position 1 having already set the type: with type 1 the date is stored
                // as 0 and the text is not parsed, while type 0 with text "12345" stores 12345.
                case 6:
                    fInfo.setLastModifyDate(fInfo.getFileType() == 1 ? 0 : Long.parseLong(jsonParser
                            .getText()));
                    break;
                case 7:
                    fInfo.setShareId(jsonParser.getText());
                    break;
                case 8:
                    fInfo.setHostId(Integer.parseInt(jsonParser.getText()));
                    break;
                // Same rule as position 6, applied to the file's own modify date.
                case 9:
                    fInfo.setFileLastModifyDate(fInfo.getFileType() == 1 ? 0 : Long.parseLong(jsonParser
                            .getText()));
                    break;
                case 10:
                    fInfo.setDjangoId(jsonParser.getText());
                    break;
            }
        }
        return fInfo;
    }

    private FileInfo getSearchFileInfo(final JsonParser jsonParser) throws IOException {
        int sIndex = 0;
        FileInfo fInfo = new FileInfo();
        while (jsonParser.nextToken() != JsonToken.END_ARRAY) {
            // Search rows use a shorter table: the name is plain text, position 2 is ignored, both
            // dates are always parsed, and position 8 carries a Base64 file path that is trimmed
            // after decoding.
            switch (sIndex++) {
                case 0:
                    fInfo.setFileName(jsonParser.getText());
                    break;
                case 1:
                    fInfo.setFileType(Integer.parseInt(jsonParser.getText()));
                    break;
                case 2: break;
                case 3:
                    fInfo.setGcid(jsonParser.getText());
                    break;
                case 4:
                    fInfo.setFileLength(Long.parseLong(jsonParser.getText()));
                    break;
                case 5:
                    fInfo.setLastModifyDate(Long.parseLong(jsonParser.getText()));
                    break;
                case 6:
                    fInfo.setShareId(jsonParser.getText());
                    break;
                case 7:
                    fInfo.setHostId(Integer.parseInt(jsonParser.getText()));
                    break;
                case 8:
                    fInfo.setFilePath(new String(Base64.decode(jsonParser.getText(), Base64.DEFAULT)).trim());
                    break;
                case 9:
                    fInfo.setDjangoId(jsonParser.getText());
                    break;
            }
        }
        return fInfo;
    }

}
