/*
 * Stand-in for the django file client's HttpDjangoClient (not served by any registry): a small
 * working client of the django file service over the pooled HttpClient of HttpConnectionManager.
 * Every call sends the cookie DjangoConstant.COOKIE_FORMAT (uid, acl) and appKey; JSON answers are
 * {"code":..,"msg":..,"data":..}, downloads answer the raw bytes (200/206) or a JSON error.
 * The server replacement (NornevikServer, its django part) serves these paths and parameters.
 */
package com.taobao.django.client.impl;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taobao.django.client.DjangoClient;
import com.taobao.django.client.api.FileApi;
import com.taobao.django.client.api.ImageApi;
import com.taobao.django.client.api.StreamApi;
import com.taobao.django.client.api.enums.ChunkApiInfo;
import com.taobao.django.client.api.enums.FileApiInfo;
import com.taobao.django.client.api.enums.ImageApiInfo;
import com.taobao.django.client.api.enums.StreamApiInfo;
import com.taobao.django.client.api.enums.TokenApiInfo;
import com.taobao.django.client.config.Env;
import com.taobao.django.client.exception.DjangoClientException;
import com.taobao.django.client.exception.TransferCanceledException;
import com.taobao.django.client.io.ChunkTransferredListener;
import com.taobao.django.client.io.ProgressFileBody;
import com.taobao.django.client.io.ProgressInputStreamBody;
import com.taobao.django.client.io.TransferredListener;
import com.taobao.django.client.module.BaseDownResp;
import com.taobao.django.client.module.BaseResp;
import com.taobao.django.client.module.req.ChunkUpTxnCommitReq;
import com.taobao.django.client.module.req.ChunkUpTxnOpenReq;
import com.taobao.django.client.module.req.ChunkUpTxnProcessReq;
import com.taobao.django.client.module.req.FileUpReq;
import com.taobao.django.client.module.req.FilesDownReq;
import com.taobao.django.client.module.req.StreamApiReq;
import com.taobao.django.client.module.req.ThumbnailsDownReq;
import com.taobao.django.client.module.resp.ChunkUpTxnCommitResp;
import com.taobao.django.client.module.resp.ChunkUpTxnOpenResp;
import com.taobao.django.client.module.resp.ChunkUpTxnProcessResp;
import com.taobao.django.client.module.resp.FileUpResp;
import com.taobao.django.client.module.resp.FilesDownResp;
import com.taobao.django.client.module.resp.StreamCommitTaskResp;
import com.taobao.django.client.module.resp.ThumbnailsDownResp;
import com.taobao.django.client.util.DjangoConstant;

