/*
 * Shows one knowledge-base category, whose name arrives in the fragment arguments. onCreateView
 * builds the list and calls loadSubclass right away. loadSubclass requests that category's
 * subclasses through Volley and, on a good result, refills the items list that the adapter reads.
 * Each row keeps an image URL, a title and the command JSON as text, and a tap parses that text
 * back into a JSONObject for CMDUtil. The state text shows loading or failure and also works as a
 * retry button, and onDestroyView cancels any pending request.
 */
package com.pelralia.peanutbaby.UI.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelralia.peanutbaby.R;
import com.pelralia.peanutbaby.Util.BasicTool;
import com.pelralia.peanutbaby.Util.CMDUtil;
import com.pelralia.peanutbaby.Util.ConstData;
import com.pelralia.peanutbaby.adapter.DetailActivityListAdapter;
import com.pelralia.peanutbaby.net.request.RequestManager;
import com.pelralia.peanutbaby.net.request.UrlRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 知识库的一个分类 (classify 的 name)：列出其下的子项 (data.subclass[]{title, imgurl, cmd})，点击执行子项的 cmd。
 */
public class KnowledgeItemFragment extends Fragment {

    /**
     * Bundle key that newInstance writes and loadSubclass reads to get the category name.
     */
    private static final String ARG_NAME = "name";

    private Context m_Context;
    private TextView stateText;
    private ListView listView;
    private UrlRequest subclassRequest;
    /**
     * Shared by reference with the adapter, so it is cleared and refilled in place, never
     * replaced; each map uses the keys relation_img, relation_text and relation_cmd.
     */
    private final List<Map<String, String>> items = new ArrayList<>();
    private DetailActivityListAdapter adapter;

    /**
     * Puts the name in the arguments rather than a field, because loadSubclass reads it from
     * getArguments.
     */
    public static KnowledgeItemFragment newInstance(String name) {
        KnowledgeItemFragment fragment = new KnowledgeItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_Context = getContext();
        View rootView = inflater.inflate(R.layout.fragment_knowledge_item, container, false);
        stateText = rootView.findViewById(R.id.knowledge_state);
        listView = rootView.findViewById(R.id.knowledge_list);
        // The adapter has to exist before loadSubclass runs, because onResponse calls
        // notifyDataSetChanged on it.
        adapter = new DetailActivityListAdapter(m_Context, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The command is stored as text. For a subclass without a cmd object the
                    // stored text is "null", so new JSONObject throws, the catch only logs, and
                    // the tap does nothing.
                    CMDUtil.cmdUtil(m_Context, new JSONObject(items.get(position).get("relation_cmd")));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Tapping the state text retries. The text is visible only while loading or after a
        // failure; success hides it.
        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSubclass();
            }
        });
        loadSubclass();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when loadSubclass threw before creating a request. Cancelling stops Volley from
        // delivering a late response to this fragment after its views are gone.
        if (subclassRequest != null) {
            subclassRequest.cancel();
        }
    }

    private void loadSubclass() {
        stateText.setVisibility(View.VISIBLE);
        stateText.setText(R.string.content_loading);
        try {
            // The name is percent-encoded as UTF-8, so spaces and Chinese characters are safe in
            // the query. A null name makes URLEncoder throw, which ends in the catch below with
            // the loading text still shown and no request sent.
            String url = ConstData.GetKnowledgeSubclassURLHead + "?name="
                    + URLEncoder.encode(getArguments().getString(ARG_NAME), "UTF-8");
            subclassRequest = new UrlRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Any result other than ConstData.RightResult is a failure. BasicTool handles
                    // the error code and message, the old rows stay, and the state text switches
                    // to the failure message.
                    if (!ConstData.RightResult.equals(response.optString("result"))) {
                        BasicTool.dealErrorCodeInJson(m_Context, response.optInt("errcode"), response.optString("errmsg"));
                        stateText.setText(R.string.content_load_failed);
                        return;
                    }
                    // Cleared before refilling so a retry replaces rows instead of appending
                    // duplicates.
                    items.clear();
                    JSONObject data = response.optJSONObject("data");
                    // A missing data or subclass field gives an empty list rather than an error,
                    // and the state text is still hidden.
                    JSONArray subclass = data == null ? null : data.optJSONArray("subclass");
                    for (int i = 0; subclass != null && i < subclass.length(); i++) {
                        JSONObject item = subclass.optJSONObject(i);
                        Map<String, String> map = new HashMap<>();
                        map.put("relation_img", item.optString("imgurl"));
                        map.put("relation_text", item.optString("title"));
                        // String.valueOf turns a missing cmd into the text "null", which the click
                        // handler then fails to parse.
                        map.put("relation_cmd", String.valueOf(item.optJSONObject("cmd")));
                        items.add(map);
                    }
                    adapter.notifyDataSetChanged();
                    stateText.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only changes the text; rows from an earlier success remain.
                    stateText.setText(R.string.content_load_failed);
                }
            });
            // An exception while building or queuing the request is only logged, and the loading
            // text stays.
            RequestManager.getInstance(m_Context).addRequest(subclassRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
