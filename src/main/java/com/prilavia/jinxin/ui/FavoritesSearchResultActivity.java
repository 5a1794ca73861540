/*
 * Lists favorites for one search category. It reads "type" and "key" from the intent, shows the
 * category name in the search box, and fills the list with four FavoriteItem objects of that type.
 * A tapped item is passed under "bean" to FavoritesDetailActivity, which reads it back with
 * getSerializableExtra.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.FavoritesAdapter;
import com.prilavia.jinxin.bean.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 我的收藏-搜索-列表
 */
public class FavoritesSearchResultActivity extends BaseActivity {
    private ListView mListView;
    private FavoritesAdapter mAdapter;
    private EditText searchEditText;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mListView = (ListView) findViewById(R.id.favorites_list);
        List<FavoriteItem> favoriteItems = new ArrayList<FavoriteItem>();

        searchEditText = (EditText) findViewById(R.id.favorites_search_searchEditText);

        String texthint = "";
        //链接、图片、文字、文字和图片（ 1: URL链接 2: 图片 3: 文章 4:文字 6: 图文 7：文章链接 )
        int type = getIntent().getIntExtra("type", 4);
        key = getIntent().getStringExtra("key");
        // Codes 6 and 7 share one label. Any other code keeps the empty hint, so for example type
        // 5 leaves the box blank.
        switch (type) {
            case 1:texthint = "链接";
                break;
            case 2:texthint = "图片";
                break;
            case 3:texthint = "文章";
                break;
            case 4:texthint = "文字";
                break;
            case 6:
            case 7:texthint = "文字和图片";
                break;
        }
        searchEditText.setText(texthint);
        // Builds exactly four rows, all of the requested type.
        for (int i = 0; i < 4; i++) {
            favoriteItems.add(new FavoriteItem(type));
        }

        mAdapter = new FavoritesAdapter(this, favoriteItems);
        mListView.setAdapter(mAdapter);
        // A null divider removes the separator lines between rows.
        mListView.setDivider(null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads the row back from the adapter by its position, so the detail screen gets
                // the same object the row shows.
                FavoriteItem item = mAdapter.getItem(position);
                Intent intent = new Intent(getBaseContext(),
                        FavoritesDetailActivity.class);
                intent.putExtra("bean", item);
                startActivity(intent);
            }
        });
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_favorites_result;
    }
    private String key="";
}
