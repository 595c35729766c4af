/*
 * Describes one shared item: receiver, server path, an id, the inviter's name, creation time,
 * invite count and two nested lists of further SharedInfo entries, plus an error code. Replacing
 * either list empties the old one first, and getDirName derives a display name from the server
 * path.
 */
package com.nornevik.android.library.legacy.entity;

public class SharedInfo implements NornevikType {

    private int errNo;

    private String mReceiver;

    private String mserverPath;// 服务器路径

    private String mnSId;

    private String minviteName;// 名字

    private long mcreateTime;

    private int minvitenum;

    private Group<SharedInfo> mSharedFileInfo;
    
    private Group<SharedInfo> mSharedInfo;
    
    public  SharedInfo(){
    	
    	
    }
    public void setErrno(int errNo) {

        this.errNo = errNo;
    }

    public int getErrno() {

        return this.errNo;
    }
    
    /**
     * Clears the old list before storing the new one, so existing holders of the old Group see it
     * emptied.
     */
    public void setSharedFileInfo(Group<SharedInfo> sharedfileInfo){
    	
    	if(mSharedFileInfo != null){
    		
    		mSharedFileInfo.clear();
    	}
    	mSharedFileInfo = null;
    	mSharedFileInfo = sharedfileInfo; 	   	
    }
    
    public Group<SharedInfo> getSharedFileInfo(){
    	
    	return  mSharedFileInfo;
    }
  
    /**
     * Same replace rule as setSharedFileInfo, applied to the second list.
     */
    public void setSharedInfo(Group<SharedInfo> fileInfo){
    	
    	if(mSharedInfo !=null){
    		
    		mSharedInfo.clear();
    	}
    	
    	mSharedInfo = null;
    	mSharedInfo = fileInfo;
    }
    
    
    public Group<SharedInfo> getSharedInfo(){
    	
    	return  mSharedInfo;
    }
    
    public void setServerPath(String serverPath) {

        this.mserverPath = serverPath;
    }

    public String getServerPath() {

        return this.mserverPath;
    }

    public void setnsid(String nsid) {

        this.mnSId = nsid;
    }

    public String getnsid() {

        return this.mnSId;
    }

    public String getReceiver() {
        return mReceiver;
    }

    public void setReceiver(String mReceiver) {
        this.mReceiver = mReceiver;
    }

    public void setInviteName(String minviteName) {

        this.minviteName = minviteName;
    }

    public String getInviteName() {

        return this.minviteName;
    }

    public void setcreateTime(long mcreateTime) {

        this.mcreateTime = mcreateTime;
    }

    public long getcreateTime() {

        return this.mcreateTime;
    }

    public void setInviteNum(int minvitenum) {

        this.minvitenum = minvitenum;
    }

    public int getInviteNum() {

        return this.minvitenum;
    }

    /**
     * Returns the text after the last slash: "/docs/photos" gives "photos", a trailing slash as in
     * "/docs/" gives an empty string, a path without a slash is returned whole, and a null path
     * throws NullPointerException.
     */
    public String getDirName(){
    	
        int lastSplit = mserverPath.lastIndexOf("/");
        if(lastSplit > -1){
            return mserverPath.substring(lastSplit+1);
        }
        
        return mserverPath;
    }
}
