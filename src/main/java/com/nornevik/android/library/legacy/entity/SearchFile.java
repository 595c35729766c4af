/*
 * Wraps one search result: the matching files as a Group, the total match count and an error code.
 * The total is stored apart from the list, so it can differ from the list's size.
 */
package com.nornevik.android.library.legacy.entity;

public class SearchFile implements NornevikType{

	
	private int errno;
	//查找到的文件
	private Group<FileInfo> mSearchFile;
	//查找到的总数
	private int  mTotalNumber;
	
	public SearchFile(){
		
		
	}

	public int getErrno(){
		
		
		return errno;
	}
	public void setErrno(int errno){
		
		this.errno= errno;
	}

	
	public void setTotalNumber(int mTotalNumber){
		this.mTotalNumber = mTotalNumber;
	}
	public int getTotalNumber(){
		
		return mTotalNumber;
	}
	
	/**
	 * Empties the previous list before replacing it, so anyone still holding the old Group sees it
	 * cleared.
	 */
	public void setSearchFile(Group<FileInfo> mSearchFile){
		
		if( this.mSearchFile!=null){
			this.mSearchFile.clear();
			this.mSearchFile = null;
		}
		this.mSearchFile = mSearchFile;
	}
    public Group<FileInfo> getSearchFile(){
		
		return mSearchFile;
	}

}
