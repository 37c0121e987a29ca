/*
 * Adapts a list of GeneralItem rows to a ListView, inflating one of eight row layouts chosen by
 * each item's operator and binding icon, title, subtitle, message, switch state or seek bar values
 * into it. getItemViewType gives each operator its own view type, so a recycled row always comes
 * from the same layout. getView either inflates a new row with a ViewHolder or reuses one, then
 * runs a shared binding pass over it. Widget events go back through the protected on... methods to
 * up to four OnGeneralListener callbacks, each set on its own and skipped while null. The item
 * list is the caller's own ArrayList object, changed in place by clear and addAll.
 */
package com.teltario.zhenaudi.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.component.JsSwitch;
import com.teltario.zhenaudi.component.ZenCompoundButton;

import java.util.ArrayList;

public class GeneralAdapter extends BaseAdapter {
    /**
     * Used only to get the layout inflater service and to resolve colors and drawables from
     * resources.
     */
    private Activity mActivity;
    /**
     * Holds the reference the caller passed in, not a copy, so the caller and this adapter see the
     * same list, and the seek bar listener writes progress back into its items.
     */
    private ArrayList<GeneralItem> mGeneralItems;
    private OnGeneralListener mOnGeneralSwitchListener;
    private OnGeneralListener mOnGeneralToggleSwitchListener;
    private OnGeneralListener mOnGeneralArrowListener;
    private OnGeneralListener mOnGeneralSeekBarListener;
    /**
     * When true, every newly inflated row has its height forced to WRAP_CONTENT, overriding the
     * height its layout declares; recycled rows keep the params set when they were inflated.
     */
    private boolean mWrapContentHeight = false;

    public GeneralAdapter(Activity activity, ArrayList<GeneralItem> generalItems) {
        this.mActivity = activity;
        this.mGeneralItems = generalItems;
    }

    public GeneralAdapter(Activity activity, ArrayList<GeneralItem> generalItems, boolean bFixHeight) {
        this.mActivity = activity;
        this.mGeneralItems = generalItems;
        this.mWrapContentHeight = bFixHeight;
    }

    /**
     * Caches the widgets of one inflated row so later binds skip findViewById. Fields that a row's
     * layout does not contain stay null, and the shared binding pass in getView checks message and
     * subtitle for that. position is rewritten on every bind, so listeners created once at
     * inflation act on the row the view currently shows.
     */
    static class ViewHolder {
        ImageView general_icon;
        TextView  general_message;
        TextView general_title;
        TextView general_subtitle;
        ImageView general_arrow;
        JsSwitch general_switch;
        View general_line;
        View general_divider;
        SeekBar general_seekbar;
        int position;
    }

    public void setOnGeneralSwitch(OnGeneralListener listener) {
        this.mOnGeneralSwitchListener = listener;
    }

    /**
     * The tag read here is stored under the view's own id by the switch listener in getView just
     * before this call. A missing listener makes this a no-op apart from reading that tag.
     */
    protected void onGeneralSwitchClick(View v, boolean isChecked) {
        GeneralItem GeneralItem = (GeneralItem) v.getTag(v.getId());
        if (this.mOnGeneralSwitchListener != null) {
            // Rows with id 2000 report the TaiseiaItem's mServiceId instead of the row id, so the
            // listener cannot tell them apart by 2000. Every other row reports its own id.
            if (GeneralItem.id == 2000) {
                TaiseiaItem pTaiseiaItem = (TaiseiaItem) v.getTag(v.getId());
                this.mOnGeneralSwitchListener.onGeneralSwitch(pTaiseiaItem.mServiceId, isChecked);
            } else {
                this.mOnGeneralSwitchListener.onGeneralSwitch(GeneralItem.id, isChecked);
            }
        }
    }

    public void setOnGeneralToggleSwitch(OnGeneralListener listener) {
        this.mOnGeneralToggleSwitchListener = listener;
    }

