/*
 * Shows the edit-album layout as a dialog with no title bar and keeps references to its widgets.
 * onCreateView first requests the no-title window feature, since that must precede setting the
 * content. It then inflates dialogfragment_edit_album into the container and looks up the name
 * field, images and buttons by id.
 */
package com.belromex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belromex.app.R;
import com.belromex.app.bean.AlbumBean;

@SuppressLint("ValidFragment")
public class EditAlbumDialogFragment extends DialogFragment{

	private EditText mEditText;
	
	private ImageView headIv;
	
	private ImageView closeIv;
	
	private Context mContext;
	
	private ImageView deleteIv;
	
	private Button saveBtn;
	
	private Button cancelBtn;
	
	private AlbumBean mAlbumBean;
	
	private TextView tv;

	private static final String TAG = "EditAlbumDialog";
	
	

	/**
	 * The only thing this listener does is read the clicked view's id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			v.getId();
		}
	};


	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialogfragment_edit_album, container);
		
		// findViewById returns null when the layout lacks the id. If the id belongs to a different
		// widget type, the cast throws ClassCastException.
		mEditText = (EditText) view.findViewById(R.id.ed_album_name);
		closeIv = (ImageView) view.findViewById(R.id.iv_close_for_add_albums_dialog);
		headIv = (ImageView) view.findViewById(R.id.iv_head_for_add_albums_dialog);
		deleteIv = (ImageView) view.findViewById(R.id.delete_img);
		saveBtn = (Button) view.findViewById(R.id.btn_for_creat_album_save);
		cancelBtn = (Button) view.findViewById(R.id.btn_for_creat_album_cancle);
		
		return view;
	}
}
