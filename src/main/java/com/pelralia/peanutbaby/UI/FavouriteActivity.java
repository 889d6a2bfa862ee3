/*
 * Shows the user's saved favourite classes as a list read from the local Realm database, or a
 * placeholder image when there are none. onCreate opens the Realm and binds the title bar and list
 * views; onResume then reloads the favourites each time the screen comes back into view, so
 * changes made on other screens show up on return. Tapping a row opens the class detail screen for
 * that favourite's id, and onDestroy closes the Realm opened in onCreate.
 */
package com.pelralia.peanutbaby.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.pelralia.peanutbaby.Bean.ClassFavoriteBean;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.homeview.ClassDetialActivity;
import com.pelralia.peanutbaby.Util.RealmUtil;
import com.pelralia.peanutbaby.adapter.FavouriteAdapter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

public class FavouriteActivity extends BaseActivity {
    private final String TAG = "FavouriteActivity";

    private ImageButton title_btn_left;
    private ImageButton title_btn_right;
    private ImageButton title_previous;
    private ImageButton title_next;
    private TextView title_title;

    private ListView favouriteList;
    private LinearLayout favouriteNoDataBack;
    private ImageView noDataImage;

    private FavouriteAdapter favouriteAdapter;
    /**
     * Holds the rows the adapter and the click handler both index into; refreshData empties and
     * refills it on every resume.
     */
    private ArrayList<ClassFavoriteBean> favouriteItems = new ArrayList<ClassFavoriteBean>();
    private Realm realm;
    private RealmResults<ClassFavoriteBean> favoriteResults;

    private Context m_Context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite);
        m_Context = this;
        // The rows in favoriteResults are read through this instance, so it stays open for the
        // life of the activity and is closed only in onDestroy.
        realm = RealmUtil.getRealmInstance();
        try {
            initTitleBar();
            initView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟用的
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart(TAG);
        // Runs after onCreate has bound the list views, which refreshData uses.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟用的
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd(TAG);
    }

    private void initTitleBar() {
        try {
            title_btn_left = (ImageButton) this.findViewById(R.id.title_btn_left);
            title_btn_right = (ImageButton) this
                    .findViewById(R.id.title_btn_right);
            title_previous = (ImageButton) this.findViewById(R.id.title_previous);
            title_next = (ImageButton) this.findViewById(R.id.title_next);
            title_title = (TextView) this.findViewById(R.id.title_title);

            title_btn_left.setVisibility(View.VISIBLE);
            // Only the back button and the title are shown on this screen.
            title_btn_right.setVisibility(View.INVISIBLE);
            title_previous.setVisibility(View.INVISIBLE);
            title_next.setVisibility(View.INVISIBLE);
            title_title.setVisibility(View.VISIBLE);

            title_title.setText(getString(R.string.favourite_title));
            showDrawablePic(title_btn_left, R.drawable.back_button);
            title_btn_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshData() {
        // Clearing first keeps repeated resumes from adding the same favourites twice.
        favouriteItems.clear();
        // Loads every stored favourite, unfiltered and in the order Realm returns them.
        favoriteResults = realm.where(ClassFavoriteBean.class)
                .findAll();
        for (ClassFavoriteBean favorite : favoriteResults) {
            favouriteItems.add(favorite);
        }
        // With zero favourites, the list is hidden and the placeholder is shown instead.
        if (favouriteItems != null && favouriteItems.size() > 0) {
            favouriteList.setVisibility(View.VISIBLE);
            favouriteNoDataBack.setVisibility(View.GONE);
            // A new adapter is built on each refresh rather than updating the old one.
            favouriteAdapter = new FavouriteAdapter(m_Context, favouriteItems);
            favouriteList.setAdapter(favouriteAdapter);
            favouriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position maps straight into favouriteItems because the adapter was built
                    // from that same list.
                    String videoId = favouriteItems.get(position).getId();
                    Intent intent = new Intent(FavouriteActivity.this, ClassDetialActivity.class);
                    intent.putExtra("videoId", videoId);
                    startActivity(intent);
                }
            });

        } else {
            favouriteList.setVisibility(View.GONE);
            favouriteNoDataBack.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        favouriteList = (ListView) findViewById(R.id.favouriteList);
        favouriteNoDataBack = (LinearLayout) findViewById(R.id.favouriteNoDataBack);
        noDataImage = (ImageView) findViewById(R.id.noDataImage);
        // Stays hidden until refreshData finds there are no favourites.
        favouriteNoDataBack.setVisibility(View.GONE);
        showDrawablePic(noDataImage, R.drawable.no_data_image);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
