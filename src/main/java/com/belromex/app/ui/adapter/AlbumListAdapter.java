/*
 * Shows albums two per list row: row p holds the albums at flat indexes 2p and 2p+1, each in its
 * own cell with a cover, up to four small images, a title, totals and a follow toggle. Tapping a
 * cell opens AlbumDetailActivity. Tapping the follow area either sends an unlike request from the
 * user's own PersonInfoActivity or calls followAlbum, which records the tapped cell's text views
 * and flat index. The EventBus handler later reads those recorded fields to apply type 18 and 88
 * events, and isRequesting blocks a second follow request until one of those events arrives.
 */
package com.belromex.app.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.AlbumBean;
import com.belromex.app.model.AccountManager;
import com.belromex.app.model.OperaRequestManager;
import com.belromex.app.net.OperaRequestListener;
import com.belromex.app.ui.activity.AlbumDetailActivity;
import com.belromex.app.ui.activity.PersonInfoActivity;
import com.belromex.app.ui.utils.UIUtils;
import com.belromex.app.utils.BusEvent;
import com.belromex.app.utils.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
    private List<AlbumBean> mDates;
    private Activity mContext;
    private DisplayImageOptions options;
    /**
     * Text views of the cell whose follow was last requested; showCurrentState writes to them.
     */
    private TextView mCTvFocuse;
    private TextView mCTvFocuseCount;
    /**
     * Set while a follow request is pending; cleared on a type 18 or 88 event, or when the user is
     * not logged in.
     */
    private boolean isRequesting = false;
    /**
     * Flat index into mDates (2p or 2p+1) of the last tapped cell, not a row position.
     */
    private int mCurrentItem;

    /**
     * Leaves the list and image options unset and does not register for bus events; addItem needs
     * a list supplied by setDate first.
     */
    public AlbumListAdapter(Activity context) {
        mContext = context;
    }

    public AlbumListAdapter(Activity context, List<AlbumBean> datas) {
        options = ImageLoaderHelper.getInstance(context).getDisplayOptions();
        mDates = datas;
        mContext = context;
        EventBus.getDefault().register(this);
        // The registration ends when the activity is destroyed.
        UIUtils.unregisterOnDestroy(context, this);
    }

    @Override
    public int getCount() {
        // Rounds up so an odd last album still gets a row: 5 albums give (5+1)/2 = 3 rows, and the
        // last row holds only album 4.
        return mDates != null ? (mDates.size() + 1) / 2 : 0;
    }

    @Override
    public Object getItem(int position) {
        ArrayList<AlbumBean> albumBeens = null;
        if (mDates != null) {
            albumBeens = new ArrayList<AlbumBean>();
            albumBeens.add(mDates.get(position * 2));
            // The second album is added only when index 2p+1 exists; with 5 albums, row 2 checks 5
            // <= 4 and gets a one-item list.
            if (position * 2 + 1 <= mDates.size() - 1) {
                albumBeens.add(mDates.get(position * 2 + 1));
            }
        }
        return albumBeens;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item2_for_album_lv, null);
            holder = new Holder();
            // The row layout's first two children are the two cells, and each Holderitem keeps the
            // views of one cell.
            for (int i = 0; i < 2; i++) {
                View item = ((ViewGroup) convertView).getChildAt(i);
                Holder.Holderitem holderitem = holder.mHolderitems[i];
                holderitem.mRoot = item;
                holderitem.mImagCover = (ImageView) item.findViewById(R.id.img_album_big);
                holderitem.childs[0] = (ImageView) item.findViewById(R.id.img_album_small_1);
                holderitem.childs[1] = (ImageView) item.findViewById(R.id.img_album_small_2);
                holderitem.childs[2] = (ImageView) item.findViewById(R.id.img_album_small_3);
                holderitem.childs[3] = (ImageView) item.findViewById(R.id.img_album_small_4);
                holderitem.mTvName = (TextView) item.findViewById(R.id.tv_album_title);
                holderitem.mRlFocuseRoot = (RelativeLayout) item.findViewById(R.id.rl_album_focuse);
                holderitem.mTvFocuse = (TextView) item.findViewById(R.id.tv_album_is_focuse);
                holderitem.mTvFocuseCount = (TextView) item.findViewById(R.id.tv_album_focuse_count);
                holderitem.mTvTotal = (TextView) item.findViewById(R.id.tv_count_total);
                holderitem.mCover = item.findViewById(R.id.ll_cover);
            }
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        List<AlbumBean> albumBeens = (List<AlbumBean>) getItem(position);
        int fIndex = 0;
        for (int i = 0; i < albumBeens.size(); i++) {
            if (i == 0) {
                fIndex = position * 2;
            } else if (i == 1) {
                fIndex = position * 2 + 1;
            }
            final int index = fIndex;
            // A missing second album makes its cell INVISIBLE rather than GONE, so the cell keeps
            // its space in the row.
            if (albumBeens.size() > 1) {
                holder.mHolderitems[1].mRoot.setVisibility(View.VISIBLE);
            } else {
                holder.mHolderitems[1].mRoot.setVisibility(View.INVISIBLE);
            }
            final AlbumBean album = albumBeens.get(i);
            final Holder.Holderitem holderitem = holder.mHolderitems[i];
            holderitem.mTvName.setText(album.getTitle());
            if (album.getIsFollow() == 0) {
                holderitem.mTvFocuse.setText(mContext.getResources().getString(R.string.String_for_home_item_add_attention));
            } else {
                holderitem.mTvFocuse.setText(mContext.getResources().getString(R.string.String_for_home_item_not_add_attention));
            }
            holderitem.mTvFocuseCount.setText("" + album.getFollowCount());
            holderitem.mTvTotal.setText("" + album.getTotal());
            holderitem.mRlFocuseRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The unlike path runs only on the user's own PersonInfoActivity and reports
                    // success to that activity; it does not consult isRequesting and leaves
                    // mCurrentItem unchanged.
                    if (mContext instanceof PersonInfoActivity && PersonInfoActivity.isMyself) {
                        // 取消点赞
                        // 先确认是否登陆
                        boolean userLogin = AccountManager.getInstance().isUserLogin(mContext);
                        if (!userLogin) {
                            isRequesting = false;
                            return;
                        }
                        OperaRequestManager.operateLikeAlbum(album.getAlbumId(), album, new OperaRequestListener() {
                            @Override
                            public void onOperaSuccess() {
                                if (mContext instanceof PersonInfoActivity) {
                                    PersonInfoActivity activity = (PersonInfoActivity) mContext;
                                    activity.unLikeAlbumSuccess(album.getAlbumId());
                                }
                            }

                            @Override
                            public void onOperaFailure() {

                            }
                        });
                    } else {
                        followAlbum(album, holderitem);
                        // The flat index of this cell lets the bus handler find the album in
                        // mDates.
                        mCurrentItem = index;
                    }

                }
            });
            holderitem.mRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCurrentItem = index;
                    Intent intent = new Intent(mContext, AlbumDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(AlbumDetailActivity.ALBUM, album);
                    intent.putExtra(AlbumDetailActivity.ALBUM, bundle);
                    mContext.startActivity(intent);
                }
            });
            // Every image slot is first cleared with an empty URI so a recycled row does not keep
            // the previous album's pictures; a cover with fewer than two entries leaves them
            // cleared.
            ImageLoader mImageLoader = ImageLoader.getInstance();
            mImageLoader.displayImage("", holderitem.mImagCover, options);
            for (int j = 0; j < 4; j++) {
                mImageLoader.displayImage("", holderitem.childs[j], options);
            }
            String cover = album.getCover();
            if (cover != null) {
                // The cover is a comma-separated list: the first entry goes to the big image with
                // "!dplist" appended, and the next four go into the small slots with "!dpsmall".
                // For "a,b,c,d,e,f", a is the cover, b to e fill slots 0 to 3, and f is skipped by
                // the j == 5 stop.
                String[] images = cover.split(",");
                if (images.length > 1) {
                    mImageLoader.displayImage(images[0] + "!dplist", holderitem.mImagCover, options);
                    for (int j = 1; j < images.length; j++) {
                        if (j == 5)
                            break;
                        mImageLoader.displayImage(images[j] + "!dpsmall", holderitem.childs[j - 1], options);
                    }
                }
            }
        }
        return convertView;
    }

    public void addItem(AlbumBean data) {
        // The add methods change the list without notifying the view; call notifyReflash
        // afterwards to redraw.
        mDates.add(data);
    }

    public void addItem(List<AlbumBean> data) {
        mDates.addAll(data);
    }

    public void setDate(List<AlbumBean> dates) {
        mDates = dates;
    }

    public void notifyReflash() {
        this.notifyDataSetChanged();
    }

    private void followAlbum(AlbumBean album, Holder.Holderitem holderitem) {

        // A second tap while a request is pending is ignored.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        // Recorded before the login check so the bus handler can later update this cell's text.
        mCTvFocuse = holderitem.mTvFocuse;
        mCTvFocuseCount = holderitem.mTvFocuseCount;
        boolean userLogin = AccountManager.getInstance().isUserLogin(mContext);
        if (!userLogin) {
            isRequesting = false;
            return;
        }
        OperaRequestManager.operateLikeAlbum(album.getAlbumId(), album, mContext, null);
    }

    @SuppressWarnings("unchecked")
    public void onEventMainThread(BusEvent event) {
        // Type 18 carries the updated album. It is applied only when its ID matches the album at
        // mCurrentItem; the recorded text views are then updated in place when this activity is on
        // top, and otherwise the whole list is redrawn.
        if (event.getType() == 18) {
            isRequesting = false;
            AlbumBean album = mDates.get(mCurrentItem);
            AlbumBean albumBean = (AlbumBean) event.getParam();
            if (album.getAlbumId() == albumBean.getAlbumId()) {
                album.setIsFollow(albumBean.getIsFollow());
                album.setFollowCount(albumBean.getFollowCount());
                if (isTop()) {
                    showCurrentState(album);
                } else {
                    notifyReflash();
                }
            }
        }
        // Type 88 clears the pending flag and redraws the recorded cell from the album's stored
        // state, which this branch leaves unchanged.
        if (event.getType() == 88) {
            isRequesting = false;
            AlbumBean album = mDates.get(mCurrentItem);
            showCurrentState(album);
        }
    }

    private void showCurrentState(AlbumBean album) {
        // isFollow 0 shows the add-attention text and any other value shows the other text,
        // matching getView.
        if (album.getIsFollow() == 0) {
            mCTvFocuse.setText(mContext.getResources().getString(R.string.String_for_home_item_add_attention));
        } else {
            mCTvFocuse.setText(mContext.getResources().getString(R.string.String_for_home_item_not_add_attention));
        }
        mCTvFocuseCount.setText("" + album.getFollowCount());
    }

    /**
     * 判断 当前 activity 是不是 最 顶层 activity
     */
    private boolean isTop() {

        // Compares the full class name of the context with the name reported by
        // UIUtils.getTopActivity.
        String topActivity = UIUtils.getTopActivity(mContext);
        String name = mContext.getClass().getName();
        return name.equals(topActivity);
    }

    class Holder {
        Holderitem[] mHolderitems = {new Holderitem(), new Holderitem()};

        class Holderitem {
            ImageView mImagCover;
            /**
             * Five slots, though getView fills and uses only the first four.
             */
            ImageView[] childs = new ImageView[5];
            TextView mTvName;
            RelativeLayout mRlFocuseRoot;
            TextView mTvFocuse;
            TextView mTvFocuseCount;
            TextView mTvTotal;
            View mRoot;
            View mCover;
        }
    }
}
