/*
 * A TextView that cuts long text to maxRows lines ending in "..." and, where allowed, switches
 * between the cut and full text on each click. Both setStretchText overloads wait 100 ms on a
 * Handler so the text has a layout whose lines can be counted. Any exception inside that task is
 * swallowed, leaving the text as it was set. status holds expandedStatus while the text is cut and
 * collapsedStatus while it is shown in full.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class EllipsisTextView extends TextView {

	private final int collapsedStatus = 1;
	private final int expandedStatus = 2;
	/**
	 * Line limit used while the full text is shown.
	 */
	private final int expandedMaxLines = 100;
	private int status = collapsedStatus;
	private int maxRows = 3;
	private ChangePlotEvent plotEvent;
	private String ellipsis="...";

	public EllipsisTextView(Context context) {
		super(context);
	}

	public EllipsisTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public EllipsisTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public int getMaxRows(){
		return maxRows;
	}
	
	public int getStatus(){
		return status;
	}

	/**
	 * Zero or negative values are ignored, keeping the previous limit.
	 */
	public void setMaxRows(int maxRows) {
		if (maxRows > 0) {
			this.maxRows = maxRows;
		}
	}
	
	public void setPlotEvent(ChangePlotEvent plotEvent){
		this.plotEvent = plotEvent;

	}
	public void setStretchText(final String text,final View toggleView, final int ex, final int col) {

		this.setText(text);
		android.os.Handler mHandler = new android.os.Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				try {
					if (getLayout().getLineCount() > maxRows) {
						status = expandedStatus;
						setMaxLines(maxRows);
						setText(text);
						// Offset just past the last visible line. Three characters before it are
						// dropped to make room for the ellipsis, so an end of 60 keeps text[0, 57)
						// plus "...".
						final int lineEndIndex = getLayout().getLineEnd(maxRows - 1);
						setText(text.subSequence(0, lineEndIndex - 3 ) + ellipsis);
						toggleView.setVisibility(View.VISIBLE);
						toggleView.setBackgroundResource(ex);

						setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// The current line count picks the branch: more than maxRows cuts
								// the text, otherwise the full text is restored with toggle
								// background col.
								if (getLayout().getLineCount() > maxRows) {
									status = expandedStatus;
									setMaxLines(maxRows);
									setText(text.subSequence(0, lineEndIndex - 3 ) + ellipsis);
									toggleView.setBackgroundResource(ex);
								} else {
									status = collapsedStatus;
									setMaxLines(expandedMaxLines);
									setText(text);
									toggleView.setBackgroundResource(col);
								}
								if(plotEvent!=null){
									// Receives true after a click that shows the full text and
									// false after one that cuts it.
									plotEvent.onPlotChanged(status==expandedStatus?false:true);
								}
							}

						});
					} else {
						// Short text removes any listener from an earlier call and hides the
						// toggle view.
						setOnClickListener(null);
						toggleView.setVisibility(View.GONE);
					}
				} catch (Exception e) {
				}
				
			}
		}, 100);

	}
	
	
	 public interface ChangePlotEvent{
		 	/**
		 	 * 切换弹性文本
		 	 * @param ex value 为true 说明点击时收缩状态，
		 	 */
	        void onPlotChanged(boolean ex);          
	    }
	
	 public void setStretchText(final String text,
				final boolean isExpandable) {

			android.os.Handler mHandler = new android.os.Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					try{
					// Unlike the other overload, the text is set only inside the delayed task, so
					// the view keeps its old text for the first 100 ms.
					setText(text);
					if (getLayout().getLineCount() > maxRows) {
						status = expandedStatus;
						setMaxLines(maxRows);
						setText(text);
						final int lineEndIndex = getLayout().getLineEnd(maxRows - 1);
						setText(text.subSequence(0, lineEndIndex - 3 ) + ellipsis);
						if (isExpandable) {
							setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									if (getLayout().getLineCount() > maxRows) {
										status = expandedStatus;
										setMaxLines(maxRows);
										setText(text.subSequence(0, lineEndIndex - 3 ) + ellipsis);
									} else {
										status = collapsedStatus;
										setMaxLines(expandedMaxLines);
										setText(text);
									}
								}

							});
						}
					}
					}catch (Exception e) {
					}
				}
			}, 100);

		}
}
