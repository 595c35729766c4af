/*
 * Shows an invite short link passed in the launching intent, plus a grid of social network icons.
 * Tapping an icon opens that network's share page through Common.openUrl. onCreate reads the link
 * and fills the inner adapter with one decoded bitmap per entry in imagesRes. It then registers
 * the activity as the grid's click listener. The grid position picks both the icon and the URL
 * pair, so imagesRes and webUrls must stay in the same order, with webUrls holding exactly two
 * strings per icon.
 */
package com.nornevik.wp.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityFragmentLoginBase;
import com.nornevik.wp.util.Common;

import java.util.ArrayList;

public class SNSShare extends ActivityFragmentLoginBase implements AdapterView.OnItemClickListener {

    private GridView gridView;
    private ShareSNSAdapter adapter;
    /**
     * Icon order defines the grid positions, and position p uses the webUrls entries 2p and 2p+1.
     */
    private int[] imagesRes = {R.drawable.kb_ic_share_renren, R.drawable.kb_ic_share_sina,
            R.drawable.kb_ic_kaixin};

    // Pairs of URL prefix and suffix per network; the short link goes between them
    private String[] webUrls = {
            "http://share.renren.com/share/buttonshare.do?link=",
            "&title=Hi~%EF%BC%8C%E6%88%91%E6%9C%80%E8%BF%91%E4%BD%BF%E7%94%A8%E4%BA%8610TB%2B%E8%B6%85%E5%A4%A7%E7%A9%BA%E9%97%B4%E5%85%8D%E8%B4%B9%E7%BD%91%E7%BB%9CU%E7%9B%98%E2%80%94%40%E9%85%B7%E7%9B%98%EF%BC%8C%E7%85%A7%E7%89%87%E6%97%A0%E9%99%90%E5%AD%98%E5%82%A8%EF%BC%8C%E4%B8%8D%E9%99%90%E6%96%87%E4%BB%B6%E5%A4%A7%E5%B0%8F%EF%BC%8C%E6%89%8B%E6%9C%BA%E7%94%B5%E8%84%91%E9%83%BD%E5%8F%AF%E4%BD%BF%E7%94%A8%EF%BC%8C%E4%B8%80%E8%B5%B7%E6%9D%A5%E4%BD%93%E9%AA%8C%E5%90%A7%EF%BC%81%E9%80%9A%E8%BF%87%E4%B8%8B%E9%9D%A2%E7%9A%84%E5%9C%B0%E5%9D%80%E6%B3%A8%E5%86%8C%EF%BC%8C%E4%BD%A0%E5%92%8C%E6%88%91%E9%83%BD%E5%B0%86%E9%A2%9D%E5%A4%96%E8%8E%B7%E5%BE%9710GB%E7%9A%84%E9%85%B7%E7%9B%98%E7%A9%BA%E9%97%B4+",
            "http://v.t.sina.com.cn/share/share.php?title=Hi~%EF%BC%8C%E6%88%91%E6%9C%80%E8%BF%91%E4%BD%BF%E7%94%A8%E4%BA%8610TB%2B%E8%B6%85%E5%A4%A7%E7%A9%BA%E9%97%B4%E5%85%8D%E8%B4%B9%E7%BD%91%E7%BB%9CU%E7%9B%98%E2%80%94%40%E9%85%B7%E7%9B%98%EF%BC%8C%E7%85%A7%E7%89%87%E6%97%A0%E9%99%90%E5%AD%98%E5%82%A8%EF%BC%8C%E4%B8%8D%E9%99%90%E6%96%87%E4%BB%B6%E5%A4%A7%E5%B0%8F%EF%BC%8C%E6%89%8B%E6%9C%BA%E7%94%B5%E8%84%91%E9%83%BD%E5%8F%AF%E4%BD%BF%E7%94%A8%EF%BC%8C%E4%B8%80%E8%B5%B7%E6%9D%A5%E4%BD%93%E9%AA%8C%E5%90%A7%EF%BC%81%E9%80%9A%E8%BF%87%E4%B8%8B%E9%9D%A2%E7%9A%84%E5%9C%B0%E5%9D%80%E6%B3%A8%E5%86%8C%EF%BC%8C%E4%BD%A0%E5%92%8C%E6%88%91%E9%83%BD%E5%B0%86%E9%A2%9D%E5%A4%96%E8%8E%B7%E5%BE%9710GB%E7%9A%84%E9%85%B7%E7%9B%98%E7%A9%BA%E9%97%B4+&url=",
            "&source=bookmark&appkey=YOUR_APP_KEY",
            "http://www.kaixin001.com/repaste/share.php?rtitle=Hi~%EF%BC%8C%E6%88%91%E6%9C%80%E8%BF%91%E4%BD%BF%E7%94%A8%E4%BA%8610TB%2B%E8%B6%85%E5%A4%A7%E7%A9%BA%E9%97%B4%E5%85%8D%E8%B4%B9%E7%BD%91%E7%BB%9CU%E7%9B%98%E2%80%94%40%E9%85%B7%E7%9B%98%EF%BC%8C%E7%85%A7%E7%89%87%E6%97%A0%E9%99%90%E5%AD%98%E5%82%A8%EF%BC%8C%E4%B8%8D%E9%99%90%E6%96%87%E4%BB%B6%E5%A4%A7%E5%B0%8F%EF%BC%8C%E6%89%8B%E6%9C%BA%E7%94%B5%E8%84%91%E9%83%BD%E5%8F%AF%E4%BD%BF%E7%94%A8%EF%BC%8C%E4%B8%80%E8%B5%B7%E6%9D%A5%E4%BD%93%E9%AA%8C%E5%90%A7%EF%BC%81%E9%80%9A%E8%BF%87%E4%B8%8B%E9%9D%A2%E7%9A%84%E5%9C%B0%E5%9D%80%E6%B3%A8%E5%86%8C%EF%BC%8C%E4%BD%A0%E5%92%8C%E6%88%91%E9%83%BD%E5%B0%86%E9%A2%9D%E5%A4%96%E8%8E%B7%E5%BE%9710GB%E7%9A%84%E9%85%B7%E7%9B%98%E7%A9%BA%E9%97%B4+&rurl=",
            "&rcontent="
    };

