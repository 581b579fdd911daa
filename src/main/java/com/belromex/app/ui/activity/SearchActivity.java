/*
 * Search screen that keeps a history of past queries and opens SearchResultActivity for a typed or
 * chosen query. The history list lives on the SysApplication object. When that list is empty,
 * initData fills it from a history file in the cache directory on a worker thread. readFromFile,
 * writeIntoFile and the delete handler drive the screen through numbered BusEvents that
 * onEventMainThread handles: 26 binds a new SerachAdapter, 27 refreshes it after a search, and 28
 * hides the delete row. setInitView must run before initView, because initView reads the edit text
 * and right-hand text view from the TitleBarView built there.
 */
package com.belromex.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.base.SysApplication;
import com.belromex.app.ui.adapter.SerachAdapter;
import com.belromex.app.ui.utils.FileUtils;
import com.belromex.app.ui.utils.IOUtils;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.ui.view.TitleBarView;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// 搜索首页
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener {

    private ListView mLv_serached_list;
    private EditText mEditTextSerach;
    private TextView mTv_title_right;
    private ArrayAdapter<String> mArrayAdapter;
    private SerachAdapter mSerachAdapter;
    /**
     * The search history list is held on this application object rather than the activity, so it
     * outlives any one SearchActivity.
     */
    private SysApplication mApp;
    private RelativeLayout mRl_serached_delet;
    private TextView mTv_in_serached_delet;
    private List<String> mSerachHistoryList;
    private TitleBarView mTitleBarView;

    @Override
    public View setInitView() {
        View view = View.inflate(this, R.layout.activity_serach, null);
        mTitleBarView = new TitleBarView(view);
        mLv_serached_list = (ListView) view.findViewById(R.id.lv_serached_list);
        mRl_serached_delet = (RelativeLayout) view.findViewById(R.id.rl_serached_delet);
        // Clicks on the delete row reach onClick through this activity, the same way the title
        // bar's right-hand text view does after initListener.
        mRl_serached_delet.setOnClickListener(this);
        mTv_in_serached_delet = (TextView) view.findViewById(R.id.tv_in_serached_delet);
        return view;
    }

    /**
     * View 的事件监听
     */
    private void initListener() {
        this.mTv_title_right.setOnClickListener(this);
        this.mLv_serached_list.setOnItemClickListener(this);
    }

    @Override
    public void initView() {
        mEditTextSerach = mTitleBarView.getEditTextSerach();
        mTv_title_right = mTitleBarView.getTextViewRight();
        mEditTextSerach.setOnEditorActionListener(this);
        Showkeyboard(mEditTextSerach);
        initListener();
        initData();
    }

    private void initData() {
        mApp = (SysApplication) UIUtils.getContext();
        // A file read happens only when the list is null or empty; a filled list is shown straight
        // away through event 26 without touching the file.
        if (mApp.getSerachHistoryList() == null || mApp.getSerachHistoryList().size() == 0) {
            // 获取文件里面的搜索历史
            new Thread(new Runnable() {
                @Override
                public void run() {
                    readFromFile();
                }
            }).start();
        } else {
            //显示列表
            EventBus.getDefault().post(new BusEvent(26, null));
        }
    }

    /**
     * Only the first line is read; queries are slash-separated there and the pieces are reversed.
     * For example, the line a/b/c/ splits to a, b, c, because split drops the trailing empty
     * piece, and becomes c, b, a. initData ignores the boolean result.
     */
    private boolean readFromFile() {
        boolean result = false;
        File serachHistoryFile = new File(FileUtils.getCacheDir(), "sh.txt");
        // A missing file, an empty first line or a thrown exception each post event 28, so the
        // delete row is hidden.
        if (!serachHistoryFile.exists()) {
            EventBus.getDefault().post(new BusEvent(28, null));
            return result;
        }
        String serachHistoryString = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(serachHistoryFile));
            serachHistoryString = reader.readLine();
            if (!TextUtils.isEmpty(serachHistoryString)) {
                String[] sp = serachHistoryString.split("/");
                List<String> asList = Arrays.asList(sp);
                Collections.reverse(asList);
                // The entries are added only when the list lacks at least one of them, so reading
                // the same file into a list that already holds them does not double it.
                if (!mApp.getSerachHistoryList().containsAll(asList)) {
                    mApp.getSerachHistoryList().addAll(asList);
                }
                // 显示列表
                EventBus.getDefault().post(new BusEvent(26, null));
                result = true;
            } else {
                EventBus.getDefault().post(new BusEvent(28, null));
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            EventBus.getDefault().post(new BusEvent(28, null));
            result = false;
        } finally {
            // Reached on success and on failure; reader is still null if the FileReader
            // constructor threw.
            IOUtils.close(reader);
        }
        return result;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_serached_delet:
                // The shared list is cleared in place, so the adapter wrapping that same list
                // shows it empty after notifyDataSetChanged. Deleting the file means a later
                // readFromFile posts event 28.
                mApp.getSerachHistoryList().clear();
                mSerachAdapter.notifyDataSetChanged();
                File deletFile = new File(FileUtils.getCacheDir(), "sh.txt");
                if (deletFile.exists()) {
                    deletFile.delete();
                }
                mTv_in_serached_delet.setVisibility(View.GONE);
                break;
            case R.id.textview_title_right:
                finish();
                overridePendingTransition(R.anim.activity_translate_x_in, R.anim.activity_translate_x_out);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the application's list directly, which matches the rows because
        // SerachAdapter is built over that same list.
        String query = mApp.getSerachHistoryList().get(position);
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("query", query);
        startActivity(intent);
        mEditTextSerach.setText("");
    }

    @Override
    public boolean onEditorAction(final TextView v, int actionId, KeyEvent event) {
        boolean handle = false;
        // event can be null here, so the key code is checked only when an event is present. Any
        // other action returns false and is left to the system.
        if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)) {
            //隐藏键盘
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            }
            final String s = mEditTextSerach.getText().toString().trim();
            // Input that is blank after trimming starts no search and returns false, though the
            // keyboard has already been hidden.
            if (!TextUtils.isEmpty(s)) {
                // Saving runs on a worker thread while the results screen opens at once. The query
                // is captured in s, so clearing the edit text below does not change what is saved.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            writeIntoFile(s);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
                Intent intent = new Intent(this, SearchResultActivity.class);
                intent.putExtra("query", s);
                startActivity(intent);
                mEditTextSerach.setText("");
                handle = true;
            }
        }
        return handle;
    }

    private void writeIntoFile(final String query) throws IOException {
        // The list backs the history adapter, so it changes on the UI thread; the file is written here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mApp.getSerachHistoryList() != null) {
                    if (!mApp.getSerachHistoryList().contains(query)) {
                        // A new query goes to index 0, matching the newest-first order
                        // readFromFile produces. A repeated query keeps its position, but event 27
                        // is still posted.
                        mApp.getSerachHistoryList().add(0, query);
                    }
                    EventBus.getDefault().post(new BusEvent(27, null));
                }
            }
        });
        String cacheDir = FileUtils.getCacheDir();
        String url = cacheDir + "sh.txt";
        // The query is written with a trailing slash, the separator readFromFile splits on, and
        // true is passed as the third argument.
        FileUtils.writeFile(query + "/", url, true);
    }

    @Override
    public void onEventMainThread(BusEvent event) {
        super.onEventMainThread(event);
        switch (event.getType()) {
            case 26:
                // Each time, a fresh adapter is built over the shared list, so the view reflects
                // whatever readFromFile or earlier searches put there.
                mSerachAdapter = new SerachAdapter(mApp.getSerachHistoryList(), this);
                mLv_serached_list.setAdapter(mSerachAdapter);
                mTv_in_serached_delet.setVisibility(View.VISIBLE);
                break;
            case 27:
                if (mArrayAdapter == null) {
                    mSerachAdapter = new SerachAdapter(mApp.getSerachHistoryList(), this);
                    mLv_serached_list.setAdapter(mSerachAdapter);
                }
                mTv_in_serached_delet.setVisibility(View.VISIBLE);
                // This refresh is what makes a query inserted at index 0 by writeIntoFile appear
                // in the list.
                mSerachAdapter.notifyDataSetChanged();
                break;
            case 28:
                mTv_in_serached_delet.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Showkeyboard runs on every resume, not only from initView at creation, so it repeats
        // when returning from SearchResultActivity.
        Showkeyboard(mEditTextSerach);
    }
}
