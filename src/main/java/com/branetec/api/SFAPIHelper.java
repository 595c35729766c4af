/*
 * Static entry points for album and media-item requests. Each one turns the app-facing SFISession
 * into an internal SFCSession through SFISessionManager.validateSessionFromAppOrThrow, then passes
 * it to SFAccountManager or SFAlbumsResource and returns that call's result unchanged. Validation
 * runs before every request, so a session that fails it never reaches a resource call, and its
 * SFException goes straight to the caller.
 */
package com.branetec.api;

import com.branetec.android.generated.bean.Album;
import com.branetec.android.generated.bean.MediaItem;
import com.branetec.auth.SFISession;
import com.branetec.checkout.SFException;
import com.branetec.internal.api.SFAlbumsResource;
import com.branetec.internal.datamodel.SFAccountManager;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.datamodel.SFISessionManager;

import java.util.List;

import org.json.JSONObject;

public class SFAPIHelper {

	public static final List<MediaItem> getAlbumMediaItems(SFISession sfiSession, String albumId) throws SFException{
		SFCSession sfCSession = SFISessionManager.validateSessionFromAppOrThrow(sfiSession);

		return SFAccountManager.getAlbumMediaItems(sfCSession, albumId);

	}
	public static final List<Album> getAlbums(SFISession sfiSession) throws SFException{
		SFCSession sfCSession = SFISessionManager.validateSessionFromAppOrThrow(sfiSession);

		return SFAlbumsResource.get(sfCSession);

	}
	public static final List<Album> createAlbum(SFISession sfiSession, Album album) throws SFException{
		SFCSession sfCSession = SFISessionManager.validateSessionFromAppOrThrow(sfiSession);

		return SFAlbumsResource.post(sfCSession, album);

	}
	/**
	 * Unlike the other calls, this one returns the JSONObject from SFAlbumsResource.delete as it
	 * is, not a list.
	 */
	public static final JSONObject deleteAlbum(SFISession sfiSession, Album album) throws SFException{
		SFCSession sfCSession = SFISessionManager.validateSessionFromAppOrThrow(sfiSession);

		return SFAlbumsResource.delete(sfCSession, album);

	}
}
