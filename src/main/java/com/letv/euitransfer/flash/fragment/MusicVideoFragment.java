/*
 * Shows a selectable list of media-store files for one category, chosen by the "id" fragment
 * argument. onCreateView builds the adapter and the loader callbacks, and onStart calls refresh.
 * refresh restarts a background CursorLoader, which queries the URI and selection that FilesHelper
 * derives from the id and turns each row into a FileItem. Finished results are swapped into the
 * adapter and the options menu is rebuilt, so the select-all item appears only when the list has
 * rows. That item's title follows the adapter's selection state, and the same id also picks the
 * action bar title.
 */
package com.letv.euitransfer.flash.fragment;

import android.app.ActionBar;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.letv.euitransfer.R;
import com.letv.euitransfer.flash.adapter.CursorAdapter;
import com.letv.euitransfer.flash.model.FileItem;
import com.letv.euitransfer.flash.utils.Constants;
import com.letv.euitransfer.flash.utils.FilesHelper;
import com.letv.euitransfer.receive.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicVideoFragment extends BaseFragment {
	public static String TAG="musicVideo";
	/**
	 * Loader id passed to restartLoader; restarting under the same id replaces any earlier load
	 * this fragment started.
	 */
	private final int LOADER_CREATE=3;
	private ListView myListView;//进行本地的文件的获取
	private CursorAdapter mCursorAdapter;
	private LoaderManager.LoaderCallbacks<List<FileItem>> mCallbacks;
   private Context mContext;
   @Override
   public void onCreate(Bundle savedInstanceState) {
  	 super.onCreate(savedInstanceState);
  	 // Without this, onCreateOptionsMenu is never called and the select-all item never shows.
  	 setHasOptionsMenu(true);
		// initTitleBar reads getArguments and the activity's action bar, so arguments must already
		// be set when onCreate runs.
		initTitleBar();
   }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContext=inflater.getContext();
		View view=inflater.inflate(R.layout.fragment_listview, container, false);
		myListView=(ListView) view.findViewById(R.id.fragment_listview);
		myListView.setDividerHeight(0);
		myListView.setDivider(null);
		// The same "id" key is read again by the loader and by getTitleResourceId, so adapter,
		// query and title all describe one category.
		final int my_id=getArguments().getInt("id", 0);
		mCursorAdapter=new CursorAdapter(mContext);
		mCursorAdapter.setID(my_id);
		myListView.setAdapter(mCursorAdapter);
		mCallbacks=new LoaderManager.LoaderCallbacks<List<FileItem>>() {

			@Override
			public Loader<List<FileItem>> onCreateLoader(int loaderId,
					Bundle args) {
				// AsyncTaskLoader does not start work on its own here, so forceLoad is what
				// actually launches loadInBackground.
				CursorLoader loader=new CursorLoader(mContext, getArguments().getInt("id", 0));
				loader.forceLoad();
				return loader;
			}

			@Override
			public void onLoadFinished(Loader<List<FileItem>> loader,
					List<FileItem> data) {
				// Results that arrive after the fragment is detached are dropped, so the adapter
				// and activity are touched only while attached.
				if(isAdded()){
				mCursorAdapter.swapResult(data);
				// Rebuilding the menu lets onCreateOptionsMenu add or drop the select item
				// according to the new row count.
				getMyActivity().invalidateOptionsMenu();
				}
			}

			@Override
			public void onLoaderReset(Loader<List<FileItem>> loader) {
				
			}
		};
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long itemId) {
				CursorAdapter mAdapter=(CursorAdapter) parent.getAdapter();
				mAdapter.notifyDataSetChanged();
				FileItem obj=mAdapter.getFileItemObject(position);
			   // After the row's selection flips, the menu is invalidated so the select-all title
			   // matches the new state.
			   mAdapter.toggleSelection(itemView, obj);
			   getMyActivity().invalidateOptionsMenu();
			}
		});
		
		myListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView,
					int position, long itemId) {
				// Returning false leaves the long press unconsumed, so long presses trigger
				// nothing of their own.
				return false;
			}
		});
		
		return view;
	}
	
  @Override
  public void onStart() {
  	super.onStart();
  	// Reloads every time the fragment starts, so files added while it was hidden appear.
  	refresh();
  }
	
	@Override
	public int getTitleResourceId() {
		// Maps the category id to its title string; an id matching none of the five constants
		// yields 0.
		int my_id=getArguments().getInt("id", 0);
		int id=0;
		if(my_id==Constants.MY_AUDIO_ID){
			id=R.string.audio_label;
		}else if(my_id==Constants.MY_VIDEO_ID){
			id=R.string.video_label;
		}else if(my_id==Constants.MY_DOCUMENT_ID){
			id=R.string.le_document_label;
		}else if(my_id==Constants.MY_APK_ID){
			id=R.string.le_apk_label;
		}else if(my_id==Constants.MY_ZIP_ID){
			id=R.string.le_zip_label;
		}
		return id;
	}
	
	//针对系统可以模拟BACK事件的处理
	@Override
	public void OnBackPressed() {
		// Back closes the whole hosting activity rather than returning to an earlier fragment.
		getMyActivity().finish();
	}
	@Override
	public void initTitleBar() {
		ActionBar mBar=getMyActivity().getActionBar();
		mBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		mBar.setTitle(getTitleResourceId());
		mBar.setHomeAsUpIndicator(R.drawable.ic_back_icon);
	}
	
	/**
	 * Static, so it holds no reference to the fragment; the category id is fixed when the loader
	 * is created.
	 */
	public static class CursorLoader extends AsyncTaskLoader<List<FileItem>> {
		private int id;
		public CursorLoader(Context context,int id) {
			super(context);
			this.id=id;
		}

		@Override
		public List<FileItem> loadInBackground() {
			List<FileItem> myLists=new ArrayList<FileItem>();
	  	  Cursor cur=null;
	  	  try{
	  	  ContentResolver contentResolver=getContext().getContentResolver();
	  	  // A null URI skips the query, and the method returns an empty list.
	  	  Uri mUri=FilesHelper.getContentUriByID(id);
	  	  // Projection of row id, file path, modification time and size, the columns
	  	  // createFileItem reads from each row.
	  	  String[] selects=new String[]{MediaStore.Files.FileColumns._ID,MediaStore.Files.FileColumns.DATA,MediaStore.Files.FileColumns.DATE_MODIFIED,MediaStore.Files.FileColumns.SIZE};
	  	  if(mUri!=null){
	  		  cur=contentResolver.query(mUri, selects, FilesHelper.buildSelectionByID(id), null, null);
	  	  }
	  	  if(cur!=null){
	  	  LogUtils.e(TAG, "cursor:"+cur.getCount());
	  	  while(cur.moveToNext()){
 		   FileItem obj=FilesHelper.createFileItem(cur);
 		   // Rows that createFileItem cannot turn into an item are skipped rather than added as
 		   // null.
 		   if(obj!=null){
	  			myLists.add(obj);
	  		   }
	  		  }
	  	  }
	  	  }catch(Exception e){
	  		  // Any failure is logged, and the rows read before it are still returned.
	  		  LogUtils.i(TAG, e.getMessage());
	  	  }finally{
	  		  // The cursor is closed on both the success and the exception path.
	  		  if(cur!=null){
	  			  cur.close();
	  		  }
	  	  }
			return myLists;
		}
	}

	@Override
	public void refresh() {//重新更新ListView的状态
		// Before the fragment is attached there is no usable LoaderManager, so the call is
		// skipped.
		if(isAdded()){
		getLoaderManager().restartLoader(LOADER_CREATE, getArguments(), mCallbacks);
		}
	}

	@Override
	public void smoothScrollToPosition() {
		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	   //加载Menu菜单的实例
		if(mCursorAdapter!=null&&mCursorAdapter.getCount()>0){
		inflater.inflate(R.menu.select_menu, menu);
		changeMenuTitle(menu.getItem(0));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch(item.getItemId()) {
		case R.id.category_check_menu: {
			// Passes the current state, which selectAllOrNo inverts: if everything is selected,
			// all visible rows are deselected, otherwise all are selected.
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
	   
	/**
	 * The title names the action the next tap performs, "select none" when everything is already
	 * selected.
	 */
	private void changeMenuTitle(MenuItem item){
		   if(isSelectAll())
				item.setTitle(R.string.select_no);
			else
				item.setTitle(R.string.select_all);
	   }
	  
	   private boolean isSelectAll(){
		   if(mCursorAdapter==null){
			   return false;
		   }
		   return mCursorAdapter.isSelectAll();
	   }
	   
	   private void selectAllOrNo(boolean allSelected){
		  if(mCursorAdapter!=null){
			  mCursorAdapter.doSelectDeselectAllVisibleItems(!allSelected);
		  }
	   }
	   
}
