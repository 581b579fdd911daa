/*
 * Builds a category browsing page. initView sets up a scrolling body with a fixed header of four
 * shortcuts. initData requests the search navigation through BaseProtocol, and the reply's JSON is
 * parsed by Gson into CategoryBean, then message 0 makes AddGroup build the rows on mHandler's
 * thread. Each group gets a row with a horizontal strip of child icons, and tapping a group or a
 * child opens CategoryNavActivity with its query, name and nav id. ChildHelper and the body's
 * touch listener decide whether the vertical body or a horizontal strip gets each drag.
 */
package com.belromex.app.ui.fragment;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseFragment;
import com.belromex.app.bean.CategoryBean;
import com.belromex.app.net.BaseProtocol;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.ui.activity.AlbumProductListActivity;
import com.belromex.app.ui.activity.CategoryNavActivity;
import com.belromex.app.ui.activity.MainActivity;
import com.belromex.app.ui.activity.SearchActivity;
import com.belromex.app.ui.view.SerachEditText;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import cynonor.CsSearch;

public class SelectedFragmeng extends BaseFragment<MainActivity> {

	private SerachEditText mEd_serach_edittext;
	private ScrollView mBody;
	private LinearLayout mGrupComtaier;
	private CategoryBean mCategoryBean;

	public String TAG = "SelectedFragmeng";
	private DisplayImageOptions options;

