/*
 * Holds the result of a file-service reply. The fields are filled by FileResponseParser, and any
 * field the reply omits keeps the default set here.
 */
package com.nornevik.android.library.file.response;

import com.nornevik.android.library.file.model.FileModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileResponse {
	/**
	 * This stays -1 until an ERRNO key is parsed.
	 */
	public int errorNo = -1; //错误码
	public long total; //空间大小
	public long used; //使用空间
	public long modiTime = 0;//设置的分享链接修改时间
	public int ifDel = 0;
	public int status = -1;
	public String gcid;//获取获取到分享链接gcid
	public List<FileModel> fileInfo;//文件列表
	
	/**
	 * The map is keyed by the parser's "total" and "used" names, so callers can look values up
	 * with the same constants.
	 */
	public Map<String, Long> getSpaceInfoMap() {
		Map<String, Long> map = new HashMap<String, Long>();
		map.put(FileResponseParser.JCP_TOTAL, total);
		map.put(FileResponseParser.JCP_USED, used);
		return map;
	}

	@Override
	public String toString() {
		return
				"UserSpaceModel{" +
						"errorNo=" + errorNo +
						", total=" + total +
						", used=" + used +
						", modiTime=" + modiTime +
						", ifDel=" + ifDel +
						", status=" + status +
						", gcid='" + gcid + '\'' +
						", fileInfo=" + fileInfo +
						'}';
	}
}
