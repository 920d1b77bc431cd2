/*
 * A single instruction page that shows one drawable resource. newInstance stores the position and
 * image id as arguments. onCreateView inflates the layout once and keeps it. onActivityCreated
 * reads the arguments back and sets the image, so the image is only applied after the view exists.
 */
package com.brinetia.vehicledocument;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

public class InstructionFragment extends Fragment {

	/**
	 * Overwritten by every newInstance call, so it only refers to the most recently created page.
	 */
	private static InstructionFragment instance;

	private View rootView;
	private int position, imageResId;
	private ImageView imageView;

	public static final InstructionFragment newInstance(int position, int imageResId) {
		// Position and image id go in the Bundle arguments, which a fragment the framework
		// re-creates gets back.
		instance = new InstructionFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("position", position);
		arguments.putInt("imageResId", imageResId);
		instance.setArguments(arguments);
		return instance;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept after the first call and returned again on later calls,
		// instead of inflating a new one.
		if (rootView == null) rootView = inflater.inflate(R.layout.fragement_instruction, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The position is read and stored but does not affect what is shown.
		position = getArguments().getInt("position");
		imageResId = getArguments().getInt("imageResId");

		loadImage();
	}
	
	private void loadImage() {
		
		// Any exception while finding or setting the image is dropped, and the view stays as it
		// was inflated.
		try {
			imageView = rootView.findViewById(R.id.img_instruction);
			imageView.setImageResource(imageResId);
		} catch (Exception e) {
		}
	}
}
