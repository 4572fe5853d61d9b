/*
 * Replaces the spinner's popup with an AlertDialog list so that a title and cancelability can be
 * set. Choices pass through setSelection. That method also tells a separate listener when the
 * chosen position equals the current one, a case the normal selection listener does not report.
 */
package jp.gartador.oakhair.common.custom_layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Spinner;

/**
 * A Spinner whose choice dialog has a title and may be cancelable, and whose listener also hears
 * a choice of the item that is already selected.
 */
public class CustomSpinner extends Spinner
{
	private String title;
	private boolean cancelable = true;
	private AdapterView.OnItemSelectedListener unchanged_listener;

	public CustomSpinner(Context context)
	{
		super(context, MODE_DIALOG);
	}

	public void set_title(String title)
	{
		this.title = title;
	}

	public void set_cancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
	}

	public void setOnItemSelectedEvenIfUnchangedListener(AdapterView.OnItemSelectedListener listener)
	{
		unchanged_listener = listener;
	}

	// 選択肢ダイアログの表示
	@Override
	public boolean performClick()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		if( title != null )
		{
			builder.setTitle(title);
		}
		// The current position starts checked. Picking an item applies it through the overridden
		// setSelection, then the dialog closes.
		builder.setSingleChoiceItems((ListAdapter)getAdapter(), getSelectedItemPosition(),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						setSelection(which);
						dialog.dismiss();
					}
				});
		builder.setCancelable(cancelable);
		builder.show();
		return true;
	}

	// 同じ項目を選び直した場合も通知する
	@Override
	public void setSelection(int position)
	{
		// Computed before super.setSelection moves the position. Programmatic calls with the same
		// position also notify the listener.
		boolean same = (position == getSelectedItemPosition());
		super.setSelection(position);
		if( same && unchanged_listener != null )
		{
			unchanged_listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
