package com.mx.garralia.bookmark;

import android.view.View;

/** Opens the spinner's list under it; the "new folder" row stands in for the selected text meanwhile. */
final class SpinnerClickListener implements View.OnClickListener {
	final MxSpinner spinner;

	SpinnerClickListener(MxSpinner spinner) {
		this.spinner = spinner;
	}

	@Override
	public void onClick(View v) {
		spinner.selectedTextView.setVisibility(View.GONE);
		spinner.placeholderView.setVisibility(View.VISIBLE);
		spinner.popup.showAsDropDown(spinner);
	}
}
