/*
 * Shows a fixed list of six FavoriteItem entries, built from the ints 7, 1, 2, 4, 6, 3 in that
 * order, through FavoritesAdapter. Tapping a row opens FavoritesDetailActivity with the tapped
 * item in the "bean" extra. The favorites_search_sure view opens FavoritesSearchActivity with
 * "type" set to 1.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.adapter.FavoritesAdapter;
import com.prilavia.jinxin.bean.FavoriteItem;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends BaseActivity{
    private ListView mListView;
    private FavoritesAdapter mAdapter;
    
    @Override
    protected void initViews(Bundle savedInstanceState) {
        mListView = (ListView) findViewById(R.id.favorites_list);
        // The list order matches insertion order, so the row at position p shows the p-th item
        // added here.
        List<FavoriteItem> data = new ArrayList<FavoriteItem>();
        data.add(new FavoriteItem(7));
        data.add(new FavoriteItem(1));
        data.add(new FavoriteItem(2));
        data.add(new FavoriteItem(4));
        data.add(new FavoriteItem(6));
        data.add(new FavoriteItem(3));
        mAdapter = new FavoritesAdapter(this, data);
        mListView.setAdapter(mAdapter);
        // A null divider removes the lines between rows.
        mListView.setDivider(null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                FavoriteItem bean = mAdapter.getItem(position);
                Intent intent = new Intent(getBaseContext(), FavoritesDetailActivity.class);
                // Putting a FavoriteItem in an Intent extra requires it to be Serializable or
                // Parcelable.
                intent.putExtra("bean", bean);
                startActivity(intent);
            }
        });
    }
    
    @Override
    public int getContentViewResId() {
        return R.layout.activity_favorites;
    }

    @Override
    public void onClick(View v) {
        // Only favorites_search_sure is handled; clicks on any other view do nothing.
        switch (v.getId()) {
            case R.id.favorites_search_sure://跳转搜索界面
                Intent intent = new Intent(getBaseContext(), FavoritesSearchActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
   
}
