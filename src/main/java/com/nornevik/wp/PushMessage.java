/*
 * Shows a pushed message's title and content from intent extras and offers to open it. The check
 * button, hidden when there is no url, starts the Web activity: with the remote url when the
 * network is connected, and otherwise with a cached local file named by the message id. Cancel and
 * back delete that cached file, and destroying the screen cancels the push notification.
 */
package com.nornevik.wp;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.activity.BaseActivity;
import com.nornevik.wp.notification.NornevikNotificationManager;
import com.nornevik.wp.statistices.NornevikUIAction;

import java.io.File;

public class PushMessage extends BaseActivity implements View.OnClickListener {

    private TextView textTitle;
    private TextView textContent;
    private Button btnCancel;
    private Button btnOk;
    private String webUrl;
    private String msgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.message);
        getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, android.R.drawable.ic_dialog_info);
        init();
    }

    private void init() {
        textTitle = (TextView) this.findViewById(R.id.text_title);
        textContent = (TextView) this.findViewById(R.id.text_content);
        btnCancel = (Button) this.findViewById(R.id.btn_cancel);
        btnOk = (Button) this.findViewById(R.id.btn_check);

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The extras bundle must be present. The id names the cached file under Const.DIR_MESSAGE,
        // and the url decides whether the check button is shown.
        msgId = bundle.getString("id");
        webUrl = bundle.getString("url");
        String title = bundle.getString("title");
        String content = bundle.getString("content");
        textTitle.setText(title);
        textContent.setText(content);
        btnCancel.setOnClickListener(this);
        btnOk.setOnClickListener(this);
        if (webUrl == null) {
            btnOk.setVisibility(View.GONE);
        }

        // 统计消息被用户打开
        NornevikUIAction.insertUIaction(NornevikUIAction.UI_ACTION_MSGOPEN);
    }

    @Override
    protected void onDestroy() {
        // Removes the push notification however the screen closes, including after showMsg or
        // cancel.
        NornevikNotificationManager.getInstance().cancel(NornevikNotificationManager.NOTIFICATION_ID_CMNSPUSH);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view == btnCancel) {
            // 取消按钮删除缓存消息文件
            delMsgHtml(msgId);
            finish();
        } else if (view == btnOk) {
            // 确定按钮显示消息内容
            showMsg();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back deletes the cached file and finishes, then still passes the key to the default
        // handling, whose result is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 按返回按钮删除缓存消息文件
            delMsgHtml(msgId);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showMsg() {
        Intent intent = new Intent(this, Web.class);
        Bundle bundle = new Bundle();
        if (NornevikAppRuntime.getInstance().getNetworkStatus().isConnected()) {
            bundle.putString("url", webUrl);
        } else {
            bundle.putString("url", "file://" + Const.DIR_MESSAGE + "/" + msgId);
            bundle.putString("type", "message");
        }
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    /**
     * 删除缓存消息文件
     */
    private void delMsgHtml(String msgId) {
        // Builds the same path as the offline url in showMsg; a file that does not exist is
        // skipped.
        File msgfile = new File(Const.DIR_MESSAGE + "/" + msgId);
        if (msgfile.exists()) {
            msgfile.delete();
        }
    }
}
