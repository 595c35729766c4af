/*
 * Keeps a process-wide model of photo moments for a grid. It holds an ordered list of Moment
 * records, a per-moment photo cache, a venue cache, and a table mapping each flat photo index to
 * its moment and offset. updateMoments rebuilds the list and position table from raw Object[] rows
 * but keeps cached photos; photo lists arrive separately through synchronized putMomentPhotos,
 * often from a five-thread pool. After deletions, updateCachedDataSource trims counts and cached
 * photos, drops emptied moments, then recomputes every position with updateData.
 */
package com.nornevik.wp.activity.adapter;

import android.support.v4.util.LongSparseArray;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MomentPhotoDataSource {

  private ArrayList<Moment> mMomentList = new ArrayList<Moment>();

  /**
   * Keyed by moment id. A moment whose photo array was empty has no entry, so getMomentPhotoList
   * returns null for it.
   */
  private LongSparseArray<ArrayList<Object>> mMomentPhotos = new LongSparseArray<ArrayList<Object>>();

  /**
   * Keys run from 0 to mTotalPhotoCount minus 1 with no gaps, one entry per photo across all
   * moments in list order.
   */
  private SparseArray<AdapterPosition> mAdapterPositionArray = new SparseArray<AdapterPosition>();

  /**
   * Venue rows keyed by venue id, filled by putVenue and emptied on every updateMoments.
   */
  private HashMap<String, Object[]> mVenueMap = new HashMap<String, Object[]>();

  private SparseArray<Integer> mViewTops = new SparseArray<Integer>();
  
  private int mTotalPhotoCount;
  
  private ExecutorService mExecutorThread;
  

  public static class Moment {
    public long id;
    public String venueId;
    public String venueName;
    public double longitude;
    public double latitude;
    public long momentTime;
    public int count;
    public String formatDate;

    /**
     * None of these three comes from the source row. The position fields are computed by
     * updateMomentListAndData and updateData, which also set selectedCount to 0; otherwise
     * selectedCount changes only through the public field, and clearPositionData zeroes all three.
     */
    public int selectedCount; // inside
    public int positionInAdapter; // inside
    public int positionInGridView; // inside

    public Moment() {
    }

    @Override
    public Moment clone() {
      // Copies field by field without Object.clone, so the copy holds its own counts and
      // positions.
      Moment moment = new Moment();
      moment.id = id;
      moment.venueId = venueId;
      moment.venueName = venueName;
      moment.longitude = longitude;
      moment.latitude = latitude;
      moment.momentTime = momentTime;
      moment.count = count;
      moment.selectedCount = selectedCount;
      moment.formatDate = formatDate;
      moment.positionInAdapter = positionInAdapter;
      moment.positionInGridView = positionInGridView;
      return moment;
    }

    public void clearPositionData() {
      selectedCount = 0;
      positionInAdapter = 0;
      positionInGridView = 0;
    }

    public void print() {
      logD("==================================");
      logD("moment -- " + id);
      logD("moment -- " + venueId);
      logD("moment -- " + venueName);
      logD("moment -- " + longitude);
      logD("moment -- " + latitude);
      logD("moment -- " + momentTime);
      logD("moment -- " + count);
      logD("moment -- " + selectedCount);
      logD("moment -- " + formatDate);
      logD("moment -- " + positionInAdapter);
      logD("moment -- " + positionInGridView);
    }
  }

  public static class AdapterPosition {
    public long momentId;
    /**
     * positionInMoment is the photo's offset inside its moment, and momentPosition is the moment's
     * index in mMomentList.
     */
    public int positionInMoment;
    public int momentPosition;

    public AdapterPosition() {
    }

    public void print() {
      logD("==================================");
      logD("AdapterPosition -- " + momentId);
      logD("AdapterPosition -- " + positionInMoment);
      logD("AdapterPosition -- " + momentPosition);
    }
  }

  private MomentPhotoDataSource() {
    // Five worker threads run asyncPutMomentPhotos, and they write mMomentPhotos under this object's lock.
    mExecutorThread = Executors.newFixedThreadPool(5);
  }

  private static MomentPhotoDataSource sInstance = null;

  public static MomentPhotoDataSource getInstance() {
    if (null == sInstance) {
      sInstance = new MomentPhotoDataSource();
    }
    return sInstance;
  }

  public int getMomentListSize() {
    return mMomentList.size();
  }

  public Moment getMoment(int index) {
    if (index >= 0 && index < mMomentList.size()) {
      return mMomentList.get(index);
    }
    return null;
  }

  public void updateMoments(Object[] newMoments) {
    // Clearing first resets mTotalPhotoCount to 0, so the new positions start at index 0 rather
    // than after the previous moments.
    clearAllDataExceptPhotoList();
    updateMomentListAndData(newMoments);
  }

  private void updateMomentListAndData(Object[] newMoments) {
    if (newMoments == null) {
      return;
    }
    int finallyShotPhotoCount = 0;
    int momentIndex = 0;
    for (int i = 0; i < newMoments.length; i++) {
      Object[] momentObject = (Object[]) newMoments[i];
      if (momentObject == null) {
        continue;
      }
      Moment moment = momentArrayToObject(momentObject);
      if (DEBUG) {
        moment.print();
      }
      // Null rows and zero-count moments are skipped before momentIndex advances, so
      // momentPosition always equals the moment's index in mMomentList.
      if (moment.count == 0) {
        continue;
      }
      int count = moment.count;
      long momentId = moment.id;
      for (int j = mTotalPhotoCount; j < mTotalPhotoCount + count; j++) {
        AdapterPosition position = new AdapterPosition();
        position.momentId = momentId;
        position.positionInMoment = j - mTotalPhotoCount;
        position.momentPosition = momentIndex;
        mAdapterPositionArray.put(j, position);
        if (DEBUG) {
          position.print();
        }
        logD("position in adapter : " + j);
      }
      moment.positionInAdapter = mTotalPhotoCount;
      // For two moments of 4 and 6 photos, the first gets adapter 0, grid 0 and positions 0 to 3,
      // and its padding is 3 plus 2 filler cells. The second then gets adapter 4, grid 4 plus 5
      // (which is 9) and positions 4 to 9, and the total becomes 10.
      moment.positionInGridView = mTotalPhotoCount + finallyShotPhotoCount;
      moment.selectedCount = 0;
      mTotalPhotoCount += count;

      // Filler cells bring each moment up to a multiple of 3, and another 3 cells are added per
      // moment on top. Grid positions therefore run 3 to 5 cells ahead of adapter positions for
      // each earlier moment.
      int shotPhotoCount = (count % 3 == 0 ? 0 : (3 - count % 3));
      finallyShotPhotoCount += (3 + shotPhotoCount);

      mMomentList.add(moment);
      momentIndex++;
    }
  }
  
  private Moment momentArrayToObject(Object[] momentObject) {
    Moment moment = new Moment();
    // Each cast unboxes, so a null or differently typed slot throws here. The order of
    // MomentProperty has to match how the rows are built, and the COLLAGE_TYPE slot is not read.
    moment.id = (Long) momentObject[MomentProperty.MOMENT_ID.ordinal()];
    moment.count = (Integer) momentObject[MomentProperty.PHOTO_COUNT.ordinal()];
    moment.formatDate = (String) momentObject[MomentProperty.FORMAT_DATE.ordinal()];
    moment.longitude = (Double) momentObject[MomentProperty.LONGITUDE.ordinal()];
    moment.latitude = (Double) momentObject[MomentProperty.LATITUDE.ordinal()];
    moment.momentTime = (Long) momentObject[MomentProperty.MOMENT_TIME.ordinal()];
    moment.venueId = (String) momentObject[MomentProperty.VENUE_ID.ordinal()];
    moment.venueName = (String) momentObject[MomentProperty.VENUE_NAME.ordinal()];

    moment.selectedCount = 0;
    moment.positionInAdapter = 0;
    moment.positionInGridView = 0;
    
    return moment;
  }
  public void asyncPutMomentPhotos(final long momentId, final Object[] photos) {
    // Returns at once; the cache write happens later on a pool thread, so a read right after this
    // call may still find the old list or none.
    mExecutorThread.execute(new Runnable() {
      @Override
      public void run() {
        putMomentPhotos(momentId, photos);
      }
    });
  }
  public synchronized void putMomentPhotos(long momentId, Object[] photos) {
    // Replaces any earlier list for the moment. An empty photos array leaves the moment with no
    // entry at all.
    mMomentPhotos.remove(momentId);
    ArrayList<Object> photoList = new ArrayList<Object>();
    Collections.addAll(photoList, photos);
    if (photoList.size() > 0) {
      mMomentPhotos.put(momentId, photoList);
    }
  }

  public synchronized ArrayList<Object> getMomentPhotoList(long momentId) {
    return mMomentPhotos.get(momentId);
  }

  public boolean needLoadPhotos(long moemntId, int momentPos) {
    boolean needLoad = false;
    ArrayList<Object> photos = getMomentPhotoList(moemntId);
    Moment mm = getMoment(momentPos);
    // A load is needed when nothing is cached or the cached size differs from the moment's count.
    // If momentPos is out of range, only the missing-cache test applies.
    if (photos == null || (mm != null && photos.size() != mm.count)) {
      needLoad = true;
    }
    return needLoad;
  }

  public synchronized void clear() {
    clearAllDataExceptPhotoList();
    mMomentPhotos.clear();
  }

  public int getTotalPhotoCount() {
    return mTotalPhotoCount;
  }

  private void updateData() {
    // Same walk as updateMomentListAndData but over the current mMomentList, so after deletions
    // every index, offset and grid position is rebuilt from scratch and each selectedCount returns
    // to 0.
    mTotalPhotoCount = 0;
    mAdapterPositionArray.clear();
    if (mMomentList == null || mMomentList.size() == 0) {
      mTotalPhotoCount = 0;
    } else {
      int finallyShotPhotoCount = 0;
      for (int i = 0; i < mMomentList.size(); i++) {
        Moment moment = mMomentList.get(i);
        if (moment == null) {
          continue;
        }
        int count = moment.count;
        long momentId = moment.id;
        for (int j = mTotalPhotoCount; j < mTotalPhotoCount + count; j++) {
          AdapterPosition position = new AdapterPosition();
          position.momentId = momentId;
          position.positionInMoment = j - mTotalPhotoCount;
          position.momentPosition = i;
          mAdapterPositionArray.put(j, position);
        }
        moment.positionInAdapter = mTotalPhotoCount;
        moment.positionInGridView = mTotalPhotoCount + finallyShotPhotoCount;
        moment.selectedCount = 0;
        mTotalPhotoCount += count;

        int shotPhotoCount = (count % 3 == 0 ? 0 : (3 - count % 3));
        finallyShotPhotoCount += (3 + shotPhotoCount);
      }
    }
    logD("update total photo count: " + mTotalPhotoCount);
  }

  public AdapterPosition getAdapterPosition(int position) {
    // The size check works as a range check because the keys are contiguous from 0, so size equals
    // mTotalPhotoCount.
    if (position < mAdapterPositionArray.size() && position >= 0) {
      return mAdapterPositionArray.get(position);
    }
    return null;
  }

  private void clearAllDataExceptPhotoList() {
    // Venues are cleared with the moments, but mMomentPhotos is kept, so already loaded photos
    // survive a refresh of the moment list.
    mMomentList.clear();
    mVenueMap.clear();
    clearPositionData();
  }

  private void clearPositionData() {
    // When called right after mMomentList.clear(), this loop has nothing to reset, and only the
    // position table and total are cleared.
    for (int i = 0; i < mMomentList.size(); i++) {
      Moment moment = mMomentList.get(i);
      moment.clearPositionData();
    }
    mAdapterPositionArray.clear();
    mTotalPhotoCount = 0;
  }

  public synchronized void updateCachedDataSource(Set<Long> removePhotoItems) {
    Iterator<Moment> momentIterator = mMomentList.iterator();
    while (momentIterator.hasNext()) {
      Moment mm = momentIterator.next();
      long moemntId = mm.id;
      // Only moments with selected photos change: the new count is the old count minus
      // selectedCount, floored at 0. For example, 5 photos with 2 selected leaves 3, while 2
      // photos with 2 selected drops the moment and its cached photos.
      if (mm.selectedCount > 0) {
        int oldCount = mm.count;
        int newCount = oldCount - mm.selectedCount;
        if (newCount < 0) {
          newCount = 0;
        }
        if (newCount == 0) {
          momentIterator.remove();
          mMomentPhotos.remove(moemntId);
          continue;
        }
        // Removes only cached rows whose ids are in the set. If the cached list's size then
        // differs from the new count, needLoadPhotos reports that a reload is needed.
        updateCachedMomentPhotos(moemntId, removePhotoItems);
        mm.count = newCount;
      }
    }
    // Every later photo's flat index shifts when a count changes, so the position table is rebuilt
    // after any change.
    clearPositionData();
    updateData();
  }

  public synchronized void updateCachedDataSource(long momentId, long photoId) {
    Iterator<Moment> momentIterator = mMomentList.iterator();
    while (momentIterator.hasNext()) {
      Moment mm = momentIterator.next();
      long moemntId = mm.id;
      // Only the first moment with a matching id is changed, and the loop stops there; with no
      // match, positions are still recomputed.
      if (momentId == moemntId) {
        int oldCount = mm.count;
        int newCount = oldCount - 1;
        if (newCount < 0) {
          newCount = 0;
        }
        if (newCount == 0) {
          momentIterator.remove();
          mMomentPhotos.remove(momentId);
        } else {
          HashSet<Long> delItem = new HashSet<Long>();
          delItem.add(photoId);
          updateCachedMomentPhotos(momentId, delItem);
          mm.count = newCount;
        }
        break;
      }
    }
    clearPositionData();
    updateData();
  }

  private void updateCachedMomentPhotos(long momentId, Set<Long> removePhotoItems) {
    if (removePhotoItems == null || removePhotoItems.size() == 0) {
      return;
    }
    // Runs only from synchronized methods; getMomentPhotoList takes the same lock again, which
    // Java's reentrant monitors allow.
    ArrayList<Object> photoList = getMomentPhotoList(momentId);

    if (photoList != null && photoList.size() > 0) {
      Iterator<Object> iterator = photoList.iterator();
      while (iterator.hasNext()) {
        Object[] photoObject = (Object[]) iterator.next();
        // Here PHOTO_ID is read as a Long, and the set lookup uses the boxed value.
        long photoId = (Long) photoObject[PhotoProperty.PHOTO_ID.ordinal()];
        if (removePhotoItems.contains(photoId)) {
          iterator.remove();
        }
      }
    }
  }

  /**
   * Leaves counts and positions alone; only the selection tallies go to 0.
   */
  public void clearSelectedCount() {
    for (int i = 0; i < mMomentList.size(); i++) {
      Moment moment = mMomentList.get(i);
      moment.selectedCount = 0;
    }
  }

  public void putVenue(String venueId, Object[] venue) {
    mVenueMap.put(venueId, venue);
  }

  public Object[] getVenue(String venueId) {
    return mVenueMap.get(venueId);
  }

  public static enum MomentProperty {
    /**
     * Ordinals index the moment rows read in momentArrayToObject, so this order must match how the
     * rows are built.
     */
    MOMENT_ID, VENUE_ID, VENUE_NAME, LONGITUDE, LATITUDE, COLLAGE_TYPE, MOMENT_TIME, PHOTO_COUNT, FORMAT_DATE;
  }

  public static enum PhotoProperty {
    /**
     * Ordinals index cached photo rows; in this class only PHOTO_ID is read.
     */
    PHOTO_ID, FULLPATH, GCID, DJANGO_ID, EXIF, FILE_SIZE, TIME, ASPECTRATIO
  }

  public static enum VenueProperty {
    ID, NAME, LONGITUDE, LATITUDE, COUNTRY, PROVINCE, ADDRESS, CITY, CITY_CODE, DISTANCE, MATCH, DISTRICT
  }

  /**
   * Gates the print calls in updateMomentListAndData.
   */
  private static boolean DEBUG = false;

  private static void logD(String text) {
  }
}
