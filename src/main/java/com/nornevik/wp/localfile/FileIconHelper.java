/*
 * Sets the icon shown in an ImageView for a file. A folder or name-based placeholder is set at
 * once, and then picture, video and apk files are handed to one FileIconLoader, which reports back
 * through onIconLoadFinished or onIconLoadFailure. Frame views to reveal when a thumbnail arrives
 * are kept in a static map keyed by the image view. An entry is added only while a callback is
 * registered and is removed on finish or failure. Both outcomes are passed on to the registered
 * IconLoadFinish with the file's database id.
 */
package com.nornevik.wp.localfile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.downloadthumbnail.DownloadThumbnailMultithreading;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.cache.LruBitmapCache;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.util.FileType;

import java.util.HashMap;

public class FileIconHelper implements FileIconLoader.IconLoadFinishListener {

	private static final String TAG = "FileIconHelper";
	private FileIconLoader mIconLoader;
	/**
	 * Maps each image view to the frame to show once its thumbnail loads. Being static, entries
	 * outlive any one list until clear is called.
	 */
	private static HashMap<ImageView , ImageView> imageFrames = new HashMap<ImageView, ImageView>();
	private static FileIconHelper mInstance = null;
	/**
	 * May be null; frames are then not tracked, and completions are not reported.
	 */
	private IconLoadFinish mCallBack;
	public static synchronized FileIconHelper getInstance(){
		if(mInstance == null){
			mInstance = new FileIconHelper();
		}
		return mInstance;
	}
	

	/**
	 * The loader is registered with DownloadThumbnailMultithreading once, when the single instance
	 * is built.
	 */
	private FileIconHelper() {	
		Context context = Nornevik.getInstance().getApplicationContext();
		mIconLoader = new FileIconLoader(context, this);
		DownloadThumbnailMultithreading.getInstance().addListener(mIconLoader);
	}
	
	public void setIconLoadCallback(IconLoadFinish iconloadCallback){
		mCallBack = iconloadCallback;
	}
	
	public void cancelRequest(ImageView view){
		mIconLoader.cancelRequest(view);
	}

