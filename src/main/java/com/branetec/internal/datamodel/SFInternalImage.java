/*
 * Holds one row of the image table in memory, as built by SFImageManager from a cursor; all fields
 * but the status are fixed at construction.
 */
package com.branetec.internal.datamodel;

import android.net.Uri;

public class SFInternalImage {

	public static enum Status { SAVED_LOCALLY, UPLOADED, UPLOAD_FAILED };

	/**
	 * The table ROWID, which SFImageManager uses both as the update key and as the in-progress
	 * upload key.
	 */
	private final long m_oid;
	private final long m_projectRowid;
	private final Uri m_imageUri;
	private final String m_surfaceCategory;
	private final int m_surfaceNumber;
	/**
	 * Only field that can change; setStatus alters this object, not the database row.
	 */
	private Status m_status;


	SFInternalImage(long oid, long projectRowid, Uri imageUrl, String category,
			int surfaceNumber, Status status) {
		super();
		m_oid = oid;
		m_projectRowid = projectRowid;
		m_imageUri = imageUrl;
		m_surfaceCategory = category;
		m_surfaceNumber = surfaceNumber;
		m_status = status;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	SFInternalImage setStatus(Status s) {
		m_status =s;
		return this;
	}

	long getOid() {
		return m_oid;
	}

	public long getProjectRowid() {
		return m_projectRowid;
	}

	public int getSurfaceNumber() {
		return m_surfaceNumber;
	}

	public String getSurfaceCategory() {
		return m_surfaceCategory;
	}

	public Status getStatus() {
		return m_status;
	}

	Uri getImageUri() {
		return m_imageUri;
	}

	@Override
	public String toString() {
		return "CImage [oid=" + m_oid + ", projectRowid=" + m_projectRowid
				+ ", imageUrl=" + m_imageUri + ", surfaceCategory=" + m_surfaceCategory
				+ ", surfaceNumber=" + m_surfaceNumber + ", status=" + m_status
				+ "]";
	}


}
