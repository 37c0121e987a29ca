/*
 * Lists SmartHomeMember entries with their icon and account id; the name is filled in but hidden.
 * getCount, getItem and getView all read the list passed to the constructor, and item ids are
 * plain positions. A delete-style menu icon is shown only after a root key is set, and only on
 * members other than the current account. That icon's view id is set to the row position.
 * onMenuClick turns the id back into a member by indexing the list and reports it with the remove
 * menu id.
 */
package com.teltario.zhenaudi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.teltario.zhenaudi.R;
import com.teltario.zhenaudi.account.AccountManager;
import com.teltario.zhenaudi.datastore.SmartHomeMember;

import java.util.ArrayList;
import java.util.Locale;

public class ListMemberAdapter extends ArrayAdapter<SmartHomeMember>
{
	// =============================================
	// Private Variables
	// =============================================
	
	private Activity mActivity = null;
	private ArrayList<SmartHomeMember> mMemberList = null;
	private int mLayoutResourceId;
	private LayoutInflater vi;
	/**
	 * Null until SetRootKey is called; while it is null, no row shows the menu icon.
	 */
	private String mRootKey = null;

	// =============================================
	// Constructor
	// =============================================
	
	public ListMemberAdapter(Activity activity, int layoutResourceId, ArrayList<SmartHomeMember> memberList)
	{
		super(activity, layoutResourceId, memberList);
		
		this.mActivity = activity;
		this.mMemberList = memberList;
		this.mLayoutResourceId = layoutResourceId;
		vi = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	// =============================================
	// Method
	// =============================================
	
	public void SetRootKey(String key) {
		// Takes effect for rows bound after this call, since the menu is configured at
		// bind time.
		mRootKey = key;
	}
	
	// =============================================
	// Functions
	// =============================================
	
	@Override
	public SmartHomeMember getItem(int position) {
        return mMemberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when members are added or removed.
        return position;
    }

    @Override
    public int getCount() {
        return mMemberList.size();
    }
	
	@SuppressLint("InflateParams") 
	@Override
	public View getView(final int position, View row, ViewGroup parent)
	{
		ViewHolder holder = null;
		
		// The member is fetched before the view is prepared, so the position must be in range of
		// the list.
		final SmartHomeMember member = mMemberList.get(position);
		
		if (row == null)
		{
			holder = new ViewHolder();	
			row = LayoutInflater.from(mActivity).inflate(mLayoutResourceId, null);
			holder.imvMemberIcon = (ImageView) row.findViewById(R.id.imv_member_icon);
			holder.txtMemberName = (TextView) row.findViewById(R.id.txt_member_name);
			holder.txtMemberId = (TextView) row.findViewById(R.id.txt_member_id);
			holder.menu = (ImageView) row.findViewById(R.id.image_menu);
			row.setTag(holder);	
		}
		else
		{
			holder = (ViewHolder)row.getTag();
		}
		
		// Layouts without an image_menu view skip menu handling altogether.
		if (holder.menu != null) {
			// Menu visibility is decided each time a row is bound. With no root key there
			// is no menu. The own account is also hidden, matched by comparing the lowercased
			// (Locale.US) current id with the member's account id.
			if(mRootKey == null) {
				// Hide the menu when no root key is set
				holder.menu.setVisibility(View.GONE);
			} else if(AccountManager.getInstance().getId().toLowerCase(Locale.US).equals(member.getAccountId())) {
				// Do not display for myself
				holder.menu.setVisibility(View.GONE);
				holder.menu.setId(position);
			} else {
				holder.menu.setVisibility(View.VISIBLE);
				holder.menu.setImageResource(R.drawable.delete_member);
				// onMenuClick uses the position stored as the view id to find the member, so the
				// id is valid only while the list order matches this binding.
				holder.menu.setId(position);
			}
		}
		
		Bitmap memberNormalIcon = member.getNormalIcon(mActivity);
		holder.imvMemberIcon.setImageBitmap(memberNormalIcon);
		holder.txtMemberName.setText(member.getName());
		holder.txtMemberName.setVisibility(View.GONE);// Name is not shown
		// The account id line is optional in the layout, unlike the icon and name views, which are
		// used without a null check.
		if (holder.txtMemberId != null) {
			holder.txtMemberId.setText(member.getAccountId());
		}
		return row;
	}
	
	// =============================================
	// Listener
	// =============================================
	
	private OnMemberMenuItemListener mOnMenuItemListener;
	public abstract static class OnMemberMenuItemListener {
	    /**
	     * Receives the member and the menu item id chosen for it.
	     */
	    public abstract void onMenuItemClick(SmartHomeMember member, int itemId);
	}
	public void setOnMenuItemListener(OnMemberMenuItemListener listener) {
		mOnMenuItemListener = listener;
	}
	protected void onMenuClick(View v) {
		int itemId = v.getId();	
		if(mOnMenuItemListener != null) {
			// Always reports the remove menu id, whatever view was clicked; nothing happens
			// without a listener.
			mOnMenuItemListener.onMenuItemClick(mMemberList.get(itemId), R.id.memberMenu_remove);
		}
	}
	
	private PopupMenu mPopMenu;
	
	// =============================================
	// Models
	// =============================================
	
	static class ViewHolder 
	{	
		public ImageView imvMemberIcon;
		public TextView txtMemberName;
		public TextView txtMemberId;	
		public ImageView menu;
	}
}
