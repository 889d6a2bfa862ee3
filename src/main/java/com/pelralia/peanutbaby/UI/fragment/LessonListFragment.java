/*
 * onCreateView wires the list and its scroll listener, then requests the first page. The scroll
 * listener asks for the next page when the last row is visible. stateText shows loading or failure
 * while the list is empty, and tapping it restarts from the first page. albums, next and loading
 * are shared by the scroll listener and the Volley callbacks, which run on the main thread.
 * onDestroyView cancels the last request.
 */
package com.pelralia.peanutbaby.UI.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelralia.libcore.url.CommonParam;
import com.pelralia.peanutbaby.BannerLoop.BannerInfo;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.UI.LessonClassificationActivity;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.adapter.LessonListAdapter;
import com.pelralia.peanutbaby.biz.VideoAlbumsRet;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.pelralia.peanutbaby.net.request.UrlRequest;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 课程分类页的一个标签页：该分类 (ARG_POSITION) 的课程专辑列表，顶部是课程分类页取到的轮播图。
 * 滑到底部时按 next 游标加载下一页，next 为空表示没有更多。
 */
public class LessonListFragment extends Fragment {

    /**
     * Argument key whose value is sent URL-encoded as the position query parameter.
     */
    public static final String ARG_POSITION = "position";

    private Context m_Context;
    private String position;
    private TextView stateText;
    private ListView listView;
    private LessonListAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private final List<VideoAlbumsRet.AlbumsDataBean.AlbumBean> albums = new ArrayList<>();
    /**
     * Cursor for the next page; empty means nothing has loaded yet or there are no more pages, and
     * paging by scroll stops.
     */
    private String next = "";
    /**
     * Guards against onScroll firing repeatedly while a page request is still in flight.
     */
    private boolean loading;
    /**
     * Holds only the most recent request; it is the one cancelled in onDestroyView.
     */
    private UrlRequest albumRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_Context = getContext();
        position = getArguments().getString(ARG_POSITION);
        View rootView = inflater.inflate(R.layout.fragment_lesson_list, container, false);
        stateText = rootView.findViewById(R.id.lesson_list_state);
        listView = rootView.findViewById(R.id.lesson_list);
        adapter = new LessonListAdapter(m_Context, albums,
                new ArrayList<BannerInfo>(LessonClassificationActivity.banners));
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount > 0 skips the empty list. For example, first 15, visible 5 and
                // total 20 gives 20 >= 20, so the next page loads.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
                        && !TextUtils.isEmpty(next) && !loading) {
                    loadAlbums(next);
                }
            }
        });
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAlbums("");
            }
        });
        loadAlbums("");
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (albumRequest != null) {
            // Cancelling keeps a late reply from updating views that have already been destroyed.
            albumRequest.cancel();
        }
    }

    /**
     * cursor 为空取第一页并替换列表，否则把下一页接在后面。
     */
    private void loadAlbums(final String cursor) {
        loading = true;
        // The loading text appears only for an empty list; loading later pages changes nothing on
        // screen.
        if (albums.size() == 0) {
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.content_loading);
        }
        try {
            String url = ConstData.LessonVideoAlbumsURLHead + CommonParam.commonParam()
                    + "&position=" + URLEncoder.encode(position, "UTF-8")
                    + "&next=" + URLEncoder.encode(cursor, "UTF-8");
            albumRequest = new UrlRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    loading = false;
                    VideoAlbumsRet ret = new Gson().fromJson(response.toString(), VideoAlbumsRet.class);
                    if (!ConstData.RightResult.equals(ret.getResult())) {
                        // A rejected reply clears next, which stops paging. The error is only
                        // shown when nothing is listed; otherwise the loaded rows stay.
                        next = "";
                        if (albums.size() == 0) {
                            BasicTool.dealErrorCodeInJson(m_Context, ret.getErrcode(), ret.getErrmsg());
                            stateText.setText(R.string.content_load_failed);
                        }
                        return;
                    }
                    // The cursor captured for this request decides the outcome: empty replaces the
                    // list, non-empty appends to it.
                    if (TextUtils.isEmpty(cursor)) {
                        albums.clear();
                    }
                    albums.addAll(ret.getAlbumsData().getAlbums());
                    // An empty next in the reply ends paging.
                    next = ret.getAlbumsData().getNext();
                    adapter.notifyDataSetChanged();
                    stateText.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading = false;
                    // next is left unchanged, so scrolling to the bottom again retries the same
                    // page.
                    if (albums.size() == 0) {
                        stateText.setText(R.string.content_load_failed);
                    }
                }
            });
            RequestManager.getInstance(m_Context).addRequest(albumRequest);
        } catch (Exception e) {
            // loading is cleared so that a later scroll or tap can send the request again.
            loading = false;
            e.printStackTrace();
        }
    }
}
