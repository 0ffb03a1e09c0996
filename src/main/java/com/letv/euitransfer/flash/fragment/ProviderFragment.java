/*
 * Shows a fixed list of six system data categories for selection: WLAN, blacklist, clock, notes,
 * calendar and browser. It offers the same select-all menu behaviour as the media list. The
 * entries are built synchronously in onCreateView from string and drawable resources, with no
 * loader, so refresh has nothing to do. Tapping a row toggles it in the adapter and invalidates
 * the menu, so the toggle's title follows the adapter's select-all state.
 */
package com.letv.euitransfer.flash.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.flash.adapter.ProviderAdapter;
import com.letv.euitransfer.flash.model.ProviderObj;
import com.letv.euitransfer.flash.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ProviderFragment extends BaseFragment {
	private Context mContext;
	private ListView myListView;
	private ProviderAdapter myAdapter;
	
   public ProviderFragment() {
	
   }
   
   @Override
  public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Needs the activity's action bar at onCreate time to set the back indicator and title.
		initTitleBar();
  }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext=inflater.getContext();
		View view=inflater.inflate(R.layout.fragment_provider, container, false);
	    myListView=(ListView) view.findViewById(R.id.fragment_listview);
	    myListView.setDividerHeight(0);
	    myListView.setDivider(null);
			myAdapter=new ProviderAdapter(mContext);
			myListView.setAdapter(myAdapter);
			// The list is filled before the menu is rebuilt, so onCreateOptionsMenu sees a
			// non-empty adapter and shows the select item.
			myAdapter.swapResult(getMyProviderList());
			getMyActivity().invalidateOptionsMenu();
			myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View itemView,
						int position, long itemId) {
					ProviderAdapter mAdapter=(ProviderAdapter) parent.getAdapter();
					// Selection is toggled on the adapter's own item for that position, then the
					// menu is refreshed to update the toggle title.
					mAdapter.toggleSelection(itemView, mAdapter.getItem(position));
					getMyActivity().invalidateOptionsMenu();
				}
			});
		return view;
	}
	
	private List<ProviderObj> getMyProviderList(){
		List<ProviderObj> myList=new ArrayList<ProviderObj>();
		// Each entry holds a category constant, a label, null for the third field and an icon; the
		// list order here is the display order.
		myList.add(new ProviderObj(Constants.WIFI_ID,getString(R.string.wlan_name), null,R.drawable.icon_wlan));
		myList.add(new ProviderObj(Constants.BLACKLIST_ID,getString(R.string.blacklist_name), null,R.drawable.icon_blacklist));
		myList.add(new ProviderObj(Constants.CLOCK_ID,getString(R.string.clock_name), null,R.drawable.icon_clock));
		myList.add(new ProviderObj(Constants.NOTE_ID,getString(R.string.note_name), null,R.drawable.icon_note));
		myList.add(new ProviderObj(Constants.CALENDAR_ID,getString(R.string.calender_name), null,R.drawable.icon_calendar));
		myList.add(new ProviderObj(Constants.BROSER_ID,getString(R.string.browser_name), null,R.drawable.icon_browser));
		return myList;
	}
	
	
	@Override
	public int getTitleResourceId() {
	    return R.string.provider_label;
	}
	
	//针对系统可以模拟BACK事件的处理
	@Override
	public void OnBackPressed() {
		// Back closes the hosting activity.
		getMyActivity().finish();
	}

	@Override
	public void initTitleBar() {
		ActionBar mBar=getMyActivity().getActionBar();
		mBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		mBar.setTitle(getTitleResourceId());
		mBar.setHomeAsUpIndicator(R.drawable.ic_back_icon);		
	}
	@Override
	public void refresh() {
	//无操作
	}
	@Override
	public void smoothScrollToPosition() {
		
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The select item is offered only when the adapter has rows; item 0 of select_menu is
		// treated as the toggle.
		if(myAdapter!=null&&myAdapter.getCount()>0){
			inflater.inflate(R.menu.select_menu, menu);
			changeMenuTitle(menu.getItem(0));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	   private boolean isSelectAll(){
		   if(myAdapter==null){
			   return false;
		   }
		   return myAdapter.isSelectAll();
	   }
	
	 //全选功能
	   private void selectAllOrNo(boolean allSelected){
		  // Receives the current state and passes its inverse, so a fully selected list is cleared
		  // and any other state selects all rows.
		  if(myAdapter!=null){
			  myAdapter.doSelectDeselectAllVisibleItems(!allSelected);
		  }
	   }
	   
	   private void changeMenuTitle(MenuItem item){
		   // Shows "select none" once every row is selected, and "select all" otherwise.
		   if(isSelectAll())
				item.setTitle(R.string.select_no);
			else
				item.setTitle(R.string.select_all);
	   }
	   
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()) {
		case R.id.category_check_menu: {
			// Flips the selection, then retitles the same menu item to match the new state.
			selectAllOrNo(isSelectAll());
			changeMenuTitle(item);
			result = true;
			break;
		}
		default:
			result=super.onOptionsItemSelected(item);
		}
		return result;
	}
}
