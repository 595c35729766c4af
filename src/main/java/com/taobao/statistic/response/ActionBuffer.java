/*
 * Keeps a bounded list of recent action strings and joins the latest ones into a single string.
 * Methods that touch the list are synchronized; the size setters are not.
 */
package com.taobao.statistic.response;

import java.util.ArrayList;

import org.usertrack.android.utils.StringUtils;

public class ActionBuffer {
	private ArrayList<String> actions = new ArrayList<String>();
	/**
	 * A negative value means no text limit.
	 */
	private int maxTextSize = -1;
	private int maxListSize = 50;
	
	/**
	 * 组织Action数
	 * @param length    number of actions
	 * @param separator separator, "," when empty
	 */
	public synchronized String joinActions(int length,String separator){
		boolean first = true;
		String result = "";
	
		if(StringUtils.isEmpty(separator)){
			separator = ",";
		}
		
		if(length<=0){
			result = "";
		}else if(length<actions.size()){
			int i=actions.size()-length-1;
			for(i=actions.size()-length-1;i<actions.size();++i){
				String action=actions.get(i);
				// Stops at the first action that would push the text past maxTextSize; separators
				// are not counted.
				if(maxTextSize>=0 && action.length()+result.length()>maxTextSize){
					break;
				}
				
				if(!StringUtils.isEmpty(action)){
					if(!first){
						result=result+separator;
					}
					result=result+action;
					first=false;
				}
			}
		}else{
			// Asking for at least the stored count joins every action, with no text limit applied.
			for(String action:actions){
				if(!first){
					result=result+separator;
				}
				result=result+action;
				first=false;
			}
		}
		return result;
	}
	
	public synchronized void addAction(String action){
		if(!StringUtils.isEmpty(action)){
			// Removes one oldest entry per add, so lowering the list size later does not trim
			// existing entries at once.
			if(actions.size()>=maxListSize){
				actions.remove(0);
			}
			actions.add(action);
		}
	}
	
	public synchronized void clear(){
		if(actions!=null){
			actions.clear();
		}
	}
	
	public void setMaxTextSize(int maxTextSize) {
		this.maxTextSize = maxTextSize;
	}
	
	/**
	 * Zero or negative sizes are ignored, keeping the previous limit of 50 or whatever was set.
	 */
	public void setListSize(int listSize){
		if(listSize>0){
			this.maxListSize = listSize;
		}
	}
}