    /**
     * Reports the switch view's id, which is the layout id of the row's switch widget, not the
     * item id, so all rows of one layout report the same id.
     */
    protected void onGeneralToggleSwitchClick(View v, boolean isChecked) {
        if (this.mOnGeneralToggleSwitchListener != null) {
            this.mOnGeneralToggleSwitchListener.onGeneralToogleSwitch(v.getId(), isChecked);
        }
    }

    public void setOnGeneralArrow(OnGeneralListener listener) {
        this.mOnGeneralArrowListener = listener;
    }

    /**
     * Passes the clicked arrow view's id: Arrow rows report the arrow widget's layout id, and
     * Identify rows report 1002, set when the row is inflated.
     */
    protected void onGeneralSwitchArrow(View v) {
        if (this.mOnGeneralArrowListener != null) {
            this.mOnGeneralArrowListener.onGeneralArrow(v.getId());
        }
    }

    public void setOnGeneralSeekBarChanged(OnGeneralListener listener) {
        this.mOnGeneralSeekBarListener = listener;
    }

    /**
     * Called only when a drag on a seek bar ends, with the row's item id and the final progress.
     */
    protected void onGeneralSeekBarChanged(int id, int value) {
        if (this.mOnGeneralSeekBarListener != null) {
            this.mOnGeneralSeekBarListener.onGeneralSeekBarChanged(id, value);
        }
    }

    /**
     * Get view type count
     */
    @Override
    public int getViewTypeCount() {
        // One type per operator: ListView keeps a separate recycle pool per type, so getView never
        // receives a convertView inflated for a different operator.
        return GeneralItem.TOTAL_TYPE;
    }

    /**
     * Get view type
     */
    @Override
    public int getItemViewType(int position) {
        // Maps each of the eight operators to its own TYPE_ constant; any operator not matched
        // falls back to TYPE_NONE.
        if (mGeneralItems.get(position).operator == GeneralItem.OperatorType.Arrow) {
            return GeneralItem.TYPE_ARROR;
        } else if (mGeneralItems.get(position).operator == GeneralItem.OperatorType.Seekbar) {
            return GeneralItem.TYPE_SEEKBAR;
        } else if (mGeneralItems.get(position).operator == GeneralItem.OperatorType.Switch) {
            return GeneralItem.TYPE_SWITCH;
        } else if (mGeneralItems.get(position).operator == GeneralItem.OperatorType.SwitchCB) {
            return GeneralItem.TYPE_SWITCHCB;
        } else if (mGeneralItems.get(position).operator == GeneralItem.OperatorType.Title) {
            return GeneralItem.TYPE_TITLE;
        } else if (mGeneralItems.get(position).operator == GeneralItem.OperatorType.None) {
            return GeneralItem.TYPE_NONE;
        } else if (mGeneralItems.get(position).operator == GeneralItem.OperatorType.Identify) {
            return GeneralItem.TYPE_IDENTIFY;
        } else if (mGeneralItems.get(position).operator == GeneralItem.OperatorType.TitleSmall) {
            return GeneralItem.TYPE_TITLE_SMALL;
        }
        return GeneralItem.TYPE_NONE;
    }

