/*
 * Generic contract pairing a newInstance(Object) factory with a cleanManager reset.
 */
package com.nornevik.lib.manager;

public interface ManagerInterface<T>
{
	/**
	 * 一定要实现此方法
	 */
	public T newInstance(Object obj);
	
	/**
	 * 清楚掉所有的参数
	 */
	public void cleanManager();
}
