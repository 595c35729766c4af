package com.nornevik.android.library.legacy.parsers;

import com.fasterxml.jackson.core.JsonParser;
import com.nornevik.android.library.legacy.entity.NornevikType;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;

/**
 * Parses one NornevikType from the current parser position; setType selects a variant layout.
 */
public interface Parser<T extends NornevikType> {

    T parse(JsonParser jsonParser) throws NornevikErrorException, NornevikParseException;

    void setType(int type);

    int getType();
}
