/*
 * Requests a link for one file with a GET to FILE_SHARE_API. The query is built by filling
 * GET_STR's thirteen placeholders from the user info, the file model, the local IP and the OS
 * release. The reply is parsed into a FileLinkResponse. After the account error check, it reaches
 * the listener only when errNo is 0, and otherwise the error listener gets a bare VolleyError.
 */
package com.nornevik.android.library.file.request;

import android.content.Context;
import android.os.Build;

import com.android.volley.NetworkResponse;
import com.android.volley.ext.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.account.AccountManager;
import com.nornevik.android.library.config.API;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.file.response.FileLinkResponse;
import com.nornevik.android.library.file.response.FileLinkResponseParser;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.util.CommonUtil;

import java.net.URLEncoder;
import java.text.MessageFormat;

public class FileLinkGetRequest extends Request<FileLinkResponse> {

    /**
     * Placeholders {0} to {12} map in order to the constructor's format arguments; only filePath
     * is URL-encoded, and the other values go in unescaped.
     */
    private static final String GET_STR = "?m=open&userid={0}&sid={1}&ip={2}&userName={3}&gcid={4}&filePath={5}&fileHost={6}&fileSize={7}&updateTime={8}&platform={9}&platformVersion={10}&protocolVersion={11}&djangoId={12}";
    /**
     * Fills placeholder {11}.
     */
    private static final int OUTSIDELINKPROTOCAL_VERSION = 2;

    private Response.Listener<FileLinkResponse> mListener;
    private Response.ErrorListener mErrorListener;

    public FileLinkGetRequest(Context context, UserInfo userInfo, FileModel model,
                              Response.Listener<FileLinkResponse> listener,
                              Response.ErrorListener errorListener) {
        // MessageFormat formats numbers with locale grouping (1234567 would become "1,234,567"),
        // so the length and date are passed through String.valueOf first; the protocol version 2
        // has one digit and stays "2".
        super(Method.GET, API.getInstance(context).FILE_SHARE_API + MessageFormat.format(GET_STR,
                userInfo.getUid(),
                userInfo.getSid(),
                CommonUtil.getLocalIpAddress(),
                userInfo.getloginName(),
                model.gcid,
                URLEncoder.encode(model.getFullPath()),
                userInfo.getDownLoadUrl(model.getHostId()),
                String.valueOf(model.fileLength),
                String.valueOf(model.lastModifyDate),
                "android",
                Build.VERSION.RELEASE,
                OUTSIDELINKPROTOCAL_VERSION,
                model.djangoid), errorListener);
        mListener = listener;
        mErrorListener = errorListener;
        setNeedAccessDatabase(false);
        setNeedAccessFilesystem(false);
    }

    @Override
    protected Response<FileLinkResponse> parseNetworkResponse(NetworkResponse pNetworkResponse) {
        FileLinkResponseParser parser = new FileLinkResponseParser(pNetworkResponse);
        return Response.success(parser.parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> pResponse) {
    }

    @Override
    protected void accessFilesystem(Response<?> pResponse) {
    }

    @Override
    protected void deliverResponse(FileLinkResponse pNetworkResult) {
        if (pNetworkResult != null) {
            AccountManager.getInstance().processAccountError(pNetworkResult.errNo);
            if (pNetworkResult.errNo == 0) {
                mListener.onResponse(pNetworkResult);
                return;
            }
        }

        // The same message-less error covers a null result and a non-zero errNo.
        mErrorListener.onErrorResponse(new VolleyError());
    }
}