    /**
     * Taken from the intent's "url" extra and placed between a network's prefix and suffix on each
     * click.
     */
    private String shortUrl;

    @Override
    protected boolean checkWrappingSliding() {
        return true;
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kb_share_invite_link);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // Without extras nothing is set up: the grid gets no adapter and no click listener, so
        // onItemClick is never reached.
        if (intent != null && intent.getExtras() != null) {
            shortUrl = intent.getExtras().getString("url");
            TextView shareLink = (TextView) findViewById(R.id.share_link_textview);
            shareLink.setText(getString(R.string.setting_share_register_link_content) + shortUrl);
            gridView = (GridView) findViewById(R.id.share_gridview);
            adapter = new ShareSNSAdapter();
            // Decodes one image ahead: each pass adds the bitmap already decoded, then decodes the
            // next index if one remains. With three icons, i=0 adds icon 0 and decodes 1, i=1 adds
            // 1 and decodes 2, and i=2 adds 2 and decodes nothing.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imagesRes[0]);
            for (int i = 0; i < imagesRes.length; i++) {
                adapter.addItem(bitmap);
                if (i + 1 < imagesRes.length) {
                    bitmap = BitmapFactory.decodeResource(getResources(), imagesRes[i + 1]);
                }
            }
            // After the loop, bitmap holds the last icon, so that icon's width becomes the column
            // width for every icon.
            gridView.setColumnWidth(bitmap.getWidth());
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: tapping position 1 joins webUrls[2], the short link and webUrls[3].
        String url = webUrls[position * 2] + shortUrl + webUrls[position * 2 + 1];
        Common.openUrl(this, url);
    }

    /**
     * Backs the grid with an in-memory list of bitmaps, filled through addItem before setAdapter.
     * Item ids are simply the positions.
     */
    class ShareSNSAdapter extends BaseAdapter {
        private ArrayList<Bitmap> images;

        public ShareSNSAdapter() {
            images = new ArrayList<Bitmap>();
        }

        public void addItem(Bitmap b) {
            images.add(b);
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside the list yield null instead of throwing.
            if (position >= 0 && position < images.size()) {
                return images.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ImageView imageView;
            // Only a newly created view gets a size, a square whose side is the bitmap's width.
            // Recycled views keep the size they were created with and only swap the bitmap.
            if (null == view) {
                imageView = new ImageView(SNSShare.this);
                imageView.setLayoutParams(new AbsListView.LayoutParams(images.get(position).getWidth(),
                        images.get(position).getWidth()));
            } else {
                imageView = (ImageView) view;
            }
            imageView.setImageBitmap(images.get(position));
            return imageView;
        }
    }

}
