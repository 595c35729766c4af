/*
 * Unchecked SDK exception holding just a message, handed straight to the base class.
 */
package com.branetec.internal.exception;

public class SFNetworkUnavailableException extends SFSDKRuntimeException
{
	private static final long serialVersionUID = 6316699873384385486L;
	
	public SFNetworkUnavailableException(String msg) 
	{
		super(msg);
	}

}
