/*
 * Shows one week of history entries at a time, fetched through HistoryProxy, and lets the user
 * step back up to eleven weeks by swiping or tapping arrows. Two list views sit in a ViewFlipper.
 * Each step shows the flipper's next child, empties the list now on screen and calls syncRemote,
 * which works out the week's bounds and either starts a request or reuses a cached answer. Every
 * answer ends in changeLayout, which writes the date header, toggles the empty-state layouts and
 * fills a list. mCurrentWeek, mCurrentPage, mRequestSeq and mRefreshing are shared across these
 * steps, and onActivityCreated must run initData, initView and initTouchListener before the first
 * syncRemote.
 */
package com.teltario.zhenaudi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.teltario.zhenaudi.adapter.HistoryArrayListWithTagAdapter;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;
import com.teltario.zhenaudi.history.HistoryProxy;
import com.teltario.zhenaudi.history.SimpleGestureListener;
import com.teltario.zhenaudi.task.AsyncGatewayAccessResponder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class HistoryFragment extends BaseFragment implements
		SimpleGestureListener.OnFlingNotifier {

	/**
	 * Week indexes count back from the current week: 0 is this week and 11 is the oldest one
	 * reachable.
	 */
	public static final long FIRST_WEEK = 0l;
	public static final long FINAL_WEEK = 11l;
	/**
	 * Milliseconds in seven days, 604,800,000, used as the step between week bounds.
	 */
	public static final long WEEK = 1000l * 60l * 60l * 24l * 7l;
	public static final long Duration = 1000L*60*60*24*7*12;

	/**
	 * Number of weeks before the current one being shown; the fling handlers keep it between
	 * FIRST_WEEK and FINAL_WEEK.
	 */
	private int mCurrentWeek = 0;
	/**
	 * Set from isFirstListShown right after each flip, then toggled by changeLayout once a list is
	 * filled; it tells changeLayout which list receives the next answer.
	 */
	private boolean mCurrentPage = true; // true: common in ListView;
											// false:common in ListView_pre
	private Activity mActivity;
	private ViewFlipper mFlipper;
	private TextView mHistoryWeekDate;
	private ListView mHistoryListView_thisWeek;
	private ListView mHistoryListView_thisWeek_pre;
	private LinearLayout mDefailt_empty_1;
	private LinearLayout mDefailt_empty_2;
	private LinearLayout mRightArrow;
	private LinearLayout mLeftArrow;
	private HistoryArrayListWithTagAdapter mHistoryArrayListWithTagAdapter;
	/**
	 * Set by onRefresh and cleared by changeLayout after it refills the visible list.
	 */
	private boolean mRefreshing;
	/**
	 * Incremented by every syncRemote; an answer is displayed only if the value it captured still
	 * equals this one.
	 */
	private int mRequestSeq = 0;

	/**
	 * Answers for past weeks, keyed by the week's earlier bound in seconds after TransferToGMT;
	 * the current week is never stored here.
	 */
	private LongSparseArray<ArrayList<HistoryProxy.HistoryItem>> mAlreadyParsedList = new LongSparseArray<ArrayList<HistoryProxy.HistoryItem>>();

	private HistoryProxy mHistoryProxy = null;

	private ProgressDialog mDlgProgress = null;
	private GestureDetector mGestureDetector = null;
	private SimpleGestureListener mSimpleGestureListener = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_history, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView needs mActivity from initData, initTouchListener needs the
		// views, and syncRemote needs both the proxy and the views.
		initData();
		initView();
		initTouchListener();
		syncRemote();
	}

	private void initTouchListener() {
		mSimpleGestureListener = new SimpleGestureListener(mActivity);
		mSimpleGestureListener.setNotifier(this);
		mGestureDetector = new GestureDetector(mSimpleGestureListener);

		View.OnTouchListener listenr = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		};

		// The same listener is set on the flipper and on both lists, so a swipe that starts over a
		// list still reaches the gesture detector.
		mFlipper.setOnTouchListener(listenr);
		mHistoryListView_thisWeek.setOnTouchListener(listenr);
		mHistoryListView_thisWeek_pre.setOnTouchListener(listenr);

		// The left arrow moves to an older week, the same step as a right fling; the right arrow
		// moves to a newer one.
		mLeftArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnRightFlingNotifier();// that is correct;
			}
		});
		mRightArrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnLeftFlingNotifier();
			}
		});
	}

	private void initView() {
		mFlipper = (ViewFlipper) mActivity.findViewById(R.id.flipper);
		mFlipper.setLongClickable(true);
		mDlgProgress = new ProgressDialog(getActivity());
		mHistoryWeekDate = (TextView) mActivity
				.findViewById(R.id.history_week_date);
		mHistoryListView_thisWeek = (ListView) mActivity
				.findViewById(R.id.lstHistory);
		mHistoryListView_thisWeek.setLongClickable(true);

		mHistoryListView_thisWeek_pre = (ListView) mActivity
				.findViewById(R.id.lstHistory_1);
		mHistoryListView_thisWeek_pre.setLongClickable(true);

		mRightArrow = (LinearLayout) mActivity
				.findViewById(R.id.history_default_right);
		mLeftArrow = (LinearLayout) mActivity
				.findViewById(R.id.history_default_left);
		// Hidden at start because week 0 is the newest week and there is nothing newer to move to.
		mRightArrow.setVisibility(View.INVISIBLE);

		mDefailt_empty_1 = (LinearLayout) mActivity
				.findViewById(R.id.history_default_1);
		mDefailt_empty_2 = (LinearLayout) mActivity
				.findViewById(R.id.history_default_2);
	}

	private void initData() {
		mActivity = getActivity();
		mCurrentWeek = 0;
		mRefreshing = false;
		mHistoryProxy = new HistoryProxy(getActivity());
	}

	@Override
	public void OnLeftFlingNotifier() {
		
		// Moves one week newer. Example: from week 1 this goes to week 0 and hides the right
		// arrow; from week 5 it goes to 4 and shows both arrows.
		if (mCurrentWeek > FIRST_WEEK) {
			mCurrentWeek--;
			if (mCurrentWeek == FIRST_WEEK) {
				mRightArrow.setVisibility(View.INVISIBLE);
			} else {
				mLeftArrow.setVisibility(View.VISIBLE);
				mRightArrow.setVisibility(View.VISIBLE);
			}
			mFlipper.setInAnimation(mActivity, R.anim.push_right_in);
			mFlipper.setOutAnimation(mActivity, R.anim.push_left_out);
			mFlipper.showNext();
			// After showNext, mCurrentPage points at the list now on screen. That list is emptied
			// so the previous week's items are not shown while the answer loads, and changeLayout
			// later fills the same list.
			mCurrentPage = isFirstListShown();
			if (mCurrentPage == true) {
				mHistoryListView_thisWeek
						.setAdapter(new HistoryArrayListWithTagAdapter(
								mActivity, 0, new ArrayList<HistoryProxy.HistoryItem>()));
			} else {
				mHistoryListView_thisWeek_pre
						.setAdapter(new HistoryArrayListWithTagAdapter(
								mActivity, 0, new ArrayList<HistoryProxy.HistoryItem>()));
			}
			ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress,
					R.string.Please_wait);
			syncRemote();
		}
	}

	@Override
	public void OnRightFlingNotifier() {
		// Moves one week older; on reaching week 11 the left arrow is hidden, so no further step
		// is offered.
		if (mCurrentWeek < FINAL_WEEK) {
			mCurrentWeek++;
			if (mCurrentWeek == FINAL_WEEK) {
				mLeftArrow.setVisibility(View.INVISIBLE);
			} else {
				mLeftArrow.setVisibility(View.VISIBLE);
				mRightArrow.setVisibility(View.VISIBLE);
			}
			mFlipper.setInAnimation(mActivity, R.anim.push_left_in);
			mFlipper.setOutAnimation(mActivity, R.anim.push_right_out);
			mFlipper.showNext();
			mCurrentPage = isFirstListShown();
			if (mCurrentPage == true) {
				mHistoryListView_thisWeek
						.setAdapter(new HistoryArrayListWithTagAdapter(
								mActivity, 0, new ArrayList<HistoryProxy.HistoryItem>()));
			} else {
				mHistoryListView_thisWeek_pre
						.setAdapter(new HistoryArrayListWithTagAdapter(
								mActivity, 0, new ArrayList<HistoryProxy.HistoryItem>()));
			}
			ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress,
					R.string.Please_wait);
			syncRemote();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/*
	 * interface call
	 */

	@Override
	public void onInformation(View view) {
		ZenDialogHelp.showInformationDialog(mActivity,
				mActivity.getString(R.string.history_info));
	}

	@Override
	public void onRefresh(View view) {
		// Makes changeLayout refill the list already shown instead of switching
		// lists.
		mRefreshing = true;
		ZenDialogHelp.showProgressDialog(getActivity(), mDlgProgress,
				R.string.Please_wait);
		syncRemote();
	}

	// for common method
	// ///////////////////////////////////////

	private long TransferToGMT(long time) {
		// Subtracts the default zone's offset at that instant: at UTC+8 a value moves 8 hours
		// (28,800,000 ms) earlier, and at UTC-5 it moves 5 hours later.
		return (time - TimeZone.getDefault().getOffset(time));
	}

	private boolean isFirstListShown() {
		// True when the flipper's current child contains the first list.
		return mFlipper.getCurrentView().findViewById(R.id.lstHistory) != null;
	}

	private void syncRemote() {
		// Invalidates any request still in flight, also when a cached answer is shown below.
		mRequestSeq++;
		Date date = new Date();

		// With S as the converted start of this week, endTime is S - n*WEEK and startTime is
		// endTime + WEEK, so endTime is the earlier bound. Example n=2: the range runs from S - 2W
		// to S - W, the week two weeks back.
		long endTime = TransferToGMT(GetThisPeriodStartPoint(date.getTime()))
				- mCurrentWeek * WEEK;
		long startTime = TransferToGMT(GetThisPeriodStartPoint(date.getTime()))
				- (mCurrentWeek - 1) * WEEK;

		// The current week runs from its start until now and is fetched again every time, never
		// read from the cache.
		if (mCurrentWeek == 0) {
			SetHistoryDurationList(
					TransferToGMT(GetThisPeriodStartPoint(date.getTime())),
					TransferToGMT(date.getTime()));
		} else {
			// The cache key is the earlier bound in seconds, the same key the response handler
			// stores under (begin / 1000).
			if (mAlreadyParsedList.get(endTime / 1000) == null) {
				SetHistoryDurationList(endTime, startTime);
			} else {
				changeLayout(mAlreadyParsedList.get(endTime / 1000));
			}
		}
	}

	private void SetHistoryDurationList(long begin, long end) {
		// Week and sequence are captured now because the fields may change before the answer
		// arrives.
		final int requestWeek = mCurrentWeek;
		final int requestSeq = mRequestSeq;
		mHistoryProxy.InitRequestHistoryCursorTask(true,
				new AsyncGatewayAccessResponder<ArrayList<HistoryProxy.HistoryItem>>() {
					@Override
					public void onSuccess(ArrayList<HistoryProxy.HistoryItem> result) {
						// An empty answer is replaced by one placeholder item stamped with the
						// requested week's start, so changeLayout receives a one-item list and
						// shows the empty-state layouts.
						if (result.size() == 0) {
							result.add(new HistoryProxy.HistoryItem(true,
									TransferToGMT(GetThisPeriodStartPoint(new Date().getTime())) - requestWeek * WEEK, "", "", ""));
						}
						// The week is taken when the request is made. An answer overtaken by a
						// later request is cached but not shown.
						if (requestWeek != FIRST_WEEK) {
							mAlreadyParsedList.put(begin / 1000, result);
						}
						if (requestSeq == mRequestSeq) {
							changeLayout(result);
						}
					}
				});
		mHistoryProxy.ExecuteRequestHistoryCursorTask(begin, end);
	}

	
	
	/**
	 * Returns the latest Sunday at 00:00:00 local time for the given instant by subtracting the
	 * elapsed days, hours, minutes and seconds; milliseconds are left in place. Example: Wednesday
	 * 14:30:15.250 gives 3*86400 + 14*3600 + 30*60 + 15 = 311,415 s, so the result is the Sunday
	 * before at 00:00:00.250.
	 */
	private long GetThisPeriodStartPoint(long date) {
		Date tempDate = new Date(date);
		int hour = tempDate.getHours();
		int minute = tempDate.getMinutes();
		int second = tempDate.getSeconds();
		int day_n = tempDate.getDay();// it starts from Sunday: 0
		long subTime = day_n * 24 * 60 * 60 + hour * 60 * 60 + minute * 60
				+ second;
		tempDate.setTime(date - subTime * 1000);
		return tempDate.getTime();
	}

	private void changeLayout(ArrayList<HistoryProxy.HistoryItem> list) {
		// Header dates use local week starts without TransferToGMT, formatted as MM/dd.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd", Locale.US);
		Date today = new Date();
		long startDate = GetThisPeriodStartPoint(today.getTime());
		HistoryArrayListWithTagAdapter adapter = new HistoryArrayListWithTagAdapter(
				mActivity, R.layout.fragment_history, list);
		mHistoryArrayListWithTagAdapter = adapter;
		// modify the date shown above the ListView

		if (mCurrentWeek == 0) {
			mHistoryWeekDate.setText(String.format(
					getResources().getString(R.string.dash_combine),
					simpleDateFormat.format(new Date(startDate )),
					simpleDateFormat.format(today)));
		} else if (mCurrentWeek == 1) {
			mHistoryWeekDate.setText(String.format(
					getResources().getString(R.string.dash_combine),
					simpleDateFormat.format(new Date(startDate - mCurrentWeek
							* WEEK)),
					simpleDateFormat.format(new Date(startDate - 86400000))));
		} else {
			mHistoryWeekDate
					.setText(String
							.format(getResources().getString(R.string.dash_combine),
									simpleDateFormat.format(new Date(startDate
											- mCurrentWeek * WEEK)),
									simpleDateFormat.format(new Date(startDate
											+ WEEK - (mCurrentWeek * WEEK)
											- 1000 * 60 * 60 * 24))));
		}

		// A one-item list is treated as empty, which matches the placeholder list built for an
		// empty answer.
		if (list.size() == 1) {// empty
			mDefailt_empty_1.setVisibility(View.VISIBLE);
			mDefailt_empty_2.setVisibility(View.VISIBLE);
		} else {
			mDefailt_empty_1.setVisibility(View.GONE);
			mDefailt_empty_2.setVisibility(View.GONE);
		}
		// A refresh refills the list on screen and keeps mCurrentPage. Otherwise the
		// list is filled and mCurrentPage flips to the other list for the next page.
		if (mRefreshing) {
			if (isFirstListShown()) {
				mHistoryListView_thisWeek.setAdapter(adapter);
			} else {
				mHistoryListView_thisWeek_pre.setAdapter(adapter);
			}
			mRefreshing = false;
		} else if (mCurrentPage == true) {
			mHistoryListView_thisWeek.setAdapter(adapter);
			mCurrentPage = !mCurrentPage;
		} else {
			mHistoryListView_thisWeek_pre.setAdapter(adapter);
			mCurrentPage = !mCurrentPage;
		}

		// Closes the progress dialog opened by a fling or a refresh; the first load in
		// onActivityCreated opens none.
		ZenDialogHelp.DestroyProgressDialog(mDlgProgress);
	}
}
