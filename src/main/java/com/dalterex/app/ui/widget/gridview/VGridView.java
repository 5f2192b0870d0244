/*
 * GridView that acts as its own touch and long-click listener and keeps the caller's long-click
 * listener in a separate field. Every touch records raw screen coordinates into touchPosition. A
 * dragging flag makes onTouchEvent consume events instead of passing them to the GridView. After
 * ACTION_UP, a delayed task clears that flag. Long clicks are forwarded to the stored listener.
 */
package com.dalterex.app.ui.widget.gridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dalterex.app.ui.utils.ViewPoster;

import adapters.DataAdapter;

public class VGridView extends GridView implements View.OnTouchListener, AdapterView.OnItemLongClickListener {
	/**
	 * On ACTION_UP, clearing the drag waits this plus 10, so 210 ms.
	 */
	public static final long LONG_PRESS_TIMEOUT = 200;

	public OnItemLongClickListener userLongClickListener;

	public ViewPoster<VGridView> poster;
	public boolean dragging = false; 

	public View pressedView;

	/**
	 * Index 0 holds raw X and index 1 holds raw Y, in screen coordinates, replaced on every touch
	 * event.
	 */
	public int[] touchPosition = new int[2];

	public boolean adapterPending = false;

	public VGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		poster = new ViewPoster<VGridView>(this) {};
		// Registered through super because the overridden setOnItemLongClickListener only stores
		// the caller's listener and would not register this grid.
		super.setOnTouchListener(this);
		super.setOnItemLongClickListener(this);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapterPending && !dragging) {
			// dragging needs the wrapped adapter, which is never available
			throw new NullPointerException();
		}

		if (userLongClickListener != null)
			userLongClickListener.onItemLongClick(parent, view, position, id);
		// Returning true consumes the long press even with no stored listener, so no item click
		// follows it.
		return true;
	}


	private int getGridViewWidth(){
		return this.getColumnWidth();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		touchPosition[0] = (int)event.getRawX();
		touchPosition[1] = (int)event.getRawY();

		if (dragging) {
			if (MotionEvent.ACTION_UP == event.getAction()) {
				poster.postDelayed(new Runnable() {
					@Override
					public void run() {
						setDragging(false);

						final DataAdapter adapter = getWrappedAdapter();
						final View pressed = getPressedView();
						// the wrapped adapter is always null here
						throw new NullPointerException();
					}
				}, LONG_PRESS_TIMEOUT + 10);
			} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
				final int x = touchPosition[0];
				final int y = touchPosition[1];
				// there is no wrapped adapter to move the drag position on
				throw new NullPointerException();
			}
		}

		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// While dragging this returns true, so GridView's own scrolling and selection never see
		// the event.
		return dragging ? dragging : super.onTouchEvent(ev);
	}

	private View getPressedView() {
		return pressedView;
	}

	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		// The grid stays registered as its own listener, so a caller's listener only runs through
		// onItemLongClick.
		userLongClickListener = listener;
	}

	/*sets the adapter together with the pending flag checked on long clicks*/
	public void setAdapter(DataAdapter adapter, boolean isAdapterPending) {
		this.setAdapter(adapter);
		adapterPending = isAdapterPending;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
	}

	private DataAdapter getWrappedAdapter() {
		return null;
	}

	private void setDragging(boolean isDragging) {
		dragging = isDragging;
	}
}
