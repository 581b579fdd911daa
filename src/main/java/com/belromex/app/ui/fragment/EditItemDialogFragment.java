/*
 * A dialog that moves an item to another album or removes it. It shows the item's image and title
 * above a list of the user's albums, read from AlbumManager. While isDefault is set, scroll
 * callbacks look for the item's current album and preselect it through setlocation. Save removes
 * the item from its album and adds it to the selected one; delete unlikes the item and removes it
 * from its album. Results go out on EventBus as type 49, 66 and 24, and type 59 refreshes the
 * list. The caller must set item before the view is created.
 */
package com.belromex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.SimpleAlbumBean;
import com.belromex.app.model.AlbumManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.LogUtils;
import com.belromex.app.ui.view.SimpleAlbumSingleView;
import com.belromex.app.utils.BusEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.socks.library.KLog;

import de.greenrobot.event.EventBus;

import cynonor.CsAlbum;
import cynonor.CsItem;

@SuppressLint("ValidFragment")
public class EditItemDialogFragment extends DialogFragment{

	private static final String TAG = "EditAlbumDialog";
	
	private ListView lv;
	
	private ImageView cancelImage;
	
	private TextView tv_desc;
	
	private ImageView headImg;
	
	private ImageView deleteImg;
	
	private Button cancelBtn;
	
	private Button saveBtn;
	
	private TextView delete_tv;
	
	/**
	 * Read in onCreateView, saveItem and deleteItem, so it must be set before the dialog is shown.
	 */
	public ItemBean item;
	
	/**
	 * Stays true until the item's current album has been selected once. setlocation then clears
	 * it, which stops the scroll search.
	 */
	public boolean isDefault = true;

	private SimpleNameAdapter simpleNameAdapter;

	/**
	 * Index of the chosen album row. It starts at 0, so pressing Save without a click targets the
	 * first row.
	 */
	private int position;

	ImageLoader mImageLoader;

	DisplayImageOptions options02;
	

