/*
 * Empty serializable type with a fixed serialVersionUID and no fields.
 */
package com.branetec.internal.core.data;

import java.io.Serializable;

public class SFOAuthData implements Serializable
{
    private static final long serialVersionUID = -1506267181586498595L;

}
