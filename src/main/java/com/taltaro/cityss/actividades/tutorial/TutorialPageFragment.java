/*
 * One tutorial page: it reads its index and the total from arguments, picks the image for that
 * index, and wires previous and next buttons that move the shared ViewPager2. The last page also
 * shows a finish button that calls the listener from its activity or, without one, presses back.
 * The pager reference falls back to a lookup in the activity when the adapter did not set it.
 */
package com.taltaro.cityss.actividades.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.taltaro.cityss.R;

public class TutorialPageFragment extends Fragment {

	private int pageIndex;
	private int pageCount;
	/**
	 * Set directly by the adapter, not through arguments, so they are lost if the system recreates
	 * the fragment on its own; such a page then finds the pager in its activity and finishes by
	 * going back.
	 */
	OnTutorialFinishListener finishListener;
	ViewPager2 viewPager;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no arguments both values are 0, so the page shows the first image, has no finish
		// button and next still moves to index 1 because 0 never equals -1.
		if (getArguments() != null) {
			pageIndex = getArguments().getInt("num");
			pageCount = getArguments().getInt("total");
		} else {
			pageIndex = 0;
			pageCount = 0;
		}

		return inflater.inflate(R.layout.fragment_tutorial, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		View rootView = getView();
		// A recreated fragment has lost the reference the adapter set, so it finds the pager by
		// id.
		if (viewPager == null) {
			viewPager = requireActivity().findViewById(R.id.pager);
		}
		if (rootView != null) {
			ImageView tutorialImage = rootView.findViewById(R.id.tutorial_image);
			switch (pageIndex) {
				case 0:
				// Any index outside 0 to 4 falls back to the first image.
				default:
					tutorialImage.setImageResource(R.drawable.tuto1_cityss_logo);
					break;
				case 1:
					tutorialImage.setImageResource(R.drawable.tuto2_ticket);
					break;
				case 2:
					tutorialImage.setImageResource(R.drawable.tuto3_mapa);
					break;
				case 3:
					tutorialImage.setImageResource(R.drawable.tuto4_comobustram);
					break;
				case 4:
					tutorialImage.setImageResource(R.drawable.tuto5_logos_fnw);
					break;
			}

			ImageView baseView = rootView.findViewById(R.id.base);
			// The extra base image appears only on the fifth page.
			baseView.setVisibility(pageIndex == 4 ? View.VISIBLE : View.INVISIBLE);

			Button next = rootView.findViewById(R.id.button_next);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the last page, e.g. index 4 of 5, next does nothing.
					if (pageIndex == pageCount - 1){
						return;
					}

					viewPager.setCurrentItem(pageIndex + 1);
				}
			});
			Button prev = rootView.findViewById(R.id.button_prev);
			prev.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pageIndex == 0) {
						return;
					}

					viewPager.setCurrentItem(pageIndex - 1);
				}
			});
			Button finish = rootView.findViewById(R.id.button_finish);
			// The finish button is wired and shown only on the last page; elsewhere it stays
			// invisible but keeps its space.
			if (pageIndex == pageCount - 1) {
				finish.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (finishListener != null){
							finishListener.onFinished();
						} else {
							requireActivity().onBackPressed();
						}
					}
				});
				finish.setVisibility(View.VISIBLE);
			} else {
				finish.setVisibility(View.INVISIBLE);
			}
		}

		super.onViewCreated(view, savedInstanceState);
	}

	interface OnTutorialFinishListener {
		void onFinished();
	}
}
