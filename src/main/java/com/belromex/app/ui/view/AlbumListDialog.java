/*
 * Lists the signed-in user's albums in a dialog and adds the given item to the album the user
 * taps. The constructor builds the views and starts loadAlbums at once. loadAlbums pages through
 * the server list inside network callbacks and swaps the finished list into mAlbums on the main
 * thread. AlbumAdapter always reads mAlbums, so the rows change only once, after the last page. A
 * tap goes to addToAlbum, which is guarded by mIsAdding and, on success, posts a BusEvent and
 * closes the dialog.
 */
package com.belromex.app.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belromex.app.R;
import com.belromex.app.bean.ItemBean;
import com.belromex.app.bean.SimpleAlbumBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.BusEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import cynonor.CsAlbum;
import cynonor.CsBase;

/**
 * 商品详情里"加入图集"：列出我的图集，点一个就把商品加进去
 */
public class AlbumListDialog extends Dialog {

	/**
	 * Held as an Activity so toasts and row views use the hosting screen's context.
	 */
	private Activity mContext;
	private ItemBean mItem;
	private ListView mLvAlbums;
	private TextView mTvEmpty;
	/**
	 * Starts empty, so no rows show until loading completes; loadAlbums replaces this list instead
	 * of filling it.
	 */
	private List<SimpleAlbumBean> mAlbums = new ArrayList<SimpleAlbumBean>();
	private AlbumAdapter mAdapter;
	/** 正在加入，避免重复点击 */
	private boolean mIsAdding;

	/**
	 * item supplies the element id and title sent with the add request.
	 */
	public AlbumListDialog(Activity context, ItemBean item) {
		super(context);
		mContext = context;
		mItem = item;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(context, R.layout.dialog_album_list, null);
		mLvAlbums = (ListView) view.findViewById(R.id.lv_album_list_dialog);
		mTvEmpty = (TextView) view.findViewById(R.id.tv_album_list_dialog_empty);
		Button cancel = (Button) view.findViewById(R.id.btn_album_list_dialog_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		mAdapter = new AlbumAdapter();
		mLvAlbums.setAdapter(mAdapter);
		mLvAlbums.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mAlbums directly, which lines up because the adapter serves
				// rows in the same order.
				addToAlbum(mAlbums.get(position));
			}
		});
		setContentView(view);
		// Loading starts at page 1 with a fresh list that every page appends to.
		loadAlbums(1, new ArrayList<SimpleAlbumBean>());
	}

	/**
	 * Reads every page of the user's own albums, then shows them; "no albums" shows only when the
	 * whole list came back empty.
	 */
	private void loadAlbums(final int pageNo, final List<SimpleAlbumBean> albums) {
		CsAlbum.GetAlbumListRequest.Builder builder = CsAlbum.GetAlbumListRequest.newBuilder();
		builder.setPageno(pageNo);
		// The author is the current account's uin, so only the user's own albums are listed.
		builder.setAuthor(AccountManager.getInstance().mUin);
		NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.GetAlbumListResponse>() {
			@Override
			public void onSuccess(CsAlbum.GetAlbumListResponse response) {
				for (CsBase.Album album : response.getAlbumsList()) {
					albums.add(new SimpleAlbumBean(album.getAlbumId(), album.getTitle()));
				}
				// Stops when the server reports no more or returns an empty page, so a "more" flag
				// with zero albums cannot recurse forever; pages of 20, 20 and 5 with more true,
				// true, false make three requests and 45 rows.
				if (response.getMore() && response.getAlbumsCount() > 0) {
					loadAlbums(pageNo + 1, albums);
				} else {
					// postTaskSafely runs the view update on the main thread whichever thread
					// delivers the callback.
					UIUtils.postTaskSafely(new Runnable() {
						@Override
						public void run() {
							// Swapping the reference, rather than adding to the old list, means
							// the rows appear only after every page has arrived.
							mAlbums = albums;
							mAdapter.notifyDataSetChanged();
							mTvEmpty.setVisibility(mAlbums.size() == 0 ? View.VISIBLE : View.GONE);
						}
					});
				}
			}

			@Override
			public void onFailure(int ret, String errMsg) {
				UIUtils.postTaskSafely(new Runnable() {
					@Override
					public void run() {
						// A failure on any page shows the empty text and drops the pages already
						// read, because mAlbums is never assigned on this path.
						mTvEmpty.setVisibility(View.VISIBLE);
					}
				});
			}
		});
	}

	/**
	 * On success event 67 carries the album id and the item, so the profile screen can raise that
	 * album's count and cover.
	 */
	private void addToAlbum(final SimpleAlbumBean album) {
		// A second tap while a request is in flight is ignored; the flag is cleared on the main
		// thread in both callbacks.
		if (mIsAdding) {
			return;
		}
		mIsAdding = true;
		CsAlbum.AddAlbumElementRequest.Builder builder = CsAlbum.AddAlbumElementRequest.newBuilder();
		builder.setAlbumId(album.getAlbum_id());
		builder.setElementId(mItem.getItemid());
		builder.setElementTitle(mItem.getTitle());
		NetEngine.postRequest(builder, new INetEngineListener<CsAlbum.AddAlbumElementResponse>() {
			@Override
			public void onSuccess(CsAlbum.AddAlbumElementResponse response) {
				UIUtils.postTaskSafely(new Runnable() {
					@Override
					public void run() {
						mIsAdding = false;
						Toast.makeText(mContext, mContext.getString(R.string.String_add_album_success, album.getTitle()),
								Toast.LENGTH_SHORT).show();
						EventBus.getDefault().post(new BusEvent(67, album.getAlbum_id(), mItem));
						dismiss();
					}
				});
			}

			@Override
			public void onFailure(int ret, final String errMsg) {
				UIUtils.postTaskSafely(new Runnable() {
					@Override
					public void run() {
						// On failure the dialog stays open with the flag cleared, so the user can
						// tap another or the same album again.
						mIsAdding = false;
						Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	class AlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mAlbums.size();
		}

		@Override
		public Object getItem(int position) {
			return mAlbums.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused only when it is a SimpleAlbumSingleView; every row is reset to
			// unchecked because the dialog keeps no selection.
			SimpleAlbumSingleView view = convertView instanceof SimpleAlbumSingleView
					? (SimpleAlbumSingleView) convertView : new SimpleAlbumSingleView(mContext);
			view.setTitle(mAlbums.get(position).getTitle());
			view.setChecked(false);
			return view;
		}
	}
}
