/*
 * Mutable holder for one versions entry of the update feed, filled by BisonUpgradeResponseParser;
 * getHigestVersion may overwrite force_update, and BisonController saves these fields to
 * preferences.
 */
package com.nornevik.android.library.bison;

public class BisonVersionModel {

	/**
	 * 版本名称
	 */
	public String name;
	/**
	 * 版本的Build
	 */
	public long build;

	/**
	 * 版本发布时间
	 */
	public String released_at;
	/**
	 * 更新的DESC
	 */
	public String changelog;
	/**
	 * 是否自动升级
	 */
	public boolean auto_update;

	/**
	 * 是否强制升级
	 */
	public boolean force_update;
	/**
	 * 是否可选择型升级
	 */
	public boolean recommend_update;

	/**
	 * 文件的长度
	 */
	public long file_length;

	/**
	 * 文件的URL
	 */
	public String file_url;

	/**
	 * 增量升级的时候用到的升级文件URL
	 */
	public String addition_file_url;
	/**
	 * 是否是预发版本
	 */
	public boolean pre;

}