    public void setIcon(LoadIconFileInfo fileInfo, ImageView fileImage, ImageView fileImageFrame) {
    	String filePath = fileInfo.filePath;
        long fileId = fileInfo.dbId;
        int type = fileInfo.type;
        // Falls back to the file path when no gcid is present.
        String gcid = fileInfo.gcid == null?fileInfo.filePath:fileInfo.gcid;
        String dJangofileId = fileInfo.djangoId;
        FileCategoryHelper.FileCategory fc = FileCategoryHelper.getCategoryFromPath(filePath);
        // Stays false only when nothing has handled the icon; the name-based icon at the end then
        // applies.
        boolean set = false;
        if(fileImageFrame != null){
        	//首先隐藏各图片边框
        	fileImageFrame.setVisibility(View.GONE);
        }
       // For list directories the icon depends on dirType, and any other dirType uses the
       // name-based icon.
       if(fileInfo.type == LoadIconFileInfo.TYPE_KANBOXLIST && fileInfo.IsDir){
    	   switch (fileInfo.dirType) {
    	   case LoadIconFileInfo.DIR_TYPE_FOLDER:
    		   fileImage.setImageResource(R.drawable.kb_ic_folder);
    		   break;
    	   case LoadIconFileInfo.DIR_TYPE_SHARED:
    		   fileImage.setImageResource(R.drawable.folder_share);
    		   break;	
    	   case LoadIconFileInfo.DIR_TYPE_BACKUP:
    		   fileImage.setImageResource(R.drawable.folder_back);
    		   break;	
    	   default:
    		   int id = FileType.getIconFromFileName(filePath);
    		   fileImage.setImageResource(id);
    		   break;
    	   }
       }else if(fileInfo.type == LoadIconFileInfo.TYPE_KANBOXLIST || fileInfo.type == LoadIconFileInfo.TYPE_OTHER){	
            int id = FileType.getIconFromFileName(filePath);
            fileImage.setImageResource(id);
        }
        // Drops any load still pending for this view before a new one is queued.
        mIconLoader.cancelRequest(fileImage);
        
        switch (fc) {
            case Apk:
                set = mIconLoader.loadIcon(fileImage, filePath, fileId, type, gcid,fc, fileInfo.hostId,dJangofileId);
                break;
            case Picture:
            case Video:
            	// Videos in the list keep their placeholder and are never loaded.
            	if(fc == FileCategoryHelper.FileCategory.Video  && type == LoadIconFileInfo.TYPE_KANBOXLIST) {
            		set = true;            		
            	} else {
                    if(mCallBack != null){
                    	// Stored before loadIcon so that an asynchronous finish can find the
                    	// frame.
                    	imageFrames.put(fileImage,fileImageFrame);
                    }
	                set = mIconLoader.loadIcon(fileImage, filePath, fileId, type, gcid, fc, fileInfo.hostId,dJangofileId);
	                // A true result means the icon is already set, so the frame is shown and
	                // completion is reported at once.
	                if (set){
	                	if(fileImageFrame != null){
	                		fileImageFrame.setVisibility(View.VISIBLE);
	                	}
	                	onIconLoadFinish(fileImage,fileId);
	                }else{
	                	// When loading was not set, a type-specific default is shown. For
	                	// TYPE_OTHER the name-based icon set earlier remains, since set becomes
	                	// true for every type.
	                	if(fileInfo.type == LoadIconFileInfo.TYPE_KANBOXLIST){
	                		fileImage.setImageResource(fc == FileCategoryHelper.FileCategory.Picture?R.drawable.image:R.drawable.video);
	                	}else if(fileInfo.type == LoadIconFileInfo.TYPE_PHOTOSTREAM){	                		
	                		fileImage.setImageResource(R.drawable.album_image);
	                	}else if(fileInfo.type == LoadIconFileInfo.TYPE_ALBUM){     		
	                		// The album default is decoded at half the screen width and cached
	                		// under a fixed key. If the decode yields null, the cache is emptied
	                		// and the decode is tried once more.
	                		Bitmap bitmap = LruBitmapCache.getInstance().get("albumGridDefaultImage", 0, 0);
							if(bitmap == null){
								bitmap = Common.decodeResources(NorneVikApp.getInstance().getBaseContext().getResources(), 
										R.drawable.kb_album_grid_image, Nornevik.getInstance().getScreentWidth()/2);
								if(bitmap == null){
									 LruBitmapCache.getInstance().clean();
									 bitmap = Common.decodeResources(NorneVikApp.getInstance().getBaseContext().getResources(), 
												R.drawable.kb_album_grid_image, Nornevik.getInstance().getScreentWidth()/2); 
								}
							}
							if(bitmap != null){
								LruBitmapCache.getInstance().put("albumGridDefaultImage", bitmap);
								fileImage.setImageBitmap(bitmap);
							}
	                	}
	                	set = true;
	                }
	            }
	            break;
            default:
                // Other categories keep whatever icon was set above, or the view's current image.
                set = true;
                break;
        }
        // Reached only for apk files whose load returned false.
        if(set == false){
        	int id = FileType.getIconFromFileName(filePath);
        	fileImage.setImageResource(id);
        }
    }

	@Override
	public void onIconLoadFinished(ImageView view, FileIconLoader.FileId fileid) {
		// A frame exists only if setIcon registered one for this view.
		ImageView imageFrame = imageFrames.get(view);
		if(imageFrame != null){
			imageFrame.setVisibility(View.VISIBLE);
		}
		onIconLoadFinish(view, fileid.mId);
	}
	
	@Override
	public void onIconLoadFailure(ImageView view, FileIconLoader.FileId fileid){
		// On failure the frame is dropped without being shown.
		imageFrames.remove(view);
		if(mCallBack != null){
			mCallBack.onIconLoadFailure(view, fileid.mId);
		}
	}
	
	//文件缩略图load完成的的回调
	private void onIconLoadFinish(ImageView view, long dbid){
		imageFrames.remove(view);
		if(mCallBack != null){
			mCallBack.onIconLoadFinish(view, dbid);
		}
	}
	
	/**
	 * Empties the frame map and the loader's own state.
	 */
	public void clear(){
		imageFrames.clear();
		mIconLoader.clear();
	}
	
	public void pause(){
		mIconLoader.pause();
	}
	
	public void resume(){
		mIconLoader.resume();
	}
	
	/**
	 * Receives the outcome of each thumbnail load together with the file's database id.
	 */
	public interface IconLoadFinish{
		public void onIconLoadFinish(ImageView imageview, long dbId);
		public void onIconLoadFailure(ImageView imageview, long dbId);
	}
}
