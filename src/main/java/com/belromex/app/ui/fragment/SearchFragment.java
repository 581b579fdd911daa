/*
 * Search screen: pressing the keyboard's search key with text adds the term to a comma-joined
 * history in PreferencesUtil and opens the shop search results in an OtherPageFragment with the
 * term URL-encoded. On every resume the history is read back into a sorted, de-duplicated TreeSet
 * and shown in the list, where tapping an entry runs that search again. The footer view clears the
 * history.
 */
package com.belromex.app.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.utils.PreferencesUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.TreeSet;

public class SearchFragment extends BaseFragment<SearchFragment> {
	private Button cancle;
	private ListView listView;

	private EditText contentTV;
	/**
	 * Sorted, de-duplicated history; stays null until getSearchData runs from onResume.
	 */
	private Set<String> sets;
	private MainActivity mainActivity;

	@Override
	protected int getRootViewLayout() {
		return R.layout.fragment_search;
	}

	@Override
	protected void onCreatedData(Bundle savedInstanceState) {

		mainActivity = (MainActivity) mActivity;

		initView();

	}
	/**
	 * 隐藏键盘方法
	 * 
	 * @param context
	 * @param view
	 */
	public static void hideSoftInputFromWindow(Context context, View view) {
		// A null view is skipped, so nothing is hidden.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(),
					0);
		}
	}
	private void initView() { 
		
		contentTV = (EditText) findViewById(R.id.autoText);
		cancle = (Button) findViewById(R.id.cancle);
		cancle.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideSoftInputFromWindow(mActivity, contentTV);
				mActivity.onBackPressed();
				
			}
		});
		
		listView = (ListView) findViewById(R.id.listView);

		findViewById(R.id.view_foot).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Storing an empty string clears the history; reloading then shows an empty list,
				// because "".split(",") gives one empty entry and it is filtered out.
				PreferencesUtil.setSearchData("");

				getSearchData();
			}
		});

		contentTV.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action with non-empty text runs a search; returning false leaves
				// the event to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						&& !TextUtils.isEmpty(v.getText())) {
					
					try {
						
						String string = v.getText().toString();
						// Each term is prefixed with a comma, so {"a","b"} becomes ",a,b"; the
						// leading empty piece is dropped when read back. A term containing a comma
						// comes back as separate entries. The list itself is refreshed only on the
						// next resume.
						if (sets != null) {
							sets.add(string);
							String[] searchDatas = new String[sets.size()];

							sets.toArray(searchDatas);

							String sedatas = "";

							for (int i = 0; i < searchDatas.length; i++) {
								sedatas = sedatas + "," + searchDatas[i];
							}
							PreferencesUtil.setSearchData(sedatas);
						}
						// Example: "red shoe" becomes "red+shoe"; UTF-8 is always supported by
						// Java, so the catch is not reached.
						String decode = URLEncoder.encode(string, "UTF-8");
						
						mainActivity.swtichFragment(
								OtherPageFragment.class,
								"http://shop.example/match/search" + "?searchWord=" + decode,
								false);
						hideSoftInputFromWindow(mActivity, contentTV);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					String decode = URLEncoder.encode((String) parent.getAdapter().getItem(position), "UTF-8");
					mainActivity.swtichFragment(
							OtherPageFragment.class,
							"http://shop.example/match/search" + "?searchWord=" + decode,
							false);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}); 
	}

	@Override
	public void onResume() {
		super.onResume();
		contentTV.requestFocus();
		getSearchData();
	}

	private void getSearchData() {
		// Rebuilds the set from the stored string each time, skipping empty pieces, then shows the
		// entries in sorted order.
		String[] searchDatas = PreferencesUtil.getSearchData().split(",");
		sets = new TreeSet<String>();
		for (int i = 0; i < searchDatas.length; i++) {
			String str = searchDatas[i];
			if (str != null && !str.equals("")) {
				sets.add(str);
			}
		}

		String[] strings = new String[sets.size()];

		sets.toArray(strings);

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mActivity,
				R.layout.view_item_search, R.id.text, strings);

		listView.setAdapter(arrayAdapter);

	}

}