import org.apache.commons.io.input.BoundedInputStream;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpDjangoClient extends DjangoClient implements FileApi, ImageApi, StreamApi {
    private static final String TAG = "DjangoClient";

    private final HttpConnectionManager connectionManager;
    private final Gson gson = new Gson();

    private HttpDjangoClient(HttpConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    public static DjangoClient regeisterClient(Context context, String appKey, String appSecret,
            String acl, String uid, Env env) {
        HttpConnectionManager manager = new HttpConnectionManager(env);
        manager.setAppKey(appKey);
        manager.setAppSecret(appSecret);
        manager.setAcl(acl);
        manager.setUid(uid);
        return new HttpDjangoClient(manager);
    }

    @Override
    public FileApi getFileApi() {
        return this;
    }

    @Override
    public ImageApi getImageApi() {
        return this;
    }

    @Override
    public StreamApi getStreamApi() {
        return this;
    }

    @Override
    public void release(BaseDownResp resp) {
        if (resp == null) {
            return;
        }
        if (resp.getResp() != null) {
            EntityUtils.consumeQuietly(resp.getResp().getEntity());
        }
        if (resp.getMethod() != null) {
            resp.getMethod().releaseConnection();
        }
    }

    @Override
    public long getCorrectServerTime() {
        HttpGet get = new HttpGet(url(TokenApiInfo.GET_TOKEN.getApi(), null));
        try {
            HttpResponse response = execute(get);
            String body = EntityUtils.toString(response.getEntity(), DjangoConstant.DEFAULT_CHARSET);
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            return json.getAsJsonObject("data").get("serverTime").getAsLong();
        } catch (Exception e) {
            throw new DjangoClientException("cannot read the server time", e);
        } finally {
            get.releaseConnection();
        }
    }

    // ---- FileApi

    @Override
    public FilesDownResp downloadBatch(FilesDownReq req) {
        HttpGet get = new HttpGet(url(FileApiInfo.DOWNLOAD_BATCH.getApi(), req.getUrlParameter(),
                "fileIds", req.getFileIds(), "source", req.getSource()));
        if (req.getRange() != null) {
            get.setHeader("Range", req.getRange());
        }
        return download(get, new FilesDownResp());
    }

    @Override
    public FileUpResp uploadDirect(FileUpReq req) {
        MultipartEntityBuilder builder = multipart("md5", req.getMd5(), "gcid", req.getGcid(), "ext", req.getExt());
        builder.addPart("file", new ProgressFileBody(req.getFile(), ContentType.DEFAULT_BINARY,
                req.getFile().getName(), req.getTransferredListener()));
        HttpPost post = new HttpPost(url(FileApiInfo.UPLOAD_DIRECT.getApi(), null));
        post.setEntity(builder.build());
        return call(post, FileUpResp.class);
    }

    @Override
    public ChunkUpTxnOpenResp uploadChunkOpen(ChunkUpTxnOpenReq req) {
        HttpPost post = new HttpPost(url(ChunkApiInfo.CHUNK_OPEN.getApi(), null));
        post.setEntity(multipart("size", String.valueOf(req.getSize()), "ext", req.getExtension()).build());
        return call(post, ChunkUpTxnOpenResp.class);
    }

    @Override
    public ChunkUpTxnProcessResp uploadChunkProcess(final ChunkUpTxnProcessReq req) {
        File file = req.getFile();
        long start = (req.getSequence() - 1) * req.getChunkSize();
        long length = Math.max(0, Math.min(req.getChunkSize(), file.length() - start));
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            long skipped = 0;
            while (skipped < start) {
                skipped += in.skip(start - skipped);
            }
            final ChunkTransferredListener listener = req.getChunkTransferredListener();
            TransferredListener progress = new TransferredListener() {
                @Override
                public void onTransferred(long transferred) {
                    if (listener != null) {
                        listener.onChunkTransferred(req.getSequence(), transferred);
                    }
                }
            };
            MultipartEntityBuilder builder = multipart("fileId", req.getFileId(),
                    "sequence", String.valueOf(req.getSequence()), "md5", req.getMd5(), "gcid", req.getGcid());
            builder.addPart("chunk", new ProgressInputStreamBody(new BoundedInputStream(in, length),
                    ContentType.DEFAULT_BINARY, file.getName(), progress));
            HttpPost post = new HttpPost(url(ChunkApiInfo.CHUNK_PROCESS.getApi(), null));
            post.setEntity(builder.build());
            return call(post, ChunkUpTxnProcessResp.class);
        } catch (IOException e) {
            Log.e(TAG, "uploadChunkProcess", e);
            return failed(ChunkUpTxnProcessResp.class, e);
        } finally {
            closeQuietly(in);
        }
    }

    @Override
    public ChunkUpTxnCommitResp uploadChunkCommit(ChunkUpTxnCommitReq req) {
        HttpPost post = new HttpPost(url(ChunkApiInfo.CHUNK_COMMIT.getApi(), null));
        post.setEntity(multipart("fileId", req.getFileId()).build());
        return call(post, ChunkUpTxnCommitResp.class);
    }

    // ---- ImageApi

    @Override
    public ThumbnailsDownResp downloadThumbnails(ThumbnailsDownReq req) {
        HttpGet get = new HttpGet(url(ImageApiInfo.DOWNLOAD_THUMBNAILS.getApi(), req.getUrlParameter(),
                "fileIds", req.getFileIds(), "zoom", req.getZoom(), "source", req.getSource()));
        return download(get, new ThumbnailsDownResp());
    }

    // ---- StreamApi

    @Override
    public BaseDownResp getContent(StreamApiReq req) {
        return download(new HttpGet(url(StreamApiInfo.GET_CONTENT.getApi(), null, streamParams(req))),
                new BaseDownResp());
    }

    @Override
    public StreamCommitTaskResp commitTask(StreamApiReq req) {
        HttpPost post = new HttpPost(url(StreamApiInfo.COMMIT_TASK.getApi(), null));
        post.setEntity(multipart(streamParams(req)).build());
        return call(post, StreamCommitTaskResp.class);
    }

    private static String[] streamParams(StreamApiReq req) {
        return new String[] {"fileIds", req.getFileId(), "biz", req.getBiz(), "fmt", req.getFmt(),
                "source", req.getSource(), "fileName", req.getFileName(), "ext", req.getExt(),
                "size", req.getSize() > 0 ? String.valueOf(req.getSize()) : null,
                "createTime", req.getCreateTime() > 0 ? String.valueOf(req.getCreateTime()) : null};
    }

    // ---- HTTP

    private HttpResponse execute(HttpRequestBase request) throws IOException {
        request.setHeader("Cookie", String.format(DjangoConstant.COOKIE_FORMAT,
                connectionManager.getUid(), connectionManager.getAcl()));
        if (DEBUG) {
            Log.i(TAG, request.getMethod() + " " + request.getURI());
        }
        return connectionManager.getConnection().execute(request);
    }

    /** Runs a call answered by JSON; a failure to reach or read the server gives code -1. */
    private <T extends BaseResp> T call(HttpRequestBase request, Class<T> type) {
        try {
            HttpResponse response = execute(request);
            String body = EntityUtils.toString(response.getEntity(), DjangoConstant.DEFAULT_CHARSET);
            T resp = gson.fromJson(body, type);
            if (resp == null) {
                throw new IOException("empty answer, HTTP " + response.getStatusLine().getStatusCode());
            }
            return resp;
        } catch (TransferCanceledException e) {
            request.abort();
            throw e;
        } catch (Exception e) {
            Log.e(TAG, "call " + request.getURI(), e);
            request.abort();
            return failed(type, e);
        } finally {
            request.releaseConnection();
        }
    }

    /** Runs a download: 200/206 give code 0 with the open answer, else the JSON error's code. */
    private <T extends BaseDownResp> T download(HttpRequestBase request, T resp) {
        resp.setMethod(request);
        try {
            HttpResponse response = execute(request);
            resp.setResp(response);
            int status = response.getStatusLine().getStatusCode();
            if (status == 200 || status == 206) {
                resp.setCode(DjangoConstant.DJANGO_OK);
            } else {
                String body = EntityUtils.toString(response.getEntity(), DjangoConstant.DEFAULT_CHARSET);
                BaseResp error = null;
                try {
                    error = gson.fromJson(body, BaseResp.class);
                } catch (RuntimeException notJson) {
                    // the status code stands for the error
                }
                resp.setCode(error != null && error.getCode() != 0 ? error.getCode() : status);
                resp.setMsg(error != null ? error.getMsg() : body);
            }
        } catch (Exception e) {
            Log.e(TAG, "download " + request.getURI(), e);
            request.abort();
            resp.setCode(-1);
            resp.setMsg(String.valueOf(e));
        }
        return resp;
    }

    private static <T extends BaseResp> T failed(Class<T> type, Exception e) {
        try {
            T resp = type.newInstance();
            resp.setCode(-1);
            resp.setMsg(String.valueOf(e));
            return resp;
        } catch (Exception reflect) {
            throw new DjangoClientException("cannot make " + type, reflect);
        }
    }

    private static MultipartEntityBuilder multipart(String... params) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create()
                .setMode(HttpMultipartMode.BROWSER_COMPATIBLE).setCharset(DjangoConstant.DEFAULT_CHARSET);
        ContentType text = ContentType.create("text/plain", DjangoConstant.DEFAULT_CHARSET);
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                builder.addTextBody(params[i], params[i + 1], text);
            }
        }
        return builder;
    }

    /** api?appKey=..&name=value.. (null values left out), then the caller's extra "k=v&.." text. */
    private String url(String api, String extra, String... params) {
        StringBuilder sb = new StringBuilder(api).append("?appKey=").append(encode(connectionManager.getAppKey()));
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                sb.append('&').append(params[i]).append('=').append(encode(params[i + 1]));
            }
        }
        if (extra != null) {
            for (String pair : extra.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                sb.append('&').append(encode(eq < 0 ? pair : pair.substring(0, eq)));
                if (eq >= 0) {
                    sb.append('=').append(encode(pair.substring(eq + 1)));
                }
            }
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, DjangoConstant.DEFAULT_CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
            // nothing to do
        }
    }
}
