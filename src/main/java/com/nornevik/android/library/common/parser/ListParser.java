/*
 * Collects the elements of a JSON array into an ArrayList. It advances the given parser token by
 * token until END_ARRAY, and on each step it appends whatever the child parser's parse returns.
 */
package com.nornevik.android.library.common.parser;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 解析进Json对象List中的辅助类，通过这个将ArrayList<NornevikType> 与 NornevikType类进行关联。
 * 
 *
 * @param <T>
 */
public class ListParser<T> {
    private AbstractParser<?> mChildNodeParser;

    public ListParser(AbstractParser childNodeParser){
        this.mChildNodeParser = childNodeParser;
    }
    
    @SuppressWarnings("unchecked")
	public ArrayList<T> parse(JsonParser p) throws IOException {
        ArrayList<T> list = new ArrayList<T>();
        // Expects p to sit on the array's start. Failed elements come back as null and are still
        // added to the list.
        while (p.nextToken() != JsonToken.END_ARRAY) {
            T sNornevikType = (T)mChildNodeParser.parse();
            list.add(sNornevikType);
        }
        return list;

    }

}
