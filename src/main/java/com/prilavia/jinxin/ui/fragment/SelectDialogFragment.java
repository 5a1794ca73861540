/*
 * Shows a dialog listing the items of selectList as tappable rows, with a check mark on the chosen
 * row and OK and cancel buttons. The host activity must implement IDialogSelect: it gives the
 * starting index and receives the chosen index and item when OK is tapped. setSelectList must be
 * called before the view is created, because onCreateView builds one row per item and writes each
 * item's position into it. selectIndex moves the check mark, keeps selectBean in step and tints
 * the OK button.
 */
package com.prilavia.jinxin.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilavia.jinxin.R;
import com.prilavia.jinxin.bean.SelectBean;
import com.prilavia.jinxin.i.IDialogSelect;
import com.prilavia.jinxin.widget.DialogFragment;

import java.util.List;

public class SelectDialogFragment<T extends SelectBean> extends DialogFragment {

	/**
	 * Position of the checked row, or -1 when none is checked; oldSelectedIndex keeps the previous
	 * value during selectIndex.
	 */
	int selectedIndex = -1;

	int oldSelectedIndex = -1;

	private LinearLayout selectLayout;

	/**
	 * The item at selectedIndex, or null when nothing is selected; it is handed to the activity on
	 * OK.
	 */
	SelectBean selectBean = null;

	private Button sure;

	List<T> selectList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Fails at once when the host activity can't receive the result.
		if (!(getActivity() instanceof IDialogSelect)) {
			throw new RuntimeException(new StringBuilder(getClass().getName())
					.append("没有实现选择接口IDialogSelect").toString());
		}
		selectedIndex = ((IDialogSelect) getActivity()).getSelectIndex();

		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_select, container);
		selectLayout = (LinearLayout) view
				.findViewById(R.id.dialog_selectLayout);
		// Cleared so rows are not added after children the layout already holds.
		selectLayout.removeAllViews();

		sure = (Button) view.findViewById(R.id.dialog_select_sure);
		sure.setTextColor(getResources().getColor(R.color.title_bg));

		Button cancel = (Button) view.findViewById(R.id.dialog_select_cancel);

		if (getSelectList() != null && getSelectList().size() > 0) {
			for (int i = 0; i < getSelectList().size(); i++) {
				T bean = getSelectList().get(i);
				// Each item learns its position, which equals its row's child index in
				// selectLayout.
				bean.setIndex(i);

				// Final copy of i, so each row's listener selects its own position.
				final int index = i;

				View child = inflater.inflate(getItemLayout(), null);
				TextView name = (TextView) child
						.findViewById(R.id.item_dialog_select_name);
				name.setText(bean.getName());

				ImageButton selectImage = (ImageButton) child
						.findViewById(R.id.item_dialog_select_selectImage);
				// Rows start unchecked; the selectIndex call after the loop marks the starting
				// row.
				selectImage.setImageDrawable(null);

				child.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						selectIndex(index);
					}
				});
				selectLayout.addView(child, i);

				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

				// OK passes the current selectedIndex and selectBean to the activity, then closes
				// the dialog.
				sure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((IDialogSelect) getActivity()).onItemSelect(
								selectedIndex, selectBean);
						dismiss();
					}
				});
			}
		}
		// Old and new index are equal here, so the starting row is cleared and then checked again;
		// e.g. with index 2, row 2 ends checked and selectBean is item 2.
		selectIndex(selectedIndex);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Row and list indexes match. Moving from 1 to 3 clears row 1's image, marks row 3 with
	 * btn_selected and sets selectBean to item 3. Passing -1 only clears the old mark and nulls
	 * selectBean.
	 */
	public void selectIndex(int index) {
		oldSelectedIndex = selectedIndex;
		selectedIndex = index;

		if (oldSelectedIndex > -1) {
			ImageButton oldImageButton = (ImageButton) selectLayout
					.getChildAt(oldSelectedIndex).findViewById(
							R.id.item_dialog_select_selectImage);
			oldImageButton.setImageDrawable(null);
		}
		if (selectedIndex > -1) {
			ImageButton newImageButton = (ImageButton) selectLayout
					.getChildAt(selectedIndex).findViewById(
							R.id.item_dialog_select_selectImage);
			newImageButton.setImageResource(R.drawable.btn_selected);
			selectBean = getSelectList().get(index);
		} else {
			selectBean = null;
		}

		// OK shows the title colour when something is chosen and the default text colour
		// otherwise.
		if (index > -1 && sure != null) {
			sure.setTextColor(getResources().getColor(R.color.title_bg));
		} else {
			sure.setTextColor(getResources().getColor(
					R.color.textViewDefaultColor));
		}

	}

	/**
	 * Subclasses may change the row layout, but it must keep the item_dialog_select_name and
	 * item_dialog_select_selectImage ids.
	 */
	protected int getItemLayout() {
		return R.layout.item_dialog_select;
	}

	public List<T> getSelectList() {
		return selectList;
	}

	public void setSelectList(List<T> selectList) {
		this.selectList = selectList;
	}

}
