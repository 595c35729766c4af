/*
 * Stand-in for the app's modified Picasso (see Picasso.java here): the disk cache of pictures from
 * the django image service. A picture of gcid at zoomType lives where Settings' Clear cache
 * (ClearCacheUtil) sizes and clears it: <external cache>/picasso-cache/<gcid>/<zoomType>.jpg.
 */
package com.squareup.picasso;

import android.content.Context;
import android.text.TextUtils;

import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.taobao.django.client.DjangoClient;
import com.taobao.django.client.module.req.ThumbnailsDownReq;
import com.taobao.django.client.module.resp.ThumbnailsDownResp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCacheUtil {
    private static final ImageCacheUtil INSTANCE = new ImageCacheUtil();

    public static ImageCacheUtil getInstance() {
        return INSTANCE;
    }

    public String getOriginalCacheFilePath(Context context, int zoomType, String gcid, String djangoId) {
        File cache = context.getExternalCacheDir();
        if (TextUtils.isEmpty(gcid) || cache == null) {
            return null;
        }
        return cache + "/picasso-cache/" + gcid + "/" + zoomType + ".jpg";
    }

    /** The cached file, downloaded through the django image API first when missing. */
    File fetch(Context context, int zoomType, String gcid, String djangoId) throws IOException {
        String path = getOriginalCacheFilePath(context, zoomType, gcid, djangoId);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (file.exists()) {
            return file;
        }
        ThumbnailsDownReq req;
        if (!TextUtils.isEmpty(djangoId)) {
            req = new ThumbnailsDownReq(djangoId, Common.getDjangoStandardizedThumbnailType(zoomType));
        } else {
            req = new ThumbnailsDownReq(gcid, Common.getThumbnailType(zoomType));
            req.setSource("nornevik");
        }
        DjangoClient client = NornevikAppRuntime.getInstance().getDjangoClient();
        ThumbnailsDownResp resp = client.getImageApi().downloadThumbnails(req);
        try {
            if (!resp.isSuccess()) {
                throw new IOException("thumbnail " + gcid + " not available: " + resp.getCode());
            }
            file.getParentFile().mkdirs();
            File part = new File(path + ".kb");
            InputStream in = resp.getResp().getEntity().getContent();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot write " + path);
            }
            return file;
        } finally {
            client.release(resp);
        }
    }
}
