package com.nornevik.android.library.legacy.entity;

import java.util.ArrayList;

/**
 * A list that also carries an error code, so a list result can be returned through the same
 * NornevikType interface as single objects.
 */
@SuppressWarnings({
        "serial", "unchecked"
})
public class Group<T extends NornevikType> extends ArrayList<T> implements NornevikType {

    private static final long serialVersionUID = 1L;

    private int errNo;

    @Override
    public void setErrno(int value) {
        
        errNo = value;
    }

    @Override
    public int getErrno() {
        return errNo;
    }
}