	/**
	 * Bound to the looper of the thread that creates the fragment, so the network callback's
	 * message builds the views there; only what 0 is handled.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				AddGroup();
			}
		}
	};

	/**
	 * Holds the child strips added to this fragment's current view.
	 */
	private List<HorizontalScrollView> mChildScrolls = new ArrayList<HorizontalScrollView>();

 
	/**
	 * Needs mCategoryBean and its group and child lists to be non-null. Each call appends another
	 * full set of rows.
	 */
	private void AddGroup() {

		if (mCategoryBean.children != null) {

		}

		final LinkedList<CategoryBean.ChildrenEntity> groups = mCategoryBean.children;
		// Sorts the parsed list in place by ChildrenEntity's natural order, so the rows follow
		// that order.
		Collections.sort(groups);

		for (int i = 0; i < groups.size(); i++) {
			final CategoryBean.ChildrenEntity group = groups.get(i);
			View view = View.inflate(mContext,R.layout.item_for_category_lv, null);
			view.findViewById(R.id.rl_all).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String query = group.query;
					String name = group.name;
					Log.d(TAG, "group query " + query);
					Intent intent = new Intent(mContext,CategoryNavActivity.class);
					intent.putExtra(CategoryNavActivity.QUERY, query);
					intent.putExtra(CategoryNavActivity.FROM_NAME,name);
					intent.putExtra(CategoryNavActivity.NAVID,group.nav_id);
					startActivity(intent);
				}
			});
			final LinearLayout childContainer = (LinearLayout) view.findViewById(R.id.ll_category_item_container);
			HorizontalScrollView scChild = (HorizontalScrollView) view.findViewById(R.id.sc_category_item);
			// Each strip gets its own ChildHelper, so drag start points are tracked per strip.
			scChild.setOnTouchListener(new ChildHelper());
			mChildScrolls.add(scChild);
			TextView groupName = (TextView) view.findViewById(R.id.tv_category_group_name);
			TextView showAllView = (TextView) view.findViewById(R.id.tv_category_show_all);
			groupName.setText(groups.get(i).name);
			// The row is attached before its icons are added; icons added to childContainer
			// afterwards still show.
			mGrupComtaier.addView(view);
			final LinkedList<CategoryBean.ChildrenEntity> childs = groups.get(i).children;
			Collections.sort(childs);
			int childCount = childs.size();
			for (int j = 0; j < childCount; j++) {
				// childs is the same list as group.children, so child and childrenEntity are the
				// same element at index j.
				final CategoryBean.ChildrenEntity child = group.children.get(j);
				CategoryBean.ChildrenEntity childrenEntity = childs.get(j);
				View item = View.inflate(mContext,R.layout.item_for_category_sc, null);
				ImageView icon = (ImageView) item.findViewById(R.id.img_category_child);
				icon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String query = child.query;
						Log.d(TAG, "child query " + child.query);
						Intent intent = new Intent(mContext,CategoryNavActivity.class);
						intent.putExtra(CategoryNavActivity.QUERY, query);
						intent.putExtra(CategoryNavActivity.FROM_NAME,child.name);
						intent.putExtra(CategoryNavActivity.NAVID,child.nav_id);
						startActivity(intent);

					}
				});
				// The URL comes from that same element and is loaded with the shared options:
				// reset before load, a 100 ms fade, and memory and disk caching.
				String imgUrl = groups.get(i).children.get(j).icon;
				ImageLoader.getInstance().displayImage(imgUrl, icon,options);

				TextView name = (TextView) item.findViewById(R.id.tv_category_child_name);
				name.setText(childrenEntity.name);
				childContainer.addView(item);
			}

		}
		
		// Any touch on the body lets each strip's parent intercept again, which undoes a block set
		// by ChildHelper. Returning false lets the body still scroll.
		mBody.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {	
				for(int i = 0 ; i < mChildScrolls.size(); i++){
					mChildScrolls.get(i).getParent().requestDisallowInterceptTouchEvent(false);;
				}
				return false;
			}
		});
		
		

	}

	@Override
	protected void initTitleBar() {
		mEd_serach_edittext =  mTitleBarView.getSerachEditText();
		mEd_serach_edittext.setOnClickListener(this);
	}
	
	@Override
	public View initView() {
		View view = View.inflate(mContext, R.layout.fragment_activity_for_select, null);
		View head = View.inflate(mContext, R.layout.item_for_category_lv_head, null);
		
		head.findViewById(R.id.tv_category_hot_product).setOnClickListener(this);
		head.findViewById(R.id.tv_category_new_product).setOnClickListener(this);
		head.findViewById(R.id.tv_category_hot_Album).setOnClickListener(this);
		head.findViewById(R.id.tv_category_new_Album).setOnClickListener(this);
		
		// Emptied so the list only holds strips from the view built after this point.
		mChildScrolls.clear();
		mGrupComtaier = (LinearLayout) view.findViewById(R.id.ll_category_group_container);
		mBody = (ScrollView) view.findViewById(R.id.sc_category_body);
		// The header becomes the first child, and group rows are appended below it.
		mGrupComtaier.addView(head);
		return view;
	}

	@Override
	public void initData() {
		// Built before listCategory, so the options exist when AddGroup loads icons.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
				.displayer(new FadeInBitmapDisplayer(100))
				.cacheInMemory(true).cacheOnDisk(true).build();
		options = options;
		listCategory();
	}

				
	private void listCategory() {		
		// No fields are set on the request.
		CsSearch.GetSearchNavRequest.Builder Builder = CsSearch.GetSearchNavRequest.newBuilder();
		INetEngineListener<CsSearch.GetSearchNavResponse> ngListener = new INetEngineListener<CsSearch.GetSearchNavResponse>() {
			@Override
			public void onSuccess(CsSearch.GetSearchNavResponse response) {
				String json = response.getJson();
				Log.d(TAG, json);
				Gson gson = new Gson();
				mCategoryBean = gson.fromJson(json, CategoryBean.class);
				mHandler.sendEmptyMessage(0);
			}
			@Override
			public void onFailure(int ret, String errMsg) {
				// A failure is only logged, and the page keeps just its header.
				Log.d(TAG, "fail" + errMsg);
			}
		};
		BaseProtocol.getInstance().loadData(Builder,ngListener);
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ed_title_bar_serached: 
			Intent intent = new Intent(mContext, SearchActivity.class);
			mContext.startActivity(intent);
			getActivity().overridePendingTransition(R.anim.activity_translate_x_in,R.anim.activity_translate_x_out);
			break;
		case R.id.tv_category_hot_product:
			toActivity(AlbumProductListActivity.class,AlbumProductListActivity.SHOW_ITEM,AlbumProductListActivity.SHOW_HOTTEST);
			break;
		case R.id.tv_category_new_product:
			toActivity(AlbumProductListActivity.class,AlbumProductListActivity.SHOW_ITEM,AlbumProductListActivity.SHOW_NEWES);
			break;
		case R.id.tv_category_hot_Album:
			toActivity(AlbumProductListActivity.class,AlbumProductListActivity.SHOW_ALBUM,AlbumProductListActivity.SHOW_HOTTEST);
			break;
		case R.id.tv_category_new_Album:
			toActivity(AlbumProductListActivity.class,AlbumProductListActivity.SHOW_ALBUM,AlbumProductListActivity.SHOW_NEWES);
			break;


		
		}
	}
	/**
	 * Puts the two ints under STATE_1 and STATE_2; for example, hot products pass SHOW_ITEM and
	 * SHOW_HOTTEST.
	 */
	private void toActivity(Class target , int state1 , int state2){
	
		Intent intent = new Intent(mContext, target);
		intent.putExtra(AlbumProductListActivity.STATE_1, state1);
		intent.putExtra(AlbumProductListActivity.STATE_2, state2);
		startActivity(intent);
	}
	
	@Override
	public void onPause() {
		super.onPause();		
	}
	

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Decides on each move event whether the strip's parent may take the touch.
	 */
	class ChildHelper implements View.OnTouchListener {

		private float mDownX;
		private float mDownY;
		private float mMoveX;
		private float mMoveY;
		private int mOffY;
		private int mOffX;

		
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				
				switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mDownX = ev.getRawX();
					mDownY = ev.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					mMoveX = ev.getRawX();
					mMoveY = ev.getRawY();
					// The +0.5f rounds positive offsets, so 30.6 becomes 31, but the cast
					// truncates toward zero, so -30.6 becomes -30. A drag of dx 40 and dy 10
					// blocks the parent, while dx 10 and dy 40 lets the parent intercept.
					mOffX = (int) (mMoveX - mDownX + 0.5f);
					mOffY = (int) (mMoveY - mDownY + 0.5f);
					// Mostly horizontal drags keep the parent scroll view from intercepting
					if(Math.abs(mOffX) > Math.abs(mOffY)){
						v.getParent().requestDisallowInterceptTouchEvent(true); 
					}else{
						v.getParent().requestDisallowInterceptTouchEvent(false); 
					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				// Returning false lets the HorizontalScrollView still handle the event and scroll.
				return false;
			}
		


	}
}
