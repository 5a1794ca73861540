/*
 * Search screen for favorites. Each category entry (link, image, article, text) and the confirm
 * button open FavoritesSearchResultActivity with a category code in "type" and a keyword in "key".
 * A ViewSwitcher flips once from a hint view to the text input. The searchViewFlag field records
 * that the flip has happened, so later taps cannot flip it back.
 */
package com.prilavia.jinxin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.prilavia.jinxin.R;

/**
 * 功能描述: 我的收藏-搜索
 */
public class FavoritesSearchActivity extends BaseActivity {

    /**
     * Holds two children; showNext moves from the hint child to the input child.
     */
    private ViewSwitcher searchViewSwitcher;
    private EditText searchEditText;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        searchViewSwitcher = (ViewSwitcher) findViewById(R.id.favorites_search_searchViewSwitcher);
        searchEditText = (EditText) findViewById(R.id.favorites_search_searchEditText);
    }

    @Override
    public int getContentViewResId() {
        return R.layout.activity_favorites_search;
    }

    /**
     * False until the first switch to the input. It is never reset here, so the switcher flips at
     * most once for each activity instance.
     */
    boolean searchViewFlag;
    @Override
    public void onClick(View v) {
        // The layout, icon and label of each category all map to the same intent. The category
        // codes 1 to 4 follow the order given in the comment at the confirm case.
        switch (v.getId()) {
            case R.id.favorites_search_lianjieLayout:
            case R.id.favorites_search_lianjieImageView:
            case R.id.favorites_search_lianjieTextView:
                Intent lianjieIntent = new Intent(getBaseContext(), FavoritesSearchResultActivity.class);
                lianjieIntent.putExtra("type", 1);
                lianjieIntent.putExtra("key", "地球");
                startActivity(lianjieIntent);
                break;
            case R.id.favorites_search_tupianLayout:
            case R.id.favorites_search_tupianImageView:
            case R.id.favorites_search_tupianTextView:
                Intent tupianIntent = new Intent(getBaseContext(), FavoritesSearchResultActivity.class);
                tupianIntent.putExtra("type", 2);
                tupianIntent.putExtra("key", "地球");
                startActivity(tupianIntent);
                break;
            case R.id.favorites_search_wenzhangLayout:
            case R.id.favorites_search_wenzhangImageView:
            case R.id.favorites_search_wenzhangTextView:
                Intent wenzhangIntent = new Intent(getBaseContext(), FavoritesSearchResultActivity.class);
                wenzhangIntent.putExtra("type", 3);
                wenzhangIntent.putExtra("key", "地球");
                startActivity(wenzhangIntent);
                break;
            case R.id.favorites_search_wenziLayout:
            case R.id.favorites_search_wenziImageView:
            case R.id.favorites_search_wenziTextView:
                Intent wenziIntent = new Intent(getBaseContext(), FavoritesSearchResultActivity.class);
                wenziIntent.putExtra("type", 4);
                wenziIntent.putExtra("key", "地球");
                startActivity(wenziIntent);
                break;
            // Confirm sends the same extras as the text category: type 4 and the same key.
            case R.id.favorites_search_sure:
                //query搜索关键字,type搜索类别（链接，图片，文章，文字）－－（1，2，3，4）
                //跳结果列表页面
                Intent searchIntent = new Intent(getBaseContext(), FavoritesSearchResultActivity.class);
                searchIntent.putExtra("type", 4);//搜索的类别
                searchIntent.putExtra("key", "地球");//搜索的关键字
                startActivity(searchIntent);
                break;
            case R.id.favorites_search_searchViewSwitcher:
                // The flag is checked as false before toggling, so the toggle always leaves it
                // true.
                if (!searchViewFlag){//切换到查询
                    searchViewFlag = !searchViewFlag;
                    searchViewSwitcher.showNext();
                }
                break;
            case R.id.favorites_search_searchHintLayout:
            case R.id.favorites_search_searchHint:
                // Makes the same switch as the branch above, and also gives the input focus so
                // typing goes there at once.
                if (!searchViewFlag){//切换到查询
                    searchViewFlag = !searchViewFlag;
                    searchViewSwitcher.showNext();
                    searchEditText.requestFocus();
                }
                break;
            // Taps on the input itself are ignored here, so they do not reach the default toast.
            case R.id.favorites_search_searchEditText:
                break;
            // Any other clicked id is shown in a toast as its numeric resource id.
            default:
                showToast("您点击了按钮:" + v.getId());
                break;
        }
    }
}
