/*
 * Shows one system notice. The bean passed in the launching intent supplies the send time and
 * title at once, and the body is then fetched by the notice's coreMsgId through NetEngine. The
 * fetched body is written into contentsTv on the UI thread when the request succeeds. Only the
 * left header controls respond; they close the screen.
 */
package com.belromex.app.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.base.BaseActivity;
import com.belromex.app.bean.SysNoticeBean;
import com.belromex.app.net.INetEngineListener;
import com.belromex.app.net.NetEngine;
import com.belromex.app.ui.utils.UIUtils;
import com.socks.library.KLog;

import cynonor.CsNotice;

public class SysNoticeDetailActivity extends BaseActivity {
	
	/**
	 * The same key names both the bundle extra and the serializable entry inside that bundle.
	 */
	public static final String SYS_NOTICE_BEAN = "sys_notice_bean";

	private TextView leftTv, centerTv, rightTv, timeTv, contentTv, contentsTv;


	private ImageView leftIv, rightIv;
	private SysNoticeBean mSysNoticeBean;

	@Override
	public View setInitView() {
		View view = View.inflate(this, R.layout.activity_sys_notice_detail, null);
		// The caller must wrap the bean in a Bundle under SYS_NOTICE_BEAN and attach that bundle
		// under the same key. A plain serializable extra will not be found here.
		mSysNoticeBean = (SysNoticeBean) getIntent().getBundleExtra(SYS_NOTICE_BEAN).getSerializable(SYS_NOTICE_BEAN);

		leftIv = (ImageView)view.findViewById(R.id.iv_left);
		rightIv = (ImageView)view.findViewById(R.id.iv_right);
		leftTv = (TextView)view.findViewById(R.id.tv_left);
		centerTv = (TextView)view.findViewById(R.id.tv_center);
		rightTv = (TextView)view.findViewById(R.id.tv_right);
		rightIv.setVisibility(View.INVISIBLE);
		rightTv.setVisibility(View.INVISIBLE);
		leftIv.setOnClickListener(onClickListener);
		leftTv.setOnClickListener(onClickListener);
		leftTv.setText("通知");
		centerTv.setText("系统通知");
		
		timeTv = (TextView) view.findViewById(R.id.timeTv);
		contentTv = (TextView) view.findViewById(R.id.contentTv);
		contentsTv = (TextView) view.findViewById(R.id.contentsTv);
		
		timeTv.setText(mSysNoticeBean.sendTimeStr);
		contentTv.setText(mSysNoticeBean.title);
		
		// Time and title are set first, so they are visible while the body request is still
		// pending.
		getSysNoticeDetail(mSysNoticeBean.coreMsgId);
		
		return view;
	}
	
	/**
	 * Builds a GetSysNoticeMsgDetailsRequest carrying only the core message id and posts it. The
	 * response content goes to contentsTv.
	 */
	public void getSysNoticeDetail(long id){
	    CsNotice.GetSysNoticeMsgDetailsRequest.Builder builder = CsNotice.GetSysNoticeMsgDetailsRequest.newBuilder();
	    builder.setCoreMsgId(id);
	    
	    NetEngine.postRequest(builder, new INetEngineListener<CsNotice.GetSysNoticeMsgDetailsResponse>() {

            @Override
            public void onSuccess(final CsNotice.GetSysNoticeMsgDetailsResponse response) {

                KLog.i(response.toString());
                // The content is read before posting, so the Runnable captures only the String and
                // not the response.
                final String content = response.getContent();
                UIUtils.postTaskSafely(new Runnable() {
                    public void run() {
                        contentsTv.setText(content);
                    }
                });


            }

            @Override
            public void onFailure(int ret, String errMsg) {

            }

        });
	}

	/**
	 * Both the back arrow and the left text go back. The right controls are hidden, so they have
	 * no case here.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				onBackPressed();
				break;
			case R.id.tv_left:
				onBackPressed();
				break;
			default:
				break;
			}
		}
	};



}