    @Override
    public int getCount() {
        return this.mGeneralItems.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mGeneralItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's int id widened to long, so it is the same value listeners receive for most
        // events.
        return this.mGeneralItems.get(position).id;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only Arrow and Identify rows respond to list-level clicks and selection; switch and seek
        // bar rows are driven through their own widgets instead.
        return mGeneralItems.get(position).operator == GeneralItem.OperatorType.Arrow
                || mGeneralItems.get(position).operator == GeneralItem.OperatorType.Identify;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final GeneralItem item = this.mGeneralItems.get(position);
        View vi = convertView;

        if (convertView == null) {
            LayoutInflater vi2;

            // Each case inflates its own layout with parent but without attaching, so the layout
            // params from the XML exist and can be changed below.
            switch (item.operator) {
            case Switch:
                vi2 = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.row_general_type_switch, parent, false);
                // getLayoutParams returns the params built by inflate from the parent; only their
                // height is replaced before they are applied again.
                if (mWrapContentHeight) {
                    ViewGroup.LayoutParams layout = vi.getLayoutParams();
                    layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vi.setLayoutParams(layout);
                }
                holder = new ViewHolder();
                holder.general_icon = (ImageView) vi.findViewById(R.id.row_general_icon);
                holder.general_title = (TextView) vi.findViewById(R.id.row_general_title);
                holder.general_subtitle = (TextView) vi.findViewById(R.id.row_general_subtitle);
                holder.general_switch = (JsSwitch) vi.findViewById(R.id.row_general_switch);
                // Stored so the switch listeners, created once here, can find the current item
                // when the view is later reused for another position.
                holder.position = position;
                holder.general_line = vi.findViewById(R.id.row_general_line);
                // Registered once per inflated view; on reuse only holder.position changes, so the
                // same listener then reports for the new row.
                holder.general_switch
                        .setOnCheckedChangeListener(new ZenCompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ZenCompoundButton buttonView,
                                    boolean isChecked) {
                                // The tag is refreshed on every change so onGeneralSwitchClick
                                // reads the item at the position this view is bound to. Rows
                                // with id 2000 are stored as TaiseiaItem.
                                if (mGeneralItems.get(holder.position).id == 2000) {
                                    buttonView.setTag(buttonView.getId(),
                                            (TaiseiaItem) getItem(holder.position));
                                } else {
                                    buttonView.setTag(buttonView.getId(),
                                            (GeneralItem) getItem(holder.position));
                                }
                                onGeneralSwitchClick(buttonView, isChecked);
                            }
                        });
                // A second callback on the same switch, routed to the toggle listener with the
                // switch's view id rather than the item id.
                holder.general_switch
                        .setOnToggleCheckedChangeListener(new ZenCompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ZenCompoundButton buttonView,
                                    boolean isChecked) {
                                onGeneralToggleSwitchClick(buttonView, isChecked);
                            }
                        });
                // The holder is stored on the row view so the reuse branch can fetch it from
                // convertView.
                vi.setTag(holder);
                if (item.icon != null) {
                    holder.general_icon.setImageBitmap(item.icon);
                    holder.general_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.general_icon.setVisibility(View.GONE);
                }
                if ((item.title != null) && !item.title.isEmpty()) {
                    holder.general_title.setText(item.title.toString());
                }
                if ((item.subTitle != null) && !item.subTitle.isEmpty()) {
                    holder.general_subtitle.setText(item.subTitle.toString());
                    holder.general_subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.general_subtitle.setVisibility(View.GONE);
                }
                holder.general_switch.setChecked(item.bSwitchChecked);
                break;
            case SwitchCB:
                vi2 = (LayoutInflater) mActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.row_general_type_switchcb, parent, false);
                if (mWrapContentHeight) {
                    ViewGroup.LayoutParams layout = vi.getLayoutParams();
                    layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vi.setLayoutParams(layout);
                }
                holder = new ViewHolder();
                holder.general_icon = (ImageView) vi.findViewById(R.id.row_general_icon);
                holder.general_title = (TextView) vi.findViewById(R.id.row_general_title);
                holder.general_subtitle = (TextView) vi.findViewById(R.id.row_general_subtitle);
                holder.general_switch = (JsSwitch) vi.findViewById(R.id.row_general_switchcb);
                holder.position = position;
                // Same wiring as the Switch case; the widget comes from row_general_switchcb and
                // its checked state is set through the two-argument setChecked.
                holder.general_switch
                        .setOnCheckedChangeListener(new ZenCompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ZenCompoundButton buttonView,
                                    boolean isChecked) {
                                if (mGeneralItems.get(holder.position).id == 2000) {
                                    buttonView.setTag(buttonView.getId(),
                                            (TaiseiaItem) getItem(holder.position));
                                } else {
                                    buttonView.setTag(buttonView.getId(),
                                            (GeneralItem) getItem(holder.position));
                                }
                                onGeneralSwitchClick(buttonView, isChecked);
                            }
                        });
                holder.general_switch
                        .setOnToggleCheckedChangeListener(new ZenCompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(ZenCompoundButton buttonView,
                                    boolean isChecked) {
                                onGeneralToggleSwitchClick(buttonView, isChecked);
                            }
                        });
                vi.setTag(holder);
                if (item.icon != null) {
                    holder.general_icon.setImageBitmap(item.icon);
                    holder.general_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.general_icon.setVisibility(View.GONE);
                }
                if ((item.title != null) && !item.title.isEmpty()) {
                    holder.general_title.setText(item.title.toString());
                }
                if ((item.subTitle != null) && !item.subTitle.isEmpty()) {
                    holder.general_subtitle.setText(item.subTitle.toString());
                    holder.general_subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.general_subtitle.setVisibility(View.GONE);
                }
                holder.general_switch.setChecked(item.bSwitchChecked, true);
                break;
            case Arrow:
                vi2 = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.row_general_type_arrow, parent, false);
                if (mWrapContentHeight) {
                    ViewGroup.LayoutParams layout = vi.getLayoutParams();
                    layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vi.setLayoutParams(layout);
                }
                holder = new ViewHolder();
                holder.general_icon = (ImageView) vi.findViewById(R.id.row_general_icon);
                holder.general_title = (TextView) vi.findViewById(R.id.row_general_title);
                holder.general_subtitle = (TextView) vi.findViewById(R.id.row_general_subtitle);
                holder.general_arrow = (ImageView) vi.findViewById(R.id.row_general_arrow);
                holder.general_message = (TextView) vi.findViewById(R.id.row_general_message);
                // Only the arrow image gets a click listener; taps on the rest of the row go
                // through the list's own item click handling, allowed by isEnabled.
                holder.general_arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGeneralSwitchArrow(v);
                    }
                });
                vi.setTag(holder);
                if (item.icon != null) {
                    holder.general_icon.setImageBitmap(item.icon);
                    holder.general_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.general_icon.setVisibility(View.GONE);
                }
                if ((item.title != null) && !item.title.isEmpty()) {
                    holder.general_title.setText(item.title.toString());
                }
                if ((item.subTitle != null) && !item.subTitle.isEmpty()) {
                    holder.general_subtitle.setText(item.subTitle.toString());
                    holder.general_subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.general_subtitle.setVisibility(View.GONE);
                }
                if ((item.message != null) && !item.message.isEmpty()) {
                    holder.general_message.setText(item.message);
                    holder.general_message.setVisibility(View.VISIBLE);
                } else {
                    holder.general_message.setVisibility(View.GONE);
                }
                // Enabled items show their message in yellow, disabled ones in gray.
                if (item.bEnabled) {
                    holder.general_message.setTextColor(mActivity.getResources().getColor(
                            R.color.yellow));
                } else {
                    holder.general_message.setTextColor(mActivity.getResources().getColor(
                            R.color.gray));
                }
                break;
            case Identify:
                vi2 = (LayoutInflater) mActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.row_general_type_identify, parent, false);
                if (mWrapContentHeight) {
                    ViewGroup.LayoutParams layout = vi.getLayoutParams();
                    layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vi.setLayoutParams(layout);
                }
                holder = new ViewHolder();
                holder.general_icon = (ImageView) vi.findViewById(R.id.row_general_icon);
                holder.general_title = (TextView) vi.findViewById(R.id.row_general_title);
                holder.general_subtitle = (TextView) vi.findViewById(R.id.row_general_subtitle);
                holder.general_arrow = (ImageView) vi.findViewById(R.id.row_general_arrow);
                // The arrow gets the place_card_more background and id 1002, which
                // onGeneralSwitchArrow then passes to the arrow listener for this row.
                if (mGeneralItems.get(position).operator == GeneralItem.OperatorType.Identify) {
                    holder.general_arrow.setBackgroundResource(R.drawable.place_card_more);
                    holder.general_arrow.setId(1002);
                }
                holder.general_arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onGeneralSwitchArrow(v);
                    }
                });
                vi.setTag(holder);
                if (item.icon != null) {
                    holder.general_icon.setImageBitmap(item.icon);
                    holder.general_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.general_icon.setVisibility(View.GONE);
                }
                if ((item.title != null) && !item.title.isEmpty()) {
                    holder.general_title.setText(item.title.toString());
                }
                if ((item.subTitle != null) && !item.subTitle.isEmpty()) {
                    holder.general_subtitle.setText(item.subTitle.toString());
                    holder.general_subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.general_subtitle.setVisibility(View.GONE);
                }
                break;
            case Title:
                vi2 = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.row_general_type_title, parent, false);
                if (mWrapContentHeight) {
                    ViewGroup.LayoutParams layout = vi.getLayoutParams();
                    layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vi.setLayoutParams(layout);
                }
                holder = new ViewHolder();
                holder.general_icon = (ImageView) vi.findViewById(R.id.row_general_icon);
                holder.general_title = (TextView) vi.findViewById(R.id.row_general_title);
                vi.setTag(holder);
                if ((item.title != null) && !item.title.isEmpty()) {
                    holder.general_title.setText(item.title.toString());
                }
                break;
            case Seekbar:
                vi2 = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.row_general_type_seekbar, parent, false);
                if (mWrapContentHeight) {
                    ViewGroup.LayoutParams layout = vi.getLayoutParams();
                    layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vi.setLayoutParams(layout);
                }
                holder = new ViewHolder();
                // Seekbar rows fetch no subtitle or message view, so those holder fields stay null
                // and the shared pass below skips them.
                holder.general_icon = (ImageView) vi.findViewById(R.id.row_general_icon);
                holder.general_title = (TextView) vi.findViewById(R.id.row_general_title);
                holder.general_seekbar = (SeekBar) vi.findViewById(R.id.row_general_seekbar);
                holder.position = position;
                // Max is set before progress because SeekBar clamps progress to the current max;
                // with the default max of 100, curSeek 150 set first would become 100 even when
                // maxSeek is 200.
                holder.general_seekbar.setMax(item.maxSeek);
                holder.general_seekbar.setProgress(item.curSeek);
                // -1 is the value meaning no custom drawable, leaving the layout's default
                // progress drawable.
                if (item.bgResIdSeek != -1) {
                    holder.general_seekbar.setProgressDrawable(mActivity.getResources().getDrawable(
                            item.bgResIdSeek));
                }
                holder.general_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Progress is written back to the item so a recycled row restores it from
                        // curSeek; holder.position picks the row the view shows now, not the one
                        // it was inflated for.
                        mGeneralItems.get(holder.position).curSeek = seekBar.getProgress();
                        onGeneralSeekBarChanged(mGeneralItems.get(holder.position).id,
                                seekBar.getProgress());
                    }

                    // Start of a drag and progress changes during it report nothing; only the
                    // final value at onStopTrackingTouch reaches the listener.
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                            boolean fromUser) {
                    }
                });
                vi.setTag(holder);
                if ((item.title != null) && !item.title.isEmpty()) {
                    holder.general_title.setText(item.title.toString());
                }
                break;
            case TitleSmall:
                vi2 = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.row_general_type_title_small, parent, false);
                if (mWrapContentHeight) {
                    ViewGroup.LayoutParams layout = vi.getLayoutParams();
                    layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vi.setLayoutParams(layout);
                }
                holder = new ViewHolder();
                holder.general_icon = (ImageView) vi.findViewById(R.id.row_general_icon);
                holder.general_title = (TextView) vi.findViewById(R.id.row_general_title);
                vi.setTag(holder);
                if ((item.title != null) && !item.title.isEmpty()) {
                    holder.general_title.setText(item.title.toString());
                }
                break;
            case None:
                vi2 = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = vi2.inflate(R.layout.row_general_type_none, parent, false);
                if (mWrapContentHeight) {
                    ViewGroup.LayoutParams layout = vi.getLayoutParams();
                    layout.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    vi.setLayoutParams(layout);
                }
                holder = new ViewHolder();
                holder.general_icon = (ImageView) vi.findViewById(R.id.row_general_icon);
                holder.general_title = (TextView) vi.findViewById(R.id.row_general_title);
                holder.general_subtitle = (TextView) vi.findViewById(R.id.row_general_subtitle);
                holder.general_message = (TextView) vi.findViewById(R.id.row_general_message);
                vi.setTag(holder);
                if (item.icon != null) {
                    holder.general_icon.setImageBitmap(item.icon);
                    holder.general_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.general_icon.setVisibility(View.GONE);
                }
                if ((item.title != null) && !item.title.isEmpty()) {
                    holder.general_title.setText(item.title.toString());
                }
                if ((item.subTitle != null) && !item.subTitle.isEmpty()) {
                    holder.general_subtitle.setText(item.subTitle.toString());
                    holder.general_subtitle.setVisibility(View.VISIBLE);
                } else {
                    holder.general_subtitle.setVisibility(View.GONE);
                }
                if ((item.message != null) && !item.message.isEmpty()) {
                    holder.general_message.setText(item.message);
                    holder.general_message.setVisibility(View.VISIBLE);
                } else {
                    holder.general_message.setVisibility(View.GONE);
                }
                if (item.bEnabled) {
                    holder.general_message.setTextColor(mActivity.getResources().getColor(
                            R.color.yellow));
                } else {
                    holder.general_message.setTextColor(mActivity.getResources().getColor(
                            R.color.gray));
                }
                break;
            default:
                holder = null;
                break;
            }
        } else {
            // A recycled view matches this row's operator because of getItemViewType, so its
            // holder has the widgets this layout needs.
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            // Switch and SwitchCB rows re-apply their checked state, and Seekbar rows their max
            // and progress, on reuse. Icon, title, message and subtitle are rebound below for
            // every row.
            if (item.operator == GeneralItem.OperatorType.SwitchCB) {
                holder.general_switch.setChecked(item.bSwitchChecked, true);
            } else if (item.operator == GeneralItem.OperatorType.Switch) {
                holder.general_switch.setChecked(item.bSwitchChecked);
            } else if (item.operator == GeneralItem.OperatorType.Seekbar) {
                // Max again comes before progress so the new progress is not clamped by the max
                // left from the previous row.
                holder.general_seekbar.setMax(item.maxSeek);
                holder.general_seekbar.setProgress(item.curSeek);
            }
        }

        // Runs for both new and reused views, so a recycled row never keeps the icon, message or
        // subtitle of the item it showed before.
        if (item.icon != null) {
            holder.general_icon.setImageBitmap(item.icon);
            holder.general_icon.setVisibility(View.VISIBLE);
        } else {
            holder.general_icon.setVisibility(View.GONE);
        }
        // A null or empty title leaves whatever text the title view already shows, including a
        // previous row's title on a reused view.
        if ((item.title != null) && !item.title.isEmpty()) {
            holder.general_title.setText(item.title.toString());
        }
        // Only the Arrow and None layouts fill general_message; for other rows it is null and this
        // block is skipped.
        if (holder.general_message != null) {
            if ((item.message != null) && !item.message.isEmpty()) {
                holder.general_message.setText(item.message);
                holder.general_message.setVisibility(View.VISIBLE);
            } else {
                holder.general_message.setVisibility(View.GONE);
            }
            holder.general_message.setTextColor(mActivity.getResources().getColor(
                    item.bEnabled ? R.color.yellow : R.color.gray));
        }
        // Null for Title, Seekbar and TitleSmall rows, which fetch no subtitle view.
        if (holder.general_subtitle != null) {
            if ((item.subTitle != null) && !item.subTitle.isEmpty()) {
                holder.general_subtitle.setText(item.subTitle);
                holder.general_subtitle.setVisibility(View.VISIBLE);
            } else {
                holder.general_subtitle.setVisibility(View.GONE);
            }
        }
        return vi;
    }

    /**
     * Empties the shared list itself, so the caller's list is emptied too, then redraws the list.
     */
    public void clear() {
        this.mGeneralItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the end without checking for duplicates; a repeated item shows as another row
     * with the same id.
     */
    public void addAll(ArrayList<GeneralItem> list) {
        this.mGeneralItems.addAll(list);
        notifyDataSetChanged();
    }
}