	/**
	 * Close and cancel both dismiss the dialog. The delete image and the delete text both call
	 * deleteItem.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_close_for_add_albums_dialog:
				dismiss();
				break;
			case R.id.btn_for_creat_album_cancle:
				dismiss();
				break;
			case R.id.btn_for_creat_album_save:
				saveItem();
				break;
			case R.id.delete_img:
				deleteItem();
				break;

			case R.id.delete_tv:
				deleteItem();
				break;
			default:
				break;
			}
		}
	};


	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialogfragment_edit_item, container);
		
		lv = (ListView) view.findViewById(R.id.lv_for_add_albums_dialog);
		cancelImage = (ImageView) view.findViewById(R.id.iv_close_for_add_albums_dialog);
		tv_desc = (TextView) view.findViewById(R.id.tv_desc_for_add_albums_dialog);
		headImg = (ImageView) view.findViewById(R.id.iv_head_for_add_albums_dialog);
		delete_tv = (TextView) view.findViewById(R.id.delete_tv);
		deleteImg = (ImageView) view.findViewById(R.id.delete_img);
		cancelBtn = (Button) view.findViewById(R.id.btn_for_creat_album_cancle);
		saveBtn = (Button) view.findViewById(R.id.btn_for_creat_album_save);
		
		delete_tv.setOnClickListener(mOnClickListener);
		deleteImg.setOnClickListener(mOnClickListener);
		cancelImage.setOnClickListener(mOnClickListener);
		cancelBtn.setOnClickListener(mOnClickListener);
		saveBtn.setOnClickListener(mOnClickListener);

		mImageLoader = ImageLoader.getInstance();
		// The builder keeps a single displayer, so only the later RoundedBitmapDisplayer with
		// radius 10 takes effect.
		options02 = new DisplayImageOptions.Builder()
				.resetViewBeforeLoading(true)//加载前重置ImageView
				.displayer(new FadeInBitmapDisplayer(100))
				.displayer(new RoundedBitmapDisplayer(10))//圆角
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.showImageOnLoading(R.drawable.shape_bg_for_home_head)
				.build();

		//初始化  全部用默认的参数
		mImageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
		// A null item fails here, before the list is set up.
		mImageLoader.displayImage(item.getImageUrl() + "!small9",headImg, options02);
		tv_desc.setText(item.getTitle());
		simpleNameAdapter = new SimpleNameAdapter();
		lv.setAdapter(simpleNameAdapter);
		// Event 59 tells that the album list, which getCount may have asked for, has come.
		EventBus.getDefault().register(this);
		// Until a match is found, each scroll scans the visible rows for the album whose album_id
		// equals item.getAlbumId(). For example, if rows 0–5 are visible and row 3 matches,
		// setlocation(3) is called and the scan stops.
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				Log.i(TAG, "visiblefrist = " + firstVisibleItem + " count = " + visibleItemCount);
				if (isDefault) {
					for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
						SimpleAlbumBean simpleAlbumBean = (SimpleAlbumBean) lv.getAdapter().getItem(i);
						Log.i(TAG, "id = " + simpleAlbumBean.album_id);
						if (simpleAlbumBean.album_id == item.getAlbumId()) {
							Log.i(TAG, "find it");
							setlocation(i);
							return;
						}
					}
				}
			}
		});
		// Both user clicks and setlocation's performItemClick land here, recording the save
		// target.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EditItemDialogFragment.this.position = position;
			}
		});
		return view;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the register call in onCreateView, so no events reach a detached view.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Re-querying the adapter lets getCount pick up AlbumManager's newly filled list.
	 */
	public void onEventMainThread(BusEvent event) {
		if (event.getType() == 59) {
			simpleNameAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 删除单品
	 */
	private void deleteItem() {
		// Sends two requests independently: an operation-2 like request and a removal from
		// item.album_id. The like response posts type 49 with the item id and dismisses; the
		// removal response posts type 66.
		if (simpleNameAdapter != null) {
			CsItem.LikeItemRequest.Builder builder = CsItem.LikeItemRequest.newBuilder();
			builder.setItemId(item.itemid);
			builder.setOpera(2);
			NetEngine.postRequest(builder, new INetEngineListener<CsItem.LikeItemResponse>() {
				@Override
				public void onSuccess(CsItem.LikeItemResponse response) {
					KLog.a("取消喜欢单品success");

					EventBus.getDefault().post(new BusEvent(49, item.itemid));
					dismiss();
				}
				@Override
				public void onFailure(int ret, String errMsg) {
					LogUtils.d("follow", "failure");
				}
			});


			CsAlbum.DelAlbumElementRequest.Builder builder1 = CsAlbum.DelAlbumElementRequest.newBuilder();
			builder1.setAlbumId(item.album_id);
			builder1.setElementId(item.itemid);
			NetEngine.postRequest(builder1, new INetEngineListener<CsAlbum.DelAlbumElementResponse>() {
				@Override
				public void onSuccess(CsAlbum.DelAlbumElementResponse response) {
					KLog.a("从图集中删除单品success");
					EventBus.getDefault().post(new BusEvent(66, item.album_id,item));
				}
				@Override
				public void onFailure(int ret, String errMsg) {
					LogUtils.d("follow", "failure");
				}
			});
		}

	}
	/**
	 * 更改单品
	 */
	private void saveItem() {
		//跟新单品资料，先删除，再添加
		if (simpleNameAdapter != null && simpleNameAdapter.getItem(position) instanceof SimpleAlbumBean) {
			// The removal and the add below are posted back to back, and neither waits for the
			// other's callback.
			CsAlbum.DelAlbumElementRequest.Builder builder1 = CsAlbum.DelAlbumElementRequest.newBuilder();
			builder1.setAlbumId(item.album_id);
			builder1.setElementId(item.itemid);
			NetEngine.postRequest(builder1, new INetEngineListener<CsAlbum.DelAlbumElementResponse>() {
				@Override
				public void onSuccess(CsAlbum.DelAlbumElementResponse response) {
					KLog.a("从图集中删除单品success");
					EventBus.getDefault().post(new BusEvent(66, item.album_id,item));
				}
				@Override
				public void onFailure(int ret, String errMsg) {
					LogUtils.d("follow", "failure");
				}
			});

			// The instanceof check above ensures getItem returned an album rather than the Integer
			// 0 the adapter gives while the list is missing.
			final SimpleAlbumBean simpleAlbumBean = (SimpleAlbumBean) simpleNameAdapter.getItem(position);
			Log.i(TAG, "simpleAlbumBean = " + simpleAlbumBean.toString());
			CsAlbum.AddAlbumElementRequest.Builder builder3 = CsAlbum.AddAlbumElementRequest.newBuilder();
			builder3.setAlbumId(simpleAlbumBean.album_id);
			builder3.setElementId(item.getItemid());
			builder3.setElementTitle(item.getTitle());
			NetEngine.postRequest(builder3, new INetEngineListener<CsAlbum.AddAlbumElementResponse>() {
				@Override
				public void onSuccess(CsAlbum.AddAlbumElementResponse response) {
					LogUtils.e("这是添加到图集的方法返回的成功:"+response.toString());

					dismiss();
					// Type 66 is posted with item.album_id read before setAlbum_id, and type 24
					// with it read afterwards.
					EventBus.getDefault().post(new BusEvent(66, item.album_id,item));
					item.setAlbum_id(simpleAlbumBean.album_id);
					EventBus.getDefault().post(new BusEvent(24, item.album_id,item));
				}
				@Override
				public void onFailure(int ret, String errMsg) {
					LogUtils.e("这是添加到图集的方法返回的失败:" + errMsg + ret);
				}
			});
		}
	}

	/**
	 * Acts only once while isDefault is true. performItemClick fires the list's item click
	 * listener, so, for example, setlocation(4) sets position to 4.
	 */
	public void setlocation(int d) {
		if (lv != null && isDefault) {
			isDefault = false;
			lv.performItemClick(lv.getAdapter().getView(d, null, null), d, lv.getAdapter().getItemId(d));
		}
	}
	/**
	 * Reads AlbumManager's shared album list on every call. While that list is null, getCount and
	 * getItem ask AlbumManager to fetch it and report 0 rows or return the Integer 0.
	 */
	private class SimpleNameAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if (AlbumManager.getInstance().simpleAlbumBeans != null) {
				return AlbumManager.getInstance().simpleAlbumBeans.size();
			}else {
				AlbumManager.getInstance().getSimpleAlbumList();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (AlbumManager.getInstance().simpleAlbumBeans != null) {
				return AlbumManager.getInstance().simpleAlbumBeans.get(position);
			}else {
				AlbumManager.getInstance().getSimpleAlbumList();
			}
			return 0;
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id, which setlocation passes to performItemClick.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new row on every call without reusing convertView, and titles it with the
			// album at this position.
			SimpleAlbumSingleView simpleAlbumSingleView = new SimpleAlbumSingleView(getActivity());
			simpleAlbumSingleView.setTitle(AlbumManager.getInstance().simpleAlbumBeans.get(position).getTitle());
			return simpleAlbumSingleView;
		}
	}
}
