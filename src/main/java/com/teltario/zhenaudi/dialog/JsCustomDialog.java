/*
 * Builds the app's alert dialog from values collected by a chained Builder. Each setter only
 * stores its value. create() fills zen_alert_dialog, hides every part left unset, wires both
 * buttons to call their listener and then dismiss, and, when items were given, sets up the
 * ListView. That setup covers the choice mode, an adapter whose rows come from getItemView, the
 * initial checks, and a click handler that behaves differently for plain, single-choice and
 * multi-choice lists. The item setters all end in setItems(items, listener), so the last one
 * called decides the items and the item listener. The choice mode, icons, bitmaps and messages
 * stored by earlier calls stay.
 */
package com.teltario.zhenaudi.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.component.ZenDialog;

/**
 * The app's alert dialog (layout zen_alert_dialog): title, an upper view, message, a list of
 * plain, single-choice or multi-choice items, a custom view and the negative and positive
 * buttons. Listeners get this dialog and the same "which" values as with AlertDialog.
 */
public class JsCustomDialog extends ZenDialog {
    /**
     * Assigned in create before the items check, so it refers to the list even when that list is
     * hidden.
     */
    private ListView mListView;

    /**
     * Dialogs are made only through Builder.create.
     */
    private JsCustomDialog(Context context) {
        super(context);
    }

    /**
     * The item list; its checked item positions are the user's choice.
     */
    public ListView getListView() {
        return mListView;
    }

    public static class Builder {
        private Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        private DialogInterface.OnClickListener mItemListener;
        private DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener;
        private String[] mItems;
        private String[] mItemMessages;
        private Bitmap[] mItemBitmaps;
        private int[] mItemIcons;
        private boolean[] mCheckedItems;
        /**
         * Compared with each item index in create; -1, or any value outside the item range, checks
         * no item.
         */
        private int mCheckedItem = -1;
        /**
         * The mode decides both the row layout and what a click does: NONE dismisses, SINGLE stays
         * open, MULTIPLE updates mCheckedItems.
         */
        private int mChoiceMode = ListView.CHOICE_MODE_NONE;
        private View mView;
        /**
         * Left, top, right and bottom padding for the custom container; null keeps the layout's
         * own padding.
         */
        private int[] mViewSpacing;
        private View mUpperView;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        /**
         * The button closes the dialog after the listener, which may be null, got BUTTON_POSITIVE.
         */
        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setView(View view, int spacingLeft, int spacingTop, int spacingRight, int spacingBottom) {
            // Only this overload stores spacing; a later setView(view) keeps the spacing stored
            // earlier.
            mViewSpacing = new int[] { spacingLeft, spacingTop, spacingRight, spacingBottom };
            return setView(view);
        }

        /**
         * A view shown above the message and the items.
         */
        public Builder setUpperView(View view) {
            mUpperView = view;
            return this;
        }

