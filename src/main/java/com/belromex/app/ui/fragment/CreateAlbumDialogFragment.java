/*
 * Shows the create-album layout as a dialog with no title bar. onCreateView asks the dialog window
 * for the no-title feature and then inflates dialogfragment_create_album into the container. The
 * window feature has to be requested before the window's content is set, which is why it comes
 * first.
 */
package com.belromex.app.ui.fragment;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.belromex.app.R;

@SuppressLint("ValidFragment")
public class CreateAlbumDialogFragment extends DialogFragment{
	
	private static final String TAG = "CreateAlbumDialog";
	
	private ImageView cancelImage;
	
	private EditText mEditText;

	private String albumName;
	
	private Button cancelBtn;
	
	private Button saveBtn;
	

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
		View view = inflater.inflate(R.layout.dialogfragment_create_album, container);
		
		return view;
	}
}
