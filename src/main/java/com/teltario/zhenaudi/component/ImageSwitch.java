/*
 * Draws and drives a capsule-shaped toggle view whose look depends on a SwitchType: a draggable
 * switch, a sensor or alarm badge, a two-row value-and-unit readout, or an IR device tile. Callers
 * usually fill an ImageSwitchContent and pass it to setConent, which swaps icons, colors, texts
 * and the thumb bitmap and then requests layout. onMeasure sizes the view from the background,
 * onLayout turns that into track edges, and onDraw hands off to a per-type routine that paints
 * track, tags, text and icon or thumb. Touches toggle the state, optionally behind a confirm
 * dialog, and a toggle can start a timed loading mode that disables the view and cycles frames
 * until a Handler task ends it.
 */
package com.teltario.zhenaudi.component;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.common.HG100Define;
import com.teltario.zhenaudi.common.PhotoUtils;
import com.teltario.zhenaudi.dialog.ZenDialogHelp;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class ImageSwitch extends ZenCompoundButton {
	private Context mContext;

	/**
	 * Thumb painted by drawThumbCanvas; hitThumb also reads its padding. setConent replaces it
	 * with a freshly tinted bitmap on every call.
	 */
	private Drawable mThumbDrawable;

	/**
	 * Only tested for null: when set, drawThumbCanvas fades the main thumb in with the thumb
	 * position instead of drawing it fully opaque.
	 */
	private Drawable mActiveTumbDrawable;
	/**
	 * Only the padding of this drawable is used, to inset the inner area and shrink the scroll
	 * range. onMeasure and onDraw read it without a null check, so it has to come from the XML
	 * attribute or setTrackResource before the first measure.
	 */
	private Drawable mTrackDrawable;
	/**
	 * Left and right icons are small tags whose placement depends on the type: drawTag fades the
	 * left one in and the right one out as the thumb moves, while drawSensorTag shows the left one
	 * only when checked.
	 */
	private Drawable mLeftIconDrawable;
	private Drawable mRightIconDrawable;

	/**
	 * State icons: drawSensorIcon draws one of them at the top-left corner, and drawThumbCanvas
	 * cross-fades both over the thumb.
	 */
	private Drawable mActiveIconDrawable;
	private Drawable mInActiveIconDrawable;

	private Drawable mTmpIconDrawable;

	/**
	 * Drawn in the bottom-right corner by drawBattery whenever it is non-null.
	 */
	private Drawable mExtraStatusIconDrawable;
	/**
	 * Capsule colors for the disabled state and for the checked and unchecked ends;
	 * drawCompoundTrack blends the last two by thumb position.
	 */
	private int mDisableColor;
	private int mActiveColor;
	private int mInactiveColor;

	// add dialog
	private boolean mConfirmDialog = false;

	// adjust for loading mode
	private int[] mLoadingResID = new int[36];
	/**
	 * Current frame, advanced by nextLoadingImage and set back to 0 by resetLoadingImage.
	 */
	private int mLoadingIndex = 0;
	
	//add off line mode
	private boolean mOffLineEnabled = false;

	/**
	 * Picks the drawing routine in onDraw and decides in onTouchEvent whether touches are handled
	 * at all.
	 */
	private SwitchType mSwitchType;

	/**
	 * Set equal to mSwitchHeight in onMeasure, so the thumb is as wide as the track is tall.
	 */
	private int mThumbWidth; // Width of the thumb

	private int mSwitchWidth;
	private int mSwitchHeight;

	/**
	 * When non-null, makeLayout runs label text through it before measuring.
	 */
	private TransformationMethod mSwitchTransformationMethod;

	/**
	 * Checked and unchecked labels; for THSENSOR the unchecked one is drawn on the first row and
	 * the checked one on the second.
	 */
	private CharSequence mTextOn;
	private CharSequence mTextOff;

	/**
	 * Unit labels for the first and second readout rows of THSENSOR.
	 */
	private CharSequence mUnitText;
	private CharSequence mUnit1Text;

	/**
	 * Guards the confirm dialog: tryLock is taken only around the showConfirmDialog call and
	 * released right after it, and a failed tryLock skips the dialog.
	 */
	private ReentrantLock m_lock = new ReentrantLock();

	/**
	 * IDLE until a DOWN lands on the thumb (DOWN), then DRAGGING once the finger moves farther
	 * than the touch slop.
	 */
	private static final int TOUCH_MODE_IDLE = 0;
	private static final int TOUCH_MODE_DOWN = 1;
	private static final int TOUCH_MODE_DRAGGING = 2;

	// Enum for the "typeface" XML parameter.
	private static final int SANS = 1;
	private static final int SERIF = 2;
	private static final int MONOSPACE = 3;

	/**
	 * Horizontal inset applied to labels inside their text area.
	 */
	private static final int TEXT_MARGIN = 5;

	private static final int mIconMargin = -14;
	private static final int mTagIconMargin = 2;
	/**
	 * Vertical gap below the center line used when an icon sits above a label.
	 */
	private static final int mTextMargin = 2;

	private Layout mOnLayout;
	private Layout mOffLayout;
	private Layout mUnitLayout;
	private Layout mUnit1Layout;

	/**
	 * All four layouts are built with mTextPaint, so the other three paints only receive colors
	 * and styles; a size set on mTextPaint just before layout.draw changes the drawn size, while
	 * the layout width stays as measured when it was built.
	 */
	private TextPaint mTextPaint;
	private TextPaint mText1Paint;
	private TextPaint mUnitPaint;
	private TextPaint mUnit1Paint;

	/**
	 * Taken from the text appearance; draw routines look up the checked-state color, falling back
	 * to the default color.
	 */
	private ColorStateList mTextColors;

	/**
	 * Fed every accepted event in onTouchEvent and cleared on UP or CANCEL outside a drag.
	 */
	private VelocityTracker mVelocityTracker = VelocityTracker.obtain();
	private int mTouchMode;
	/**
	 * Scaled touch slop: both the distance that turns a press into a drag and the margin added
	 * around the thumb's hit box.
	 */
	private int mTouchSlop;
	/**
	 * Last touch point; mTouchX moves with every drag step, so each MOVE adds only the change
	 * since the previous one.
	 */
	private float mTouchX;
	private float mTouchY;
	/**
	 * True from a DOWN on the thumb until stopDrag, so onEndSwitch fires only when onStartSwitch
	 * was sent.
	 */
	private boolean mbSwitching = false;
	/**
	 * Scratch rectangle shared by every getPadding call; each call overwrites it, so values are
	 * read right after.
	 */
	private final Rect mTempRect = new Rect();

	/**
	 * Thumb offset in pixels, 0 at the unchecked end and getThumbScrollRange() at the checked end;
	 * its ratio to the range drives every fade.
	 */
	private float mThumbPosition;

	/**
	 * When its onTouchEvent returns true the event is handled as a tap that toggles the switch.
	 */
	private SmartClickEventDispatcher m_smartClick = null;

	/**
	 * Photo scaled to the icon size, grayscale when the content is disabled; when set it replaces
	 * the state icons.
	 */
	private Bitmap m_photo;

	/**
	 * Created on the constructing thread's looper; runs the loading frame task and the cooldown
	 * task.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Loading duration in milliseconds started by startLoadingMode after a toggle; zero or less
	 * means no loading mode.
	 */
	private long mCoolDwonTimer = 0;

	/**
	 * True while loading; compareAndSet makes sure only one cooldown is scheduled at a time.
	 */
	private AtomicBoolean mAtomicLoading = new AtomicBoolean(false);

	/**
	 * Set while a tap-triggered confirm dialog is showing; animateThumbToCheckedState returns
	 * early while it is true, so a drag that ends meanwhile changes nothing.
	 */
	private boolean mbIsDrag = false;

	public ImageSwitch(Context context) {
		this(context, null);
		mContext = context;
	}

	public ImageSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		mTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		mText1Paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		mUnitPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		mUnit1Paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

		// Each paint is given the display density so that text measured in pixels matches the
		// screen.
		final Resources res = getResources();
		mTextPaint.density = res.getDisplayMetrics().density;

		mText1Paint.density = res.getDisplayMetrics().density;

		mUnitPaint.density = res.getDisplayMetrics().density;
		mUnit1Paint.density = res.getDisplayMetrics().density;

		// Attributes are read by position within the ImageSwitch styleable array, so these indices
		// must follow the attribute order declared for it.
		TypedArray a = mContext.obtainStyledAttributes(attrs,
				R.styleable.ImageSwitch);

		mThumbDrawable = a.getDrawable(9);

		mTrackDrawable = a.getDrawable(10);

		mLeftIconDrawable = a.getDrawable(0);
		mRightIconDrawable = a.getDrawable(1);

		mExtraStatusIconDrawable = a.getDrawable(4);

		// Unknown integers fall back to SWITCH inside convert.
		mSwitchType = SwitchType.convert(a.getInt(3, 0));

		// The appearance is applied before any layout exists; layouts are built lazily in
		// onMeasure with the paint size set here.
		final int appearance = a.getResourceId(2, 0);
		if (appearance != 0) {
			setSwitchTextAppearance(context, appearance);
		}

		mTextOn = a.getText(6);
		mTextOff = a.getText(5);

		mUnitText = a.getText(6);
		mUnit1Text = a.getText(5);

		// The typed array is recycled only after every value has been copied out.
		a.recycle();

		ViewConfiguration config = ViewConfiguration.get(mContext);
		mTouchSlop = config.getScaledTouchSlop();

		// setChecked runs before measurement, while mSwitchWidth and mThumbWidth are still 0, so
		// this thumb position is provisional; onLayout sets it again from the measured sizes.
		refreshDrawableState();
		setChecked(isChecked());

		m_smartClick = new SmartClickEventDispatcher();

		// Default capsule colors; setConent overwrites all three.
		mDisableColor = 0xFFBBBBBB;
		mActiveColor = 0xFF0A6E80;
		mInactiveColor = 0xFFC7C7C7;
		// loading
		for (int i = 0; i < mLoadingResID.length; i++) {
			// Locale.US keeps the digits ASCII; i = 0 gives "loading01" and i = 35 gives
			// "loading36".
			String srtID = String.format(Locale.US, "loading%02d", i + 1);
			mLoadingResID[i] = mContext.getResources().getIdentifier(srtID,
					"drawable", mContext.getApplicationContext().getPackageName());

		}

		// Baseline that setConent compares against: its resource ids are -1 and its units are
		// empty, so the first setConent loads any id other than -1 and any non-empty unit.
		m_content = new ImageSwitchContent();
	}

	/**
	 * Reads four attributes from a text appearance style; each index is the position in the
	 * requested array, so textSize is 0, textStyle 1, typeface 2 and textColor 3, the last read
	 * through length() - 1.
	 */
	public void setSwitchTextAppearance(Context context, int resid) {
		TypedArray appearance = context.obtainStyledAttributes(resid,
				new int[] { android.R.attr.textSize,
						android.R.attr.textStyle, android.R.attr.typeface,
						android.R.attr.textColor });

		ColorStateList colors;
		int ts;

		colors = appearance.getColorStateList(appearance.length() - 1);

		if (colors != null) {
			mTextColors = colors;
		} else {
			// If no color set in TextAppearance, default to the view's
			// textColor
			mTextColors = getTextColors();
		}

		// A size of 0 means none was given; otherwise all four paints take it, but only when it
		// differs from mTextPaint's current size.
		ts = appearance.getDimensionPixelSize(0, 0);
		if (ts != 0) {
			if (ts != mTextPaint.getTextSize()) {
				mTextPaint.setTextSize(ts);
				mText1Paint.setTextSize(ts);
				mUnitPaint.setTextSize(ts);
				mUnit1Paint.setTextSize(ts);
			}
		}

		int typefaceIndex, styleIndex;

		// Both default to -1 when absent, which leads to a null typeface and style -1, so the fake
		// bold and skew are cleared.
		typefaceIndex = appearance.getInt(2, -1);
		styleIndex = appearance.getInt(1, -1);

		setSwitchTypefaceByIndex(typefaceIndex, styleIndex);

		appearance.recycle();
	}

	/**
	 * Maps the XML typeface values 1 to 3 to the built-in families; any other value leaves tf null
	 * so the default family is used.
	 */
	private void setSwitchTypefaceByIndex(int typefaceIndex, int styleIndex) {
		Typeface tf = null;
		switch (typefaceIndex) {
		case SANS:
			tf = Typeface.SANS_SERIF;
			break;

		case SERIF:
			tf = Typeface.SERIF;
			break;

		case MONOSPACE:
			tf = Typeface.MONOSPACE;
			break;
		}

		setSwitchTypeface(tf, styleIndex);
	}

	/**
	 * When the chosen font lacks a requested style, bold is faked and italic is imitated by a
	 * -0.25 skew; for example style 3 (bold and italic) on a font whose style is 1 gives need = 3
	 * & ~1 = 2, so only the skew is applied.
	 */
	public void setSwitchTypeface(Typeface tf, int style) {
		if (style > 0) {
			if (tf == null) {
				tf = Typeface.defaultFromStyle(style);
			} else {
				tf = Typeface.create(tf, style);
			}

			setSwitchTypeface(tf);
			// now compute what (if any) algorithmic styling is needed
			int typefaceStyle = tf != null ? tf.getStyle() : 0;
			int need = style & ~typefaceStyle;
			mTextPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
			mTextPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f
					: 0);

			mText1Paint.setFakeBoldText((need & Typeface.BOLD) != 0);
			mText1Paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f
					: 0);

			mUnitPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
			mUnitPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f
					: 0);

			mUnit1Paint.setFakeBoldText((need & Typeface.BOLD) != 0);
			mUnit1Paint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f
					: 0);
		} else {
			mTextPaint.setFakeBoldText(false);
			mTextPaint.setTextSkewX(0);

			mText1Paint.setFakeBoldText(false);
			mText1Paint.setTextSkewX(0);

			mUnitPaint.setFakeBoldText(false);
			mUnitPaint.setTextSkewX(0);

			mUnit1Paint.setFakeBoldText(false);
			mUnit1Paint.setTextSkewX(0);

			setSwitchTypeface(tf);
		}
	}

	/**
	 * Only mTextPaint is compared because this method always sets all four paints together;
	 * invalidate runs only on a change.
	 */
	public void setSwitchTypeface(Typeface tf) {
		if (mTextPaint.getTypeface() != tf) {
			mTextPaint.setTypeface(tf);
			mText1Paint.setTypeface(tf);
			mUnitPaint.setTypeface(tf);
			mUnit1Paint.setTypeface(tf);
			invalidate();
		}
	}

	/**
	 * Setters in this group only store the value; none of them invalidates or requests layout, so
	 * a change shows on the next redraw.
	 */
	private void setTrackDrawable(Drawable track) {
		mTrackDrawable = track;
	}

	public void setTrackResource(int id) {
		setTrackDrawable(getContext().getResources().getDrawable(id));
	}

	public Drawable getTrackDrawable() {
		return mTrackDrawable;
	}

	// thumb
	public void setThumbDrawable(Drawable thumbDrawable) {
		mThumbDrawable = thumbDrawable;
	}

	public void setActiveThumbDrawable(Drawable thumbDrawable) {
		mActiveTumbDrawable = thumbDrawable;
	}

	public void setActiveIconDrawable(Drawable icon) {
		mActiveIconDrawable = icon;
	}

	public void setInActiveIconDrawable(Drawable icon) {
		mInActiveIconDrawable = icon;
	}
	
	public void setTempIconDrawable(Drawable icon) {
		mTmpIconDrawable = icon;
	}

	public void setDisableColor(int color) {
		mDisableColor = color;
	}

	public void setActiveColor(int color) {
		mActiveColor = color;
	}

	public void setInactiveColor(int color) {
		mInactiveColor = color;
	}

	public void setThumbResource(int id) {
		setThumbDrawable(getContext().getResources().getDrawable(id));
	}

	public Drawable getThumbDrawable() {
		return mThumbDrawable;
	}

	// photo
	public void setPhoto(Bitmap photo, boolean colored) {
		// A null photo clears it; otherwise the bitmap is scaled to a square of the normal icon
		// size without filtering, and setConent passes bEnabled as colored so disabled content
		// gets a gray photo.
		m_photo = photo;
		if (m_photo != null) {
			int iconSize = HG100Define.getNormalIconSize(mContext);
			m_photo = Bitmap.createScaledBitmap(m_photo, iconSize, iconSize,
					false);
			if (!colored) {
				m_photo = PhotoUtils.toGrayscale(m_photo);
			}
		}
	}

	// left icon
	public Drawable getLeftIconDrawable() {

		return mLeftIconDrawable;
	}

	public void setLeftIconDrawable(Drawable icon) {
		mLeftIconDrawable = icon;
	}

	// right icon
	public Drawable getRightIconDrawable() {
		return mRightIconDrawable;
	}

	public void setRightIconDrawable(Drawable icon) {
		mRightIconDrawable = icon;
	}

	// extra icon
	public void setExtraStatusIconResource(int resId) {
		// -1 acts as the sentinel that removes the extra status icon.
		if (resId != -1) {
			mExtraStatusIconDrawable = getContext().getResources().getDrawable(
					resId);
		} else {
			mExtraStatusIconDrawable = null;
		}
	}

	public void setSwitchType(SwitchType type) {
		// Only stored; the new type takes effect at the next onDraw and the next touch.
		mSwitchType = type;
	}

	/**
	 * Returns the stored text, not the Off_line text that drawing may substitute.
	 */
	public CharSequence getTextOff() {
		return mTextOff;
	}

	// text off
	public void setTextOff(CharSequence textOff) {
		// The current text may be null here. The layout is rebuilt only when the text
		// changes, using mTextPaint's current size.
		if (mTextOff == null || !mTextOff.equals(textOff)) {
			mTextOff = textOff;
			mOffLayout = makeLayout(mTextOff);
		}
	}

	public CharSequence getTextOn() {
		return mTextOn;
	}

	public void setTextOn(CharSequence textOn) {
		// The layout is rebuilt only on change; draw routines call this with the Off_line string
		// every frame, so after the first frame the call does nothing.
		if (mTextOn == null || !mTextOn.equals(textOn)) {
			mTextOn = textOn;
			mOnLayout = makeLayout(mTextOn);
		}
	}
	
	public void setTextUnit(CharSequence textOn) {
		// Builds through makeLayout here, while onMeasure builds missing unit layouts through
		// makeLayoutUnit, which skips the transformation method.
		if (mUnitText == null || !mUnitText.equals(textOn)) {
			mUnitText = textOn;
			mUnitLayout = makeLayout(mUnitText);
		}
	}
	
	public void setTextUnit1(CharSequence textOn) {
		if (mUnit1Text == null || !mUnit1Text.equals(textOn)) {
			mUnit1Text = textOn;
			mUnit1Layout = makeLayout(mUnit1Text);
		}
	}

	/**
	 * Missing layouts are built here from the current text and paint size, then the measured size
	 * is forced to the background's intrinsic size whatever the specs ask; background and track
	 * drawable must both be non-null by now.
	 */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mOnLayout == null) {
			mOnLayout = makeLayout(mTextOn);
		}

		if (mOffLayout == null) {
			mOffLayout = makeLayout(mTextOff);
		}
		
		if (mUnitLayout == null) {
			mUnitLayout = makeLayoutUnit(mUnitText);
		}
		
		if (mUnit1Layout == null) {
			mUnit1Layout = makeLayoutUnit(mUnit1Text);
		}

		mTrackDrawable.getPadding(mTempRect);
		
		int binW = getBackground().getIntrinsicWidth();
		int binH = getBackground().getIntrinsicHeight();

		// Called before setMeasuredDimension, which then replaces whatever size the superclass
		// measured.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		mSwitchWidth = binW;
		mSwitchHeight = binH;

		setMeasuredDimension(mSwitchWidth, mSwitchHeight);

		// The thumb is square: as wide as the switch is tall, which fixes getThumbScrollRange.
		mThumbWidth = mSwitchHeight;

	}

	/**
	 * Snaps the thumb to the end matching the new state, with no animation.
	 */
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		setThumbPosition(isChecked());
		invalidate();
	}

	/**
	 * With animate false this behaves like setChecked(boolean). With animate true the thumb stays
	 * where it is and a one-second set holding a fade-out and a fade-in runs on the whole view;
	 * onLayout later snaps the thumb to the end.
	 */
	@Override
	public void setChecked(boolean checked, boolean animate) {
		super.setChecked(checked);

		if (animate == false) {
			setThumbPosition(isChecked());
			invalidate();

		} else {
			AnimationSet amSet = new AnimationSet(true);
			amSet.setDuration(1000);
			AlphaAnimation amDeAlpha = new AlphaAnimation(1.0f, 0.0f);
			AlphaAnimation amTgAlpha = new AlphaAnimation(0.0f, 1.0f);
			amSet.addAnimation(amDeAlpha);
			amSet.addAnimation(amTgAlpha);
			this.startAnimation(amSet);
		}

	}

	/**
	 * Outer track edges computed in onLayout and read by onDraw and hitThumb.
	 */
	private int mSwitchLeft; // Left edge of the track
	private int mSwitchTop; // Top edge of the track
	private int mSwitchBottom; // Bottom edge of the track
	private int mSwitchRight; // Right edge of the track

	/**
	 * The track is aligned to the right padding, and vertical gravity places it: with
	 * CENTER_VERTICAL, paddingTop 4, height 100, paddingBottom 4 and mSwitchHeight 60, switchTop =
	 * (4 + 100 - 4) / 2 - 30 = 20 and switchBottom = 80.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Every layout snaps the thumb to the end matching isChecked(), so its position always
		// fits the measured range.
		setThumbPosition(isChecked());

		int switchRight = getWidth() - getPaddingRight();
		int switchLeft = switchRight - mSwitchWidth;

		int switchTop = 0;
		int switchBottom = 0;
		switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
		default:
		case Gravity.TOP:
			switchTop = getPaddingTop();
			switchBottom = switchTop + mSwitchHeight;
			break;

		case Gravity.CENTER_VERTICAL:
			switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2
					- mSwitchHeight / 2;
			switchBottom = switchTop + mSwitchHeight;
			break;

		case Gravity.BOTTOM:
			switchBottom = getHeight() - getPaddingBottom();
			switchTop = switchBottom - mSwitchHeight;
			break;
		}

		mSwitchLeft = switchLeft;
		mSwitchTop = switchTop;
		mSwitchBottom = switchBottom;
		mSwitchRight = switchRight;
	}

	/**
	 * Insets the track edges by the track padding, then picks a routine: a checked ALARM draws as
	 * a switch and an unchecked one as a sensor, and any type without its own routine draws as a
	 * switch.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int switchLeft = mSwitchLeft;
		int switchTop = mSwitchTop;
		int switchRight = mSwitchRight;
		int switchBottom = mSwitchBottom;

		float thumbScrollRange = (float) getThumbScrollRange();

		final Rect padding = mTempRect;
		mTrackDrawable.getPadding(padding);

		int switchInnerLeft = switchLeft + padding.left;
		int switchInnerTop = switchTop + padding.top;
		int switchInnerRight = switchRight - padding.right;
		int switchInnerBottom = switchBottom - padding.bottom;
		int innerW = switchInnerRight - switchInnerLeft;

		if (mSwitchType == SwitchType.ALARM) {
			if (isChecked()) {
				forSwitch(canvas, switchInnerLeft, switchInnerRight,
						switchInnerTop, switchInnerBottom, innerW, switchTop,
						switchBottom, switchLeft, switchRight, thumbScrollRange);
			} else {
				forSensor(canvas, switchInnerLeft, switchInnerRight,
						switchInnerTop, switchInnerBottom, innerW, switchTop,
						switchBottom, switchLeft, switchRight, thumbScrollRange);
			}
		} else if (mSwitchType == SwitchType.SENSOR) {
			forSensor(canvas, switchInnerLeft, switchInnerRight,
					switchInnerTop, switchInnerBottom, innerW, switchTop,
					switchBottom, switchLeft, switchRight, thumbScrollRange);
		} else if (mSwitchType == SwitchType.THSENSOR) 
		{
			forTHSensor(canvas, switchInnerLeft, switchInnerRight,
					switchInnerTop, switchInnerBottom, innerW, switchTop,
					switchBottom, switchLeft, switchRight, thumbScrollRange);
		}
		else if (mSwitchType == SwitchType.IRDEVICE) {
			forIRDEVICE(canvas, switchInnerLeft, switchInnerRight,
					switchInnerTop, switchInnerBottom, innerW, switchTop,
					switchBottom, switchLeft, switchRight, thumbScrollRange);
		} 
		else {
			forSwitch(canvas, switchInnerLeft, switchInnerRight,
					switchInnerTop, switchInnerBottom, innerW, switchTop,
					switchBottom, switchLeft, switchRight, thumbScrollRange);
		}

		// The status icon gets the inner left and right but the outer top and bottom, so it can
		// reach the bottom edge.
		if (mExtraStatusIconDrawable != null) {
			drawBattery(canvas, switchInnerLeft, switchTop, switchInnerRight,
					switchBottom);
		}

		// Removing before reposting keeps at most one frame task pending; each frame calls
		// invalidate, which brings the view back here, so the animation runs until mAtomicLoading
		// is cleared.
		mHandler.removeCallbacks(mLoadingTask);

		if (mAtomicLoading.get()) {
			mHandler.postDelayed(mLoadingTask, 27);
		}
	}

	// for th sensor
	private void forTHSensor(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchInnerTop, int switchInnerBottom,
			int innerW, int switchTop, int switchBottom, int switchLeft,
			int switchRight, float thumbScrollRange) {
		// Readout layout: capsule, tag icons, value and unit text, then the state icon or photo on
		// top; no thumb is drawn.
		drawCompoundTrack(canvas, switchLeft, switchTop, switchRight,
				switchBottom, thumbScrollRange);
		drawTHSensorTag(canvas, switchInnerLeft, switchInnerRight,
				switchInnerTop, switchInnerBottom, innerW, switchTop,
				switchBottom, thumbScrollRange);
		drawTHSensorText(canvas, switchInnerLeft, switchInnerRight,
				switchInnerTop, switchInnerBottom, innerW, switchTop,
				switchBottom, thumbScrollRange);
		drawSensorIcon(canvas, switchInnerLeft, switchInnerRight, switchLeft,
				switchRight, switchTop, switchBottom, thumbScrollRange);
	}
	
	// for ir device
		private void forIRDEVICE(Canvas canvas, int switchInnerLeft,
				int switchInnerRight, int switchInnerTop, int switchInnerBottom,
				int innerW, int switchTop, int switchBottom, int switchLeft,
				int switchRight, float thumbScrollRange) {
			// Same order as the THSENSOR routine, with tag and text placement for IR devices.
			drawCompoundTrack(canvas, switchLeft, switchTop, switchRight,
					switchBottom, thumbScrollRange);
			drawIRDEVICETag(canvas, switchInnerLeft, switchInnerRight,
					switchInnerTop, switchInnerBottom, innerW, switchTop,
					switchBottom, thumbScrollRange);
			drawIRDEVICEText(canvas, switchInnerLeft, switchInnerRight,
					switchInnerTop, switchInnerBottom, innerW, switchTop,
					switchBottom, thumbScrollRange);
			drawSensorIcon(canvas, switchInnerLeft, switchInnerRight, switchLeft,
					switchRight, switchTop, switchBottom, thumbScrollRange);
		}

	// for sensor
	private void forSensor(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchInnerTop, int switchInnerBottom,
			int innerW, int switchTop, int switchBottom, int switchLeft,
			int switchRight, float thumbScrollRange) {
		// For ALARM while loading, the loading frame replaces the tag and text; the state icon is
		// drawn on top in every case.
		drawCompoundTrack(canvas, switchLeft, switchTop, switchRight,
				switchBottom, thumbScrollRange);

		if (mSwitchType == SwitchType.ALARM) {
			if (mAtomicLoading.get()) {
				drawLoading(canvas, switchInnerLeft, switchInnerRight,
						switchLeft, switchRight, switchTop, switchBottom);
			} else {
				drawSensorTag(canvas, switchInnerLeft, switchInnerRight,
						switchInnerTop, switchInnerBottom, innerW, switchTop,
						switchBottom, thumbScrollRange);
				drawSensorText(canvas, switchInnerLeft, switchInnerRight,
						switchInnerTop, switchInnerBottom, innerW, switchTop,
						switchBottom, thumbScrollRange);
			}

		} else {
			drawSensorTag(canvas, switchInnerLeft, switchInnerRight,
					switchInnerTop, switchInnerBottom, innerW, switchTop,
					switchBottom, thumbScrollRange);
			drawSensorText(canvas, switchInnerLeft, switchInnerRight,
					switchInnerTop, switchInnerBottom, innerW, switchTop,
					switchBottom, thumbScrollRange);

		}

		drawSensorIcon(canvas, switchInnerLeft, switchInnerRight, switchLeft,
				switchRight, switchTop, switchBottom, thumbScrollRange);
	}

	// for switch
	private void forSwitch(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchInnerTop, int switchInnerBottom,
			int innerW, int switchTop, int switchBottom, int switchLeft,
			int switchRight, float thumbScrollRange) {
		// The loading frame replaces tags and text while loading; the thumb is drawn last so it
		// covers what lies beneath.
		drawCompoundTrack(canvas, switchLeft, switchTop, switchRight,
				switchBottom, thumbScrollRange);

		if (mAtomicLoading.get()) {
			drawLoading(canvas, switchInnerLeft, switchInnerRight, switchLeft,
					switchRight, switchTop, switchBottom);
		} else {
			drawTag(canvas, switchInnerLeft, switchInnerRight, switchInnerTop,
					switchInnerBottom, innerW, switchTop, switchBottom,
					thumbScrollRange);
			drawText(canvas, switchInnerLeft, switchInnerRight, switchInnerTop,
					switchInnerBottom, innerW, switchTop, switchBottom,
					thumbScrollRange);
		}

		drawThumbCanvas(canvas, switchInnerLeft, switchInnerRight, switchLeft,
				switchRight, switchTop, switchBottom, thumbScrollRange);

	}

	// draw values and units of the th sensor
	private void drawTHSensorText(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchInnerTop, int switchInnerBottom,
			int innerW, int switchTop, int switchBottom,
			float thumbScrollRange) {
		// All four paints get the checked-state color and the current drawable state before any
		// layout is drawn.
		canvas.save();
		canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
				switchBottom);
		final int[] state = new int[1];
		state[0] = android.R.attr.state_checked;
		if (mTextColors != null) {
			mTextPaint.setColor(mTextColors.getColorForState(state,
					mTextColors.getDefaultColor()));
			mText1Paint.setColor(mTextColors.getColorForState(state,
					mTextColors.getDefaultColor()));
			
			mUnitPaint.setColor(mTextColors.getColorForState(state,
					mTextColors.getDefaultColor()));
			mUnit1Paint.setColor(mTextColors.getColorForState(state,
					mTextColors.getDefaultColor()));
		}

		mTextPaint.drawableState = getDrawableState();
		mText1Paint.drawableState = getDrawableState();
		mUnitPaint.drawableState = getDrawableState();
		mUnit1Paint.drawableState = getDrawableState();

		Layout onLayout = null;
		Layout offLayout = null;
		Layout unitLayout = null;
		Layout unit1Layout = null;
		offLayout = mOffLayout;
		onLayout = mOnLayout;
		unitLayout = mUnitLayout;
		unit1Layout = mUnit1Layout;

		// Value and unit font sizes come from dimension resources and are set on mTextPaint right
		// before each draw, because every layout draws with that paint.
		float unitFontSize = getResources().getDimension(R.dimen.th_sensor_unit);
		float fontSize = getResources().getDimension(R.dimen.th_sensor_value);

		// Positions scale with the area: innerWidth 200 gives valueX 94 and unitX 160; h is the
		// sum of inner top and bottom, so top 10 and bottom 90 give h 100, firstRowY 18 and
		// secondRowY 60.
		int innerWidth = switchInnerRight - switchInnerLeft;
		int valueX = innerWidth * 47 / 100;
		int unitX = innerWidth * 80 / 100;
		int h = switchInnerTop + switchInnerBottom;
		int firstRowY = h * 18 / 100;
		int secondRowY = h * 60 / 100;
		// Offline shows only the Off_line text at the small size, placed like the single-label
		// routines; otherwise a left icon moves value and unit right to 63% and 82% and also uses
		// the small size.
		if (mOffLineEnabled) {
			setTextOn(getResources().getString(R.string.Off_line));
			onLayout = mOnLayout;
			if(mRightIconDrawable != null){
				valueX = switchInnerRight - (innerW-mThumbWidth-onLayout.getWidth())/2 - onLayout.getWidth() - TEXT_MARGIN;
				secondRowY = h / 2 + mTextMargin;
			}else{
				valueX = switchInnerRight - (innerW-mThumbWidth-onLayout.getWidth())/2 - onLayout.getWidth() - TEXT_MARGIN;
				secondRowY = h / 2 - offLayout.getHeight() / 2;
			}
			
			fontSize = getResources().getDimension(R.dimen.th_sensor_value_small);
			
		}else if(mLeftIconDrawable != null){
			valueX = innerWidth * 63 / 100;
			fontSize = getResources().getDimension(R.dimen.th_sensor_value_small);
			unitX = innerWidth * 82 / 100;
		}
		
		mTextPaint.setTextSize(fontSize);
		canvas.translate(valueX, secondRowY);
		
		// The checked-state layout fills the second row, or holds the Off_line text when offline.
		onLayout.draw(canvas);
		canvas.restore();
		
		canvas.save();
		// Online only: the unchecked value on the first row, then both units one pixel above their
		// rows at the unit size; the size stays on mTextPaint after this method returns.
		if(!mOffLineEnabled){
			mTextPaint.setTextSize(fontSize);
			canvas.translate(valueX, firstRowY);
			offLayout.draw(canvas);
			canvas.restore();
			canvas.save();
			
			mTextPaint.setTextSize(unitFontSize);
			canvas.translate(unitX, firstRowY - 1);
			unitLayout.draw(canvas);
			canvas.restore();
			canvas.save();
			
			mTextPaint.setTextSize(unitFontSize);
			canvas.translate(unitX, secondRowY - 1);
			unit1Layout.draw(canvas);
			
		}
		
		canvas.restore();
	}
	
	// draw th sensor tags
	private void drawTHSensorTag(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchInnerTop, int switchInnerBottom,
			int innerW, int switchTop, int switchBottom, float thumbScrollRange) {
		// The left icon is scaled to half of h with its aspect ratio kept: h 100 gives dH 50, and
		// an intrinsic size of 40 by 20 gives dW 100.
		int h = switchInnerTop + switchInnerBottom;
		if(mLeftIconDrawable != null){
			canvas.save();
			canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
					switchBottom);
			int dH = h * 50 / 100;
			int dW = mLeftIconDrawable.getIntrinsicWidth() * dH
					/ mLeftIconDrawable.getIntrinsicHeight();
			int dX;
			int dY;
			// Offline centers the icon in the area beside a thumb-width space with its bottom 14
			// pixels below the center; online it sits at the top, 51% across.
			if (mOffLineEnabled) {
				dX = (switchInnerRight - (innerW - mThumbWidth - dW) / 2 - dW);
				dY = h / 2 + 14 - dH;
			} else {
				dX = (switchInnerLeft + switchInnerRight) * 51 / 100;
				dY = 0;
			}

			mLeftIconDrawable.setBounds(0, 0, dW, dH);
			canvas.translate(dX, dY);
			mLeftIconDrawable.draw(canvas);
			canvas.restore();
		}
			// The right icon is drawn only online, directly below the left one at y = dH.
			if (!mOffLineEnabled && mRightIconDrawable != null) {
				canvas.save();
				canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
						switchBottom);
				int dH = h * 50 / 100;
				// sized like the left icon
				int dW = mLeftIconDrawable.getIntrinsicWidth() * dH
						/ mLeftIconDrawable.getIntrinsicHeight();
				int dX = (switchInnerLeft + switchInnerRight) * 51 / 100;
				int dY = dH;
				mRightIconDrawable.setBounds(0, 0, dW, dH);
				canvas.translate(dX, dY);
				mRightIconDrawable.draw(canvas);
				canvas.restore();
			}
	}
	
	// draw text for old capsule image switch
		private void drawIRDEVICEText(Canvas canvas, int switchInnerLeft,
				int switchInnerRight, int switchInnerTop, int switchInnerBottom,
				int innerW, int switchTop, int switchBottom,
				float thumbScrollRange) {
			// Shows the Off_line text when offline, otherwise the label for the current checked
			// state.
			canvas.save();
			canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
					switchBottom);
			final int[] state = new int[1];
			state[0] = android.R.attr.state_checked;
			if (mTextColors != null) {
				mTextPaint.setColor(mTextColors.getColorForState(state,
						mTextColors.getDefaultColor()));
				mText1Paint.setColor(mTextColors.getColorForState(state,
						mTextColors.getDefaultColor()));
				
				mUnitPaint.setColor(mTextColors.getColorForState(state,
						mTextColors.getDefaultColor()));
				mUnit1Paint.setColor(mTextColors.getColorForState(state,
						mTextColors.getDefaultColor()));
			}

			mTextPaint.drawableState = getDrawableState();
			mText1Paint.drawableState = getDrawableState();
			mUnitPaint.drawableState = getDrawableState();
			mUnit1Paint.drawableState = getDrawableState();
			

			Layout switchText = null;
			if (mOffLineEnabled) {
				setTextOn(getResources().getString(R.string.Off_line));
				switchText = mOnLayout;
			} else {
				if (isChecked()) {
					switchText = mOnLayout;
				} else {
					switchText = mOffLayout;
				}
			}
			// Centers the label in the area to the right of a thumb-width space, then moves it
			// left by TEXT_MARGIN: inner right 300, innerW 280, thumb 80 and label width 60 give
			// 300 - 70 - 60 - 5 = 165. With a right icon above, the label starts just below the
			// center line; otherwise it is centered vertically.
			canvas.translate(switchInnerRight - (innerW-mThumbWidth-switchText.getWidth())/2 - switchText.getWidth() - TEXT_MARGIN , mRightIconDrawable != null?
					(switchInnerTop + switchInnerBottom)/2+ mTextMargin :
						(switchInnerTop + switchInnerBottom)/2  - switchText.getHeight()/2);
			// A left icon pushes the label a further 30 pixels down.
			if(mLeftIconDrawable != null){
				canvas.translate(0, 30);
			}
			switchText.draw(canvas);
			canvas.restore();
			canvas.save();
		}
		
		
		// draw tag for old capsule image switch
			private void drawIRDEVICETag(Canvas canvas, int switchInnerLeft,
					int switchInnerRight, int switchInnerTop, int switchInnerBottom,
					int innerW, int switchTop, int switchBottom, float thumbScrollRange) {
				// Same sizing as drawTHSensorTag; online the left icon goes 60% across and lower,
				// at h / 2 - 2 - dH + 18.
				int h = switchInnerTop + switchInnerBottom;
				if(mLeftIconDrawable != null){
					canvas.save();
					canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
							switchBottom);
					int dH = h * 50 / 100;
					int dW = mLeftIconDrawable.getIntrinsicWidth() * dH
							/ mLeftIconDrawable.getIntrinsicHeight();
					int dX;
					int dY;
					if (mOffLineEnabled) {
						dX = (switchInnerRight - (innerW - mThumbWidth - dW) / 2 - dW);
						dY = h / 2 + 14 - dH;
					} else {
						dX = (switchInnerLeft + switchInnerRight) * 60 / 100;
						dY = h / 2 - 2 - dH + 18;
					}

					mLeftIconDrawable.setBounds(0, 0, dW, dH);
					canvas.translate(dX, dY);
					mLeftIconDrawable.draw(canvas);
					canvas.restore();
				}
					if (!mOffLineEnabled && mRightIconDrawable != null) {
						canvas.save();
						canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
								switchBottom);
						int dH = h * 50 / 100;
						// sized like the left icon
						int dW = mLeftIconDrawable.getIntrinsicWidth() * dH
								/ mLeftIconDrawable.getIntrinsicHeight();
						int dX = (switchInnerLeft + switchInnerRight) * 51 / 100;
						int dY = dH;
						mRightIconDrawable.setBounds(0, 0, dW, dH);
						canvas.translate(dX, dY);
						mRightIconDrawable.draw(canvas);
						canvas.restore();
					}
				
			}
			

	// draw capsule base
	private void drawCompoundTrack(Canvas canvas, int switchLeft,
			int switchTop, int switchRight, int switchBottom,
			float thumbScrollRange) {
		// Disabled but loading still uses the blended colors, so loading never grays the capsule
		// out. The blend follows the thumb: range 120 and position 30 give activeAlpha 63 and
		// inActiveAlpha 192, and a layer whose alpha is 0 is skipped.
		canvas.save();
		if (isEnabled() == false && !mAtomicLoading.get()) {// disable
			Drawable baseDrawable = PhotoUtils.makeCapsuleDrawable(mContext,
					mDisableColor);
			baseDrawable.setBounds(switchLeft, switchTop, switchRight,
					switchBottom);
			baseDrawable.draw(canvas);
		} else {// active or inactive
			final int activeAlpha = (int) ((mThumbPosition / thumbScrollRange) * 255.0);
			final int inActiveAlpha = 255 - activeAlpha;

			if (inActiveAlpha > 0) {
				// inactive
				Drawable baseDrawable = PhotoUtils.makeCapsuleDrawable(
						mContext, mInactiveColor);

				baseDrawable.setBounds(switchLeft, switchTop, switchRight,
						switchBottom);
				baseDrawable.setAlpha(inActiveAlpha);

				baseDrawable.draw(canvas);
			}

			if (activeAlpha > 0) {
				// active
				Drawable baseDrawable = PhotoUtils.makeCapsuleDrawable(
						mContext, mActiveColor);
				baseDrawable.setAlpha(activeAlpha);

				baseDrawable.setBounds(switchLeft, switchTop, switchRight,
						switchBottom);

				baseDrawable.draw(canvas);
			}
		}

		canvas.restore();
	}

	// draw sensor text for old capsule image switch
	private void drawSensorText(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchInnerTop, int switchInnerBottom,
			int innerW, int switchTop, int switchBottom,
			float thumbScrollRange) {
		// Draws a single label chosen by state, or Off_line when offline, placed like
		// drawIRDEVICEText; the paint color is set back to the unchecked-state color afterwards.
		canvas.save();

		final int[] state = new int[1];
		state[0] = android.R.attr.state_checked;
		final int[] unchecked = new int[1];
		unchecked[0] = -android.R.attr.state_checked;

		if (mTextColors != null) {
			mTextPaint.setColor(mTextColors.getColorForState(state,
					mTextColors.getDefaultColor()));
		}

		mTextPaint.drawableState = getDrawableState();
		canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
				switchBottom);

		Layout switchText = null;
		if (mOffLineEnabled) {
			setTextOn(getResources().getString(R.string.Off_line));
			switchText = mOnLayout;
		} else {
			if (isChecked()) {
				switchText = mOnLayout;
			} else {
				switchText = mOffLayout;
			}
		}

		canvas.translate(switchInnerRight - (innerW-mThumbWidth-switchText.getWidth())/2 - switchText.getWidth() - TEXT_MARGIN , mRightIconDrawable != null?
				(switchInnerTop + switchInnerBottom)/2+ mTextMargin :
					(switchInnerTop + switchInnerBottom)/2  - switchText.getHeight()/2);
		switchText.draw(canvas);

		if (mTextColors != null) {
			mTextPaint.setColor(mTextColors.getColorForState(unchecked,
					mTextColors.getDefaultColor()));
		}

		canvas.restore();
		canvas.save();
	}

	// draw sensor icon for old capsule image switch
	private void drawSensorIcon(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchLeft, int switchRight,
			int switchTop, int switchBottom, float thumbScrollRange) {
		// A photo, when set, is drawn at its own intrinsic size at the top-left corner; otherwise
		// a state icon is drawn there at mActiveIconDrawable's intrinsic size.
		canvas.save();
		canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
				switchBottom);
		canvas.translate(0, 0);
		if (m_photo != null) {
			Drawable photoDrawable = PhotoUtils.makeCapsulePhotoDrawable(
					mContext, m_photo);
			photoDrawable.setBounds(0, 0, photoDrawable.getIntrinsicWidth(),
					photoDrawable.getIntrinsicHeight());
			photoDrawable.draw(canvas);
		} else {
			final int dW = mActiveIconDrawable.getIntrinsicWidth();
			final int dH = mActiveIconDrawable.getIntrinsicHeight();
			if (!isChecked()) {
				if (mSwitchType == SwitchType.ALARM) {
					mTmpIconDrawable.setAlpha(255);
					mTmpIconDrawable.setBounds(0, 0, dW, dH);
					mTmpIconDrawable.draw(canvas);
				} else {
					mInActiveIconDrawable.setBounds(0, 0, dW, dH);
					mInActiveIconDrawable.setAlpha(255);
					mInActiveIconDrawable.draw(canvas);
				}
				
			} else {
				mActiveIconDrawable.setBounds(0, 0, dW, dH);
				mActiveIconDrawable.setAlpha(255);
				mActiveIconDrawable.draw(canvas);
			}
		}

		canvas.restore();
	}

	// draw tag for old capsule image switch
	private void drawSensorTag(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchInnerTop, int switchInnerBottom,
			int innerW, int switchTop, int switchBottom, float thumbScrollRange) {
		// tag icon
		Drawable tag = null;
		// The left tag marks checked and the right tag unchecked; with no tag for the state
		// nothing is drawn.
		if (isChecked()) {
			tag = mLeftIconDrawable;
		} else {
			tag = mRightIconDrawable;
		}

		if (tag != null) {
			canvas.save();
			canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
					switchBottom);
			int dW = tag.getIntrinsicWidth();
			int dH = tag.getIntrinsicHeight();

			// Centered horizontally in the area beside a thumb-width space, with its bottom edge
			// 14 pixels below the vertical center of the inner area.
			int dX = (switchInnerRight - (innerW - mThumbWidth - dW) / 2 - dW);
			int dY = (switchInnerTop + switchInnerBottom) / 2 + 14 - dH;
			tag.setBounds(0, 0, dW, dH);
			canvas.translate(dX, dY);

			tag.draw(canvas);

			canvas.restore();
		}
	}

	// draw text for old capsule image switch
	private void drawText(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchInnerTop, int switchInnerBottom,
			int innerW, int switchTop, int switchBottom, float thumbScrollRange) {
		// Cross-fades two labels with the thumb: the unchecked label sits right of the unchecked
		// thumb at alpha (1 - ratio) and the checked label sits left of the checked thumb at alpha
		// ratio, so ratio 0.25 gives alphas 191 and 63.
		canvas.save();

		canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
				switchBottom);
		final int[] state = new int[1];
		state[0] = android.R.attr.state_checked;
		final int[] unchecked = new int[1];
		unchecked[0] = -android.R.attr.state_checked;
		if (mTextColors != null) {
			mTextPaint.setColor(mTextColors.getColorForState(state,
					mTextColors.getDefaultColor()));
		}
		mTextPaint.drawableState = getDrawableState();

		final double ratio = mThumbPosition / thumbScrollRange;
		// setColor also replaces the paint's alpha, so the alpha has to be applied after the
		// color.
		mTextPaint.setAlpha((int) ((1.0 - ratio) * 255.0));

		Layout switchText = null;
		if (mOffLineEnabled) {
			setTextOff(getResources().getString(R.string.Off_line));
			switchText = mOffLayout;
		} else {
			switchText = mOffLayout;
		}

		canvas.translate(switchInnerRight - (innerW-mThumbWidth-switchText.getWidth())/2 - switchText.getWidth() - TEXT_MARGIN , mRightIconDrawable != null?
				(switchInnerTop + switchInnerBottom)/2+ mTextMargin :
					(switchInnerTop + switchInnerBottom)/2  - switchText.getHeight()/2);
		switchText.draw(canvas);

		if (mTextColors != null) {
			mTextPaint.setColor(mTextColors.getColorForState(unchecked,
					mTextColors.getDefaultColor()));
		}

		canvas.restore();
		canvas.save();
		// The second label gets its alpha after the first color reset, for the same reason.
		mTextPaint.setAlpha((int) (ratio * 255.0));

		if (mOffLineEnabled) {
			setTextOn(getResources().getString(R.string.Off_line));
			switchText = mOnLayout;
		} else {
			switchText = mOnLayout;
		}
		// Mirrors the first label: centered in the area left of the checked thumb and moved right
		// by TEXT_MARGIN; with a left icon above it starts just below the center line.
		canvas.translate(switchInnerLeft
				+ (innerW - mThumbWidth - switchText.getWidth()) / 2
				+ TEXT_MARGIN, mLeftIconDrawable != null ? (switchInnerTop + switchInnerBottom) / 2	+ mTextMargin : (switchInnerTop + switchInnerBottom) / 2 - switchText.getHeight()/2);
		switchText.draw(canvas);
		canvas.restore();

	}

	// draw thumb for old capsule image switch
	private void drawThumbCanvas(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchLeft, int switchRight,
			int switchTop, int switchBottom, float thumbScrollRange) {

		// The thumb is opaque unless an active thumb drawable is set, in which case it fades in
		// with ratio.
		final double ratio = mThumbPosition / thumbScrollRange;
		int dstAlpha = 255;
		if (mActiveTumbDrawable != null) {
			dstAlpha = (int) (ratio * 255.0);
		}
		// Draw the thumb
		mThumbDrawable.getPadding(mTempRect);
		mThumbDrawable.setAlpha(dstAlpha);
		// The thumb spans the full track height and moves with the rounded position: inner left
		// 10, padding 2 and 2, position 39.6 and thumb width 80 give left 48 and right 132.
		final int thumbLeft = switchInnerLeft - mTempRect.left
				+ (int) (mThumbPosition + 0.5f);
		final int thumbRight = switchInnerLeft + (int) (mThumbPosition + 0.5f)
				+ mThumbWidth + mTempRect.right;

		mThumbDrawable.setBounds(thumbLeft, switchTop, thumbRight,
				switchBottom);

		canvas.clipRect(switchLeft, switchTop, switchRight, switchBottom);

		mThumbDrawable.draw(canvas);

		// A photo covers the thumb; otherwise, when state icons exist, the inactive icon fades out
		// and the active one fades in over the same bounds.
		if (m_photo != null) {
			Drawable photoDrawable = PhotoUtils.makeTumbPhotoDrawable(mContext,
					m_photo);
			photoDrawable.getPadding(mTempRect);
			photoDrawable.setBounds(thumbLeft, switchTop, thumbRight,
					switchBottom);
			canvas.clipRect(switchLeft, switchTop, switchRight, switchBottom);
			photoDrawable.draw(canvas);
		} else if (mActiveIconDrawable != null) {
			// inactive
			mInActiveIconDrawable.getPadding(mTempRect);
			mInActiveIconDrawable.setAlpha((int) ((1.0 - ratio) * 255.0));
			mInActiveIconDrawable.setBounds(thumbLeft, switchTop, thumbRight,
					switchBottom);
			canvas.clipRect(switchLeft, switchTop, switchRight, switchBottom);
			mInActiveIconDrawable.draw(canvas);

			// active
			mActiveIconDrawable.getPadding(mTempRect);
			mActiveIconDrawable.setAlpha((int) (ratio * 255.0));
			mActiveIconDrawable.setBounds(thumbLeft, switchTop, thumbRight,
					switchBottom);
			canvas.clipRect(switchLeft, switchTop, switchRight, switchBottom);
			mActiveIconDrawable.draw(canvas);
		}

	}

	// draw tag for old capsule image switch
	private void drawTag(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchInnerTop, int switchInnerBottom,
			int innerW, int switchTop, int switchBottom, float thumbScrollRange) {
		// The right icon, centered right of the unchecked thumb, fades out as ratio rises; the
		// left icon, centered left of the checked thumb, fades in.
		final double ratio = mThumbPosition / thumbScrollRange;

		// right icon;
		if (mRightIconDrawable != null) {
			canvas.save();
			canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
					switchBottom);
			int dW = mRightIconDrawable.getIntrinsicWidth();
			int dH = mRightIconDrawable.getIntrinsicHeight();

			int dX = (switchInnerRight - (innerW - mThumbWidth - dW) / 2 - dW);
			int dY = (switchInnerTop + switchInnerBottom) / 2 + 14 - dH;
			mRightIconDrawable.setBounds(0, 0, dW, dH);
			mRightIconDrawable.setAlpha((int) ((1.0 - ratio) * 255.0));
			canvas.translate(dX, dY);

			mRightIconDrawable.draw(canvas);

			canvas.restore();
		}

		// left icon;
		if (mLeftIconDrawable != null) {
			canvas.save();
			canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight,
					switchBottom);
			int dW = mLeftIconDrawable.getIntrinsicWidth();
			int dH = mLeftIconDrawable.getIntrinsicHeight();

			int dX = (switchInnerLeft + (innerW - mThumbWidth - dW) / 2);
			int dY = (switchInnerTop + switchInnerBottom) / 2 + 14 - dH;
			mLeftIconDrawable.setBounds(0, 0, dW, dH);
			mLeftIconDrawable.setAlpha((int) (ratio * 255.0));
			canvas.translate(dX, dY);

			mLeftIconDrawable.draw(canvas);

			canvas.restore();
		}
	}

	/**
	 * Puts the status icon's bottom-right corner at the given right and bottom edges, clipped to
	 * the given bounds.
	 */
	private void drawBattery(Canvas canvas, int switchInnerLeft,
			int switchInnerTop, int switchInnerRight, int switchInnerBottom) {
		canvas.save();

		canvas.clipRect(switchInnerLeft, switchInnerTop, switchInnerRight,
				switchInnerBottom);

		int dW = mExtraStatusIconDrawable.getIntrinsicWidth();
		int dH = mExtraStatusIconDrawable.getIntrinsicHeight();

		int dX = (switchInnerRight - dW);
		int dY = (switchInnerBottom - dH);

		canvas.translate(dX, dY);

		mExtraStatusIconDrawable.setBounds(0, 0, dW, dH);

		mExtraStatusIconDrawable.draw(canvas);

		canvas.restore();

	}

	/**
	 * The current frame is reloaded on every draw. Checked, it starts at the inner left;
	 * unchecked, it starts at half the inner width minus 30, not offset by the inner left. It is
	 * as wide as its intrinsic width and as tall as the track.
	 */
	private void drawLoading(Canvas canvas, int switchInnerLeft,
			int switchInnerRight, int switchLeft, int switchRight,
			int switchTop, int switchBottom) {

		mLoadingDrawable = mContext.getResources().getDrawable(
				mLoadingResID[mLoadingIndex]);
		if (mLoadingDrawable != null) {
			int dW = 0;
			if (isChecked()) {
				dW = mLoadingDrawable.getIntrinsicWidth() + switchInnerLeft;
			} else {
				switchInnerLeft = (switchInnerRight - switchInnerLeft) / 2 -30;
				dW = mLoadingDrawable.getIntrinsicWidth() + switchInnerLeft;
			}

			mLoadingDrawable.setBounds(switchInnerLeft, switchTop, dW,
					switchBottom);
			canvas.clipRect(switchLeft, switchTop, switchRight, switchBottom);
			mLoadingDrawable.draw(canvas);
		}

	}

	/**
	 * The width is the rounded-up desired width, so the text fits on one line without wrapping.
	 */
	private Layout makeLayout(CharSequence text) {
		CharSequence transText = mSwitchTransformationMethod != null ? mSwitchTransformationMethod
				.getTransformation(text, this) : text;
		return new StaticLayout(transText, mTextPaint,
				(int) Math.ceil(Layout.getDesiredWidth(transText, mTextPaint)),
				Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
	}
	
	/**
	 * Same single-line layout as makeLayout, without the transformation method.
	 */
	private Layout makeLayoutUnit(CharSequence text) {
		Layout transText = new StaticLayout(text, mTextPaint,
				(int) Math.ceil(Layout.getDesiredWidth(text, mTextPaint)),
				Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
		return transText;
	}

	/**
	 * The hit box starts at the outer track left plus the rounded position, pulled out by the
	 * slop: left 10, position 0, slop 8, thumb 80 and padding 2 and 2 give x between 2 and 94, and
	 * y within the track widened by 8 above and below, with the limits themselves excluded.
	 */
	private boolean hitThumb(float x, float y) {
		mThumbDrawable.getPadding(mTempRect);
		final int thumbTop = mSwitchTop - mTouchSlop;
		final int thumbLeft = mSwitchLeft
				+ (int) (mThumbPosition + 0.5f) - mTouchSlop;
		final int thumbRight = thumbLeft + mThumbWidth
				+ mTempRect.left + mTempRect.right + mTouchSlop;
		final int thumbBottom = mSwitchBottom + mTouchSlop;

		return x > thumbLeft && x < thumbRight && y > thumbTop
				&& y < thumbBottom;

	}

	/**
	 * Touches are handled only for an enabled SWITCH or a checked ALARM; every other touch is
	 * consumed with no effect.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// only enabled switches and checked alarms react to touch
		if ((mSwitchType == SwitchType.SWITCH && isEnabled())
				|| (mSwitchType == SwitchType.ALARM && isChecked())) {
			mVelocityTracker.addMovement(ev);
			final int action = ev.getActionMasked();

			// A tap toggles right away or through the dialog: OK flips the state at that moment
			// and starts loading, Cancel re-applies the current state; the action switch below
			// still runs for the same event.
			if (m_smartClick.onTouchEvent(ev)) {
				if (mConfirmDialog) {

					if (m_lock.tryLock()) {
						mbIsDrag = true;
						boolean isChecked = isChecked();
						ZenDialogHelp.showConfirmDialog(
								mContext,
								mContext.getString(R.string.action),
								isChecked ? mContext
										.getString(R.string.are_you_sure_to_lock)
										: mContext
												.getString(R.string.are_you_sure_to_unlock),
								mContext.getString(R.string.OK),
								mContext.getString(R.string.Cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										setChecked(!isChecked());
										startLoadingMode();
										mbIsDrag = false;
									}

								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										setChecked(isChecked());
										dialog.dismiss();
										mbIsDrag = false;
									}
								});
						m_lock.unlock();
					}
				} else {
					setChecked(!isChecked());
					startLoadingMode();
				}
			}
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				final float x = ev.getX();
				final float y = ev.getY();
				// An enabled view consumes every DOWN so it keeps getting the gesture, but only a
				// DOWN on the thumb starts tracking and notifies the listener.
				if (isEnabled()) {
					if (hitThumb(x, y)) {
						mTouchMode = TOUCH_MODE_DOWN;
						mTouchX = x;
						mTouchY = y;
						mbSwitching = true;
						if (mOnSwitchListener != null) {
							mOnSwitchListener.onStartSwitch();
						}
						return true;
					}
					return true;
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				switch (mTouchMode) {
				case TOUCH_MODE_IDLE:
					break;

				case TOUCH_MODE_DOWN: {
					final float x = ev.getX();
					final float y = ev.getY();
					// Past the slop the press becomes a drag and the parent is told not to
					// intercept, so a scrolling container cannot take the gesture.
					if (Math.abs(x - mTouchX) > mTouchSlop
							|| Math.abs(y - mTouchY) > mTouchSlop) {
						mTouchMode = TOUCH_MODE_DRAGGING;
						getParent().requestDisallowInterceptTouchEvent(true);
						mTouchX = x;
						mTouchY = y;
						return true;
					}
					break;
				}

				case TOUCH_MODE_DRAGGING: {
					final float x = ev.getX();
					final float dx = x - mTouchX;
					// The new position is clamped to the range: position 50, range 120 and dx 90
					// give min(140, 120) = 120.
					float newPos = Math.max(0, Math.min(mThumbPosition + dx,
							getThumbScrollRange()));
					if (newPos != mThumbPosition) {
						mThumbPosition = newPos;
						mTouchX = x;
						invalidate();
					}
					return true;
				}
				}
				break;
			}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL: {
				// A drag is settled by stopDrag; any other release just returns to idle.
				if (mTouchMode == TOUCH_MODE_DRAGGING) {
					stopDrag(ev);
					return true;
				}
				mTouchMode = TOUCH_MODE_IDLE;
				mVelocityTracker.clear();
				break;
			}
			}
			return super.onTouchEvent(ev);
		} else {
			return true;
		}
	}

	/**
	 * Sends a copy of the event as ACTION_CANCEL to the superclass, so it sees the drag end as a
	 * cancel instead of an up; the copy is recycled afterwards.
	 */
	private void cancelSuperTouch(MotionEvent ev) {
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	/**
	 * Called from onTouchEvent to end a drag operation.
	 * 
	 * @param ev
	 *            Event that triggered the end of drag mode - ACTION_UP or
	 *            ACTION_CANCEL
	 */
	private void stopDrag(MotionEvent ev) {
		// A change is kept only for an UP while enabled; a CANCEL or a disabled view snaps back to
		// the current state.
		mTouchMode = TOUCH_MODE_IDLE;
		final boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP
				&& isEnabled();
		cancelSuperTouch(ev);

		if (commitChange) {
			mVelocityTracker.computeCurrentVelocity(1000);
			boolean newState = getTargetCheckedState();
			animateThumbToCheckedState(newState);
		} else {
			animateThumbToCheckedState(isChecked());
		}
		if (mOnSwitchListener != null) {
			if (mbSwitching)
				mOnSwitchListener.onEndSwitch();
		}
		mbSwitching = false;
	}

	/**
	 * Does nothing while a tap dialog is open. A new state goes through the confirm dialog when
	 * enabled, where OK applies it and starts loading and Cancel snaps the thumb back, or else is
	 * applied at once; an unchanged state just snaps the thumb to its end.
	 */
	private void animateThumbToCheckedState(boolean newCheckedState) {

		final boolean checked = isChecked();
		if (mbIsDrag) {
			return;
		}

		if (newCheckedState != checked) {

			if (mConfirmDialog) {
				if (m_lock.tryLock()) {
					ZenDialogHelp.showConfirmDialog(
							mContext,
							mContext.getString(R.string.action),
							checked ? mContext
									.getString(R.string.are_you_sure_to_lock)
									: mContext
											.getString(R.string.are_you_sure_to_unlock),
							mContext.getString(R.string.OK),
							mContext.getString(R.string.Cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									setChecked(newCheckedState);
									startLoadingMode();

								}

							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									setThumbPosition(isChecked());
									invalidate();

								}
							});
					m_lock.unlock();
				}

			} else {
				setChecked(newCheckedState);
				startLoadingMode();
			}

		} else {
			setChecked(checked);
		}
	}

	/**
	 * Hysteresis: a checked switch stays checked unless the thumb ends below 20% of the range, and
	 * an unchecked one turns checked only at 80% or more; with range 100, checked at 25 stays true
	 * and unchecked at 75 stays false.
	 */
	private boolean getTargetCheckedState() {
		double newPos = getThumbScrollRange();
		final boolean isChecked = isChecked();
		if (isChecked) {
			newPos *= 0.2;
			return (mThumbPosition >= newPos) ? true : false;
		} else {
			newPos *= 0.8;
			return (mThumbPosition >= newPos) ? true : false;
		}

	}

	// Move the thumb to the checked or unchecked end
	private void setThumbPosition(boolean checked) {
		// 0 for unchecked and the full scroll range for checked.
		mThumbPosition = checked ? getThumbScrollRange() : 0;
	}

	/**
	 * Free travel for the thumb: width 200, thumb 80 and track padding 4 and 4 give 112; with no
	 * track drawable the range is 0.
	 */
	private int getThumbScrollRange() {
		if (mTrackDrawable == null) {
			return 0;
		}
		mTrackDrawable.getPadding(mTempRect);
		return mSwitchWidth - mThumbWidth - mTempRect.left - mTempRect.right;
	}

	/**
	 * Events report this view's class name.
	 */
	@Override
	public void onInitializeAccessibilityEvent(final AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(ImageSwitch.class.getName());
	}

	/**
	 * onStartSwitch is sent on a DOWN that hits the thumb, and onEndSwitch when stopDrag ends that
	 * drag.
	 */
	public interface OnSwitchListener {
		public void OnSwitch(float pos);

		// start event
		public void onStartSwitch();

		// end event
		public void onEndSwitch();
	}

	private OnSwitchListener mOnSwitchListener;

	public void setOnSwitchListener(OnSwitchListener l) {
		mOnSwitchListener = l;
	}

	/**
	 * Stored in milliseconds and read by startLoadingMode.
	 */
	public void setCoolDownTimer(long time) {
		mCoolDwonTimer = time;
	}

	/**
	 * A positive time starts loading for that long unless it is already running; zero or less ends
	 * loading at once, and the view is enabled again unless the content is offline.
	 */
	private void setLoadingTime(long loadingTime) {
		if (loadingTime > 0) {
			if (mAtomicLoading.get() != true) {
				if (mAtomicLoading.compareAndSet(false, true)) {
					setEnabled(false);
					mHandler.removeCallbacks(mCoolDownTask);
					mHandler.postDelayed(mCoolDownTask, loadingTime);
				}
			}

		} else {
			if (mAtomicLoading.get()) {
				mHandler.removeCallbacks(mCoolDownTask);
				setEnabled(!mOffLineEnabled);
				invalidate();
				resetLoadingImage();
				mAtomicLoading.set(false);
			}
		}

	}

	/**
	 * Display data passed to setConent; -1 resource ids mean none, value 1 means checked, and the
	 * two unit strings are compared with equals, so they must not be null.
	 */
	public static class ImageSwitchContent {

		public Bitmap Photo = null;
		public String activeText;
		public String inactiveText;

		public int activeColor;
		public int inactiveColor;
		public int disableColor;
		public boolean bEnabled;

		public int activeIconResId = -1;
		public int inactiveIconResId = -1;

		public int activeSmallIconResId = -1;
		public int inactiveSmallIconResId = -1;

		public int thumbActiveColor;
		public int thumbInactiveColor;
		public int thumbDisableColor;

		public SwitchType type;

		public int extraStatusIconResId = -1;

		public String firstUnit = "";
		public String secondUnit = "";

		public long loadingTime;

		public int value = -1;

		// add confirm dialog
		public boolean bConfirmDialge = false;
		
	}

	public void setConent(ImageSwitchContent content) {

		// The photo is applied first and decides whether the small icons are used at all.
		this.setSwitchType(content.type);

		setPhoto(content.Photo, content.bEnabled);

		Bitmap Photo = content.Photo;
		Drawable mActiveSmallIcon = null;
		Drawable mInactiveSmallIcon = null;
		if (Photo != null) {

			if (content.activeSmallIconResId != -1) {
				mActiveSmallIcon = getResources().getDrawable(
						content.activeSmallIconResId);
			}
			
			// A disabled THSENSOR with a photo always uses this icon on the left, whatever the
			// given small icon is.
			if (!content.bEnabled && (content.type == SwitchType.THSENSOR)) {
				mActiveSmallIcon = getResources().getDrawable(R.drawable.t_h_sensor_alpha_tiny);
			}
			
			this.setLeftIconDrawable(mActiveSmallIcon);

			if (content.inactiveSmallIconResId != -1) {
				mInactiveSmallIcon = getResources().getDrawable(
						content.inactiveSmallIconResId);

			}
			this.setRightIconDrawable(mInactiveSmallIcon);

		} else {

			this.setLeftIconDrawable(null);
			this.setRightIconDrawable(null);
		}
		
		Drawable mTmpIcon = getResources().getDrawable(
				content.inactiveIconResId);
		if(content.type != m_content.type){
			this.setTempIconDrawable(mTmpIcon);
		}

		if (content.inactiveIconResId != m_content.inactiveIconResId) {

			Drawable mInActiveIcon = getResources().getDrawable(
					content.inactiveIconResId);
			this.setInActiveIconDrawable(mInActiveIcon);

			if (content.type == SwitchType.ALARM) {
				this.setTempIconDrawable(mInActiveIcon);
			}
		}

		if (content.activeIconResId != m_content.activeIconResId) {
			Drawable mActiveIcon = getResources().getDrawable(
					content.activeIconResId);

			this.setActiveIconDrawable(mActiveIcon);
		}

		if (content.extraStatusIconResId != m_content.extraStatusIconResId) {
			this.setExtraStatusIconResource(content.extraStatusIconResId);
		}

		this.setActiveColor(content.activeColor);
		this.setInactiveColor(content.inactiveColor);
		this.setDisableColor(content.disableColor);
		
		
		// Offline content shows Off_line for both labels and sets the flag the draw routines
		// check.
		if (content.bEnabled == false) {
			mOffLineEnabled = true;
			setTextOn(getResources().getString(R.string.Off_line));
			setTextOff(getResources().getString(R.string.Off_line));
		}else{
			mOffLineEnabled = false;
			this.setTextOn(content.activeText);
			this.setTextOff(content.inactiveText);
		}
		
		if(!content.firstUnit.equals(m_content.firstUnit)){
			this.setTextUnit(content.firstUnit);
		}
		
		if(!content.secondUnit.equals(m_content.secondUnit)){
			this.setTextUnit1(content.secondUnit);
		}
		
		// A running loading mode keeps the view disabled whatever the content says.
		if (mAtomicLoading.get()) {
			setEnabled(false);
		} else {
			setEnabled(content.bEnabled);
		}

		// initial checked
		initParam(content.value == 1 ? true : false);

		// getThumbBackgrund reads isEnabled() and isChecked(). It therefore sees the enabled state
		// set just above and the checked state set by initParam.
		Drawable dDrawable = this.getThumbBackgrund(content.thumbActiveColor,
				content.thumbInactiveColor, content.thumbDisableColor);

		// The thumb is tinted from the enabled and checked state set just above, so it must be
		// built after them.
		this.setThumbDrawable(dDrawable);

		// Passing a positive loadingTime starts loading, and zero or less ends any loading now in
		// progress.
		setLoadingTime(content.loadingTime);

		this.mConfirmDialog = content.bConfirmDialge;

		// store ui content for check.
		this.m_content = content;
		// The content is kept by reference, so a caller that changes the same object and passes it
		// again will not pass the id and unit checks, and those parts stay as they were.
		this.requestLayout();
	}

	private ImageSwitchContent m_content;

	/**
	 * Disabled and not loading uses disableColor; checked uses the inactiveColor argument and
	 * unchecked the activeColor argument. Each call decodes the outline bitmap again, fills a
	 * same-size ARGB bitmap with the color, and wraps the result of PhotoUtils.putAlphaMask3 on
	 * the two.
	 */
	public Drawable getThumbBackgrund(int activeColor, int inactiveColor,
			int disableColor) {
		int color = 0;

		// get color
		if (isEnabled() == false && !mAtomicLoading.get()) {// disable
			color = disableColor;
		} else {
			if (isChecked()) {// active
				color = inactiveColor;

			} else {
				color = activeColor;
			}
		}

		// load outer image
		Bitmap thumb_outter_bitmap = BitmapFactory.decodeResource(
				getResources(), R.drawable.thumb_outter);

		Bitmap newBitmap = Bitmap.createBitmap(thumb_outter_bitmap.getWidth(),
				thumb_outter_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas cutCanvas = new Canvas(newBitmap);
		// DENSITY_NONE stops the canvas from scaling the fill by density.
		cutCanvas.setDensity(Bitmap.DENSITY_NONE);
		// painter
		Paint painter = new Paint();
		Rect maskBounds = new Rect(0, 0, newBitmap.getWidth(),
				newBitmap.getHeight());

		painter.setStyle(Paint.Style.FILL);
		painter.setColor(color);

		cutCanvas.drawRect(maskBounds, painter);

		Bitmap marker = PhotoUtils.putAlphaMask3(newBitmap,
				thumb_outter_bitmap);

		return new BitmapDrawable(getResources(), marker);

	}

	/**
	 * Wraps from the last frame back to the first: index 35 steps to 36 and is reset to 0.
	 */
	private void nextLoadingImage() {
		mLoadingIndex++;
		if (mLoadingIndex >= mLoadingResID.length) {
			mLoadingIndex = 0;
		}
	}

	private void resetLoadingImage() {
		mLoadingIndex = 0;
	}

	/*
	 * Advances the loading animation; onDraw reposts it every 27ms.
	 */
	private Runnable mLoadingTask = new Runnable() {
		@Override
		public void run() {
			nextLoadingImage();
			invalidate();
		}
	};

	private Drawable mLoadingDrawable;

	/**
	 * Ends loading: enables the view, goes back to the first frame, and clears the flag, which
	 * stops onDraw from reposting the frame task.
	 */
	private Runnable mCoolDownTask = new Runnable() {
		@Override
		public void run() {
			setEnabled(true);
			invalidate();
			resetLoadingImage();
			mAtomicLoading.set(false);
		}
	};

	/**
	 * Starts loading only when a cooldown is configured; compareAndSet keeps a second toggle
	 * during loading from restarting the timer.
	 */
	private void startLoadingMode() {
		if (mCoolDwonTimer > 0) {
			if (mAtomicLoading.compareAndSet(false, true)) {
				setEnabled(false);
				mHandler.removeCallbacks(mCoolDownTask);
				mHandler.postDelayed(mCoolDownTask, mCoolDwonTimer);
			}
		}
	}

	public enum SwitchType {
		SWITCH(0), SENSOR(1), ALARM(2),THSENSOR(3),IRDEVICE(4);

		private final int mType;

		SwitchType(int type) {
			mType = type;
		}

		/**
		 * Maps the XML integers 0 to 4 to their types; any other value gives SWITCH.
		 */
		static SwitchType convert(int val) {
			SwitchType result = SWITCH;
			switch (val) {
			case 0:
				result = SWITCH;
				break;

			case 1:
				result = SENSOR;
				break;

			case 2:
				result = ALARM;
				break;
			case 3:
				result = THSENSOR;
				break;
			case 4:
				result = IRDEVICE;
				break;
			}
			return result;
		}
	}
}