        /**
         * Without a choice mode set, a click on an item tells the listener its index and closes
         * the dialog.
         */
        public Builder setItems(String[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            // Overwrites any earlier item listener; setMultiChoiceItems passes null here, so
            // multi-choice clicks reach only mMultiChoiceListener.
            mItemListener = listener;
            return this;
        }

        /**
         * As setItems(items, listener), each item with the drawable of the same index. A choice
         * mode set before stays.
         */
        public Builder setItems(String[] items, int[] iconIds, DialogInterface.OnClickListener listener) {
            mItemIcons = iconIds;
            return setItems(items, listener);
        }

        /**
         * A click checks the item and tells the listener, which may be null; the dialog stays.
         * checkedItem -1 checks none.
         */
        public Builder setSingleChoiceItems(String[] items, int checkedItem, DialogInterface.OnClickListener listener) {
            mChoiceMode = ListView.CHOICE_MODE_SINGLE;
            mCheckedItem = checkedItem;
            return setItems(items, listener);
        }

        public Builder setSingleChoiceItems(String[] items, Bitmap[] bitmaps, int checkedItem, DialogInterface.OnClickListener listener) {
            // For a row whose bitmap is non-null, getItemView shows the bitmap in place of any
            // icon resource.
            mItemBitmaps = bitmaps;
            return setSingleChoiceItems(items, checkedItem, listener);
        }

        /**
         * As setSingleChoiceItems, each item with a second line of text and a bitmap.
         */
        public Builder setSingleChoiceItemsMsg(String[] items, String[] messages, Bitmap[] bitmaps, int checkedItem, DialogInterface.OnClickListener listener) {
            mItemMessages = messages;
            return setSingleChoiceItems(items, bitmaps, checkedItem, listener);
        }

        /**
         * A click flips the item, writes it into checkedItems and tells the listener.
         */
        public Builder setMultiChoiceItems(String[] items, boolean[] checkedItems, DialogInterface.OnMultiChoiceClickListener listener) {
            mChoiceMode = ListView.CHOICE_MODE_MULTIPLE;
            // Held by reference and written on each click, so the caller's array ends up holding
            // the final choice; positions past its end are neither checked at start nor written.
            mCheckedItems = checkedItems;
            mMultiChoiceListener = listener;
            return setItems(items, null);
        }

        public JsCustomDialog create() {
            final JsCustomDialog dialog = new JsCustomDialog(mContext);
            dialog.setLayout(R.layout.zen_alert_dialog);

            // A null title hides the whole topPanel, and a null message hides the whole
            // scrollView, not just the text views.
            showText((TextView) dialog.findViewById(R.id.txt_title), mTitle, dialog.findViewById(R.id.topPanel));
            showText((TextView) dialog.findViewById(R.id.message), mMessage, dialog.findViewById(R.id.scrollView));
            showView((ViewGroup) dialog.findViewById(R.id.upperCustom), mUpperView);
            ViewGroup custom = (ViewGroup) dialog.findViewById(R.id.custom);
            showView(custom, mView);
            // Padding is applied only when the five-argument setView was used.
            if (mViewSpacing != null) {
                custom.setPadding(mViewSpacing[0], mViewSpacing[1], mViewSpacing[2], mViewSpacing[3]);
            }
            showButton(dialog, (Button) dialog.findViewById(R.id.btn_ok), mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            showButton(dialog, (Button) dialog.findViewById(R.id.btn_cancel), mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            // showButton already hides each button whose text is null; the panel itself goes only
            // when both are null.
            if (mPositiveText == null && mNegativeText == null) {
                dialog.findViewById(R.id.buttonPanel).setVisibility(View.GONE);
            }

            final ListView list = (ListView) dialog.findViewById(R.id.select_dialog_listview);
            dialog.mListView = list;
            if (mItems == null) {
                list.setVisibility(View.GONE);
                return dialog;
            }
            // The mode is set before setItemChecked runs below; in CHOICE_MODE_NONE, ListView
            // ignores setItemChecked, so plain lists start with nothing checked.
            list.setChoiceMode(mChoiceMode);
            // Resource 0 is never inflated because getView is overridden; the adapter supplies the
            // item count from mItems.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, 0, mItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return getItemView(position, convertView, parent, list);
                }
            };
            list.setAdapter(adapter);
            for (int i = 0; i < mItems.length; i++) {
                // An item is checked when it matches mCheckedItem or its flag in mCheckedItems is
                // true. Example: 3 items with mCheckedItem 2 and no array gives false, false,
                // true.
                list.setItemChecked(i, (i == mCheckedItem) || (mCheckedItems != null && i < mCheckedItems.length && mCheckedItems[i]));
            }
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The list has already changed the checked state; the rows redraw it.
                    adapter.notifyDataSetChanged();
                    // By this point the list has flipped the item; its new value goes into the
                    // caller's array and to the listener, and the dialog stays open.
                    if (mChoiceMode == ListView.CHOICE_MODE_MULTIPLE) {
                        boolean checked = list.isItemChecked(position);
                        if (mCheckedItems != null && position < mCheckedItems.length) {
                            mCheckedItems[position] = checked;
                        }
                        if (mMultiChoiceListener != null) {
                            mMultiChoiceListener.onClick(dialog, position, checked);
                        }
                        return;
                    }
                    if (mItemListener != null) {
                        mItemListener.onClick(dialog, position);
                    }
                    // Single-choice lists also give the listener the clicked index but stay open;
                    // only plain lists close here.
                    if (mChoiceMode == ListView.CHOICE_MODE_NONE) {
                        dialog.dismiss();
                    }
                }
            });
            return dialog;
        }

        public JsCustomDialog show() {
            JsCustomDialog dialog = create();
            dialog.show();
            return dialog;
        }

        /**
         * Plain items use triple_list_item, choice items row_zen_dialog_radio with a radio button
         * (single) or a check box (multiple).
         */
        private View getItemView(int position, View row, ViewGroup parent, ListView list) {
            // Every row of one adapter uses the same mode, so a recycled row always has the layout
            // this method expects.
            boolean choice = (mChoiceMode != ListView.CHOICE_MODE_NONE);
            if (row == null) {
                row = LayoutInflater.from(mContext).inflate(choice ? R.layout.row_zen_dialog_radio : R.layout.triple_list_item, parent, false);
            }
            ((TextView) row.findViewById(R.id.text)).setText(mItems[position]);
            // Rows without a matching message get a null text, which showText turns into a hidden
            // text2.
            String message = (mItemMessages != null && position < mItemMessages.length) ? mItemMessages[position] : null;
            showText((TextView) row.findViewById(R.id.text2), message, null);

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            // Reset to visible first because a recycled row may have been hidden by an earlier
            // item.
            icon.setVisibility(View.VISIBLE);
            // The icon source is chosen per row: a non-null bitmap first, then an icon resource,
            // else no icon. Example: bitmaps {b0, null} and icons {r0, r1} show b0 on row 0 and r1
            // on row 1.
            if (mItemBitmaps != null && position < mItemBitmaps.length && mItemBitmaps[position] != null) {
                icon.setImageBitmap(mItemBitmaps[position]);
            } else if (mItemIcons != null && position < mItemIcons.length) {
                icon.setImageResource(mItemIcons[position]);
            } else {
                icon.setVisibility(View.GONE);
            }

            if (choice) {
                boolean single = (mChoiceMode == ListView.CHOICE_MODE_SINGLE);
                CompoundButton mark = (CompoundButton) row.findViewById(single ? R.id.radio : R.id.chk);
                // Both marks live in the row layout; the unused one is hidden and the used one
                // shown again, since the row may be recycled.
                row.findViewById(single ? R.id.chk : R.id.radio).setVisibility(View.GONE);
                mark.setVisibility(View.VISIBLE);
                // The mark mirrors the list's checked state, which is why the click handler calls
                // notifyDataSetChanged.
                mark.setChecked(list.isItemChecked(position));
            }
            return row;
        }

        private static void showText(TextView view, CharSequence text, View panel) {
            view.setText(text);
            (panel != null ? panel : view).setVisibility(text != null ? View.VISIBLE : View.GONE);
        }

        private static void showView(ViewGroup container, View view) {
            if (view != null) {
                // The view is added to the container; a null view hides the container instead.
                container.addView(view);
            } else {
                container.setVisibility(View.GONE);
            }
        }

        private static void showButton(final JsCustomDialog dialog, Button button, CharSequence text,
                final DialogInterface.OnClickListener listener, final int which) {
            showText(button, text, null);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                    // Every button closes the dialog after its listener, including a button whose
                    // listener is null.
                    dialog.dismiss();
                }
            });
        }
    }
}
