/*
 * Shows the address book entries of the selected tag in a grid and lets the user pick them as
 * destinations, kept in a shared UserDataHolder that caps the destination count at getMaxSize.
 * onStart runs GetPriorUsersTask, which on success starts GetTagListTask; that task fills mTagMap
 * and calls changeTagId, which resets paging and starts GetEntryListTask. Each entry fetch stores
 * its results as EntryBlockData blocks of up to REQUEST_LIST_NUM entries, and actUpdateEntries
 * rebuilds the adapter from all blocks. When a tag holds more than DISPLAY_ENTRY_NUM entries,
 * ListOnScrollListener calls updateNextEntry or updatePrevEntry so that blocks are fetched and
 * emptied as the user scrolls. The offset and block fields are written both by background tasks
 * and on the UI thread. The select-all and release-all buttons act on the loaded rows, and
 * AddPriorEntryListTask and RemovePriorEntryListTask extend that to entries of the tag that are
 * not loaded.
 */
package jp.co.velralio.advop.simpleauth.addressbook.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.addressbook.ui.PriorLoginUserSetting.PriorLoginUserAccessException;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry.EntryKind;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.EntryArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetTagListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetTagResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.TagArray;

/**
 * The host activity must be both an AddressOperationManagerInterface and an AddressActivity;
 * onAttach casts it to each and rethrows a ClassCastException otherwise.
 */
public class AddressFromAddressFragment extends Fragment {

	/**
	 * Values of mAddBlockData. With PREV_BLOCK, setBlockData puts a fetched list into the block
	 * just before the top block; with NEXT_BLOCK it fills the first empty block from the top block
	 * onward.
	 */
	private static final int PREV_BLOCK = 0;
	private static final int NEXT_BLOCK = 1;

	/**
	 * Fragment tag of a caption fragment that onDestroy removes when the activity is not
	 * finishing.
	 */
	private static final String TAG_CAPTION = "TAG_CAPTION";

	/**
	 * Target size of one entry block. GetEntryListTask stops once it has gathered this many
	 * entries, setBlockData splits a first load into chunks of this size, and actUpdateEntries
	 * keeps fetching while the total exceeds block count times this value.
	 */
	private static final int REQUEST_LIST_NUM = 2000;

	/**
	 * Equals DISPLAY_BLOCK_NUM times REQUEST_LIST_NUM. A tag whose reported total is above it sets
	 * mIsNeedUpdate, which turns on scroll-driven paging.
	 */
	private static final int DISPLAY_ENTRY_NUM = 6000;

	/**
	 * Number of blocks the initial fill loop in actUpdateEntries stops at. The scroll listener
	 * only pages once at least this many blocks exist.
	 */
	private static final int DISPLAY_BLOCK_NUM = 3;

	/**
	 * Single client shared by every task here; all of its requests run inside
	 * AsyncTask.doInBackground.
	 */
	private Addressbook mAddressbook = new Addressbook(new BasicRestContext("https"));

	private UserDataHolder              mDestSettingHolder;
	/**
	 * Tag id to Tag, empty until GetTagListTask succeeds. Its insertion order is the server's
	 * order, and that order decides which caption slot each tag gets.
	 */
	private Map<Integer, Tag>			mTagMap = Collections.emptyMap();
	/**
	 * Starts at -1, so the first changeTagId call with any other id always starts a fetch.
	 */
	private int							mSelectedTagId = -1;

	private View 				mRoot;
	private AddressOperationManagerInterface mOpeManager = null;
	private TagAreaManager		mCaptionAreaManager;
	/**
	 * Backing list handed to the adapter. ArrayAdapter adds to and clears this same list, so loops
	 * over mUiDataList see the rows the grid shows.
	 */
	private final List<UiData>	mUiDataList = new ArrayList<UiData>();
	private AddressMailAddressAdapter	mAdapter;
	private GetPriorUsersTask	mGetPriorUserTask;
	private AddPriorEntryListTask mAddPriorEntryListTask;
	private RemovePriorEntryListTask mRemovePriorEntryListTask;
	/**
	 * Entry blocks in scroll order. Blocks outside the current window get their entryList cleared
	 * but stay in the list, so block_num keeps matching the list index. updateNextEntry and
	 * updatePrevEntry lock on this list.
	 */
	private List<EntryBlockData> mEntryBlockDataList = new ArrayList<EntryBlockData>();
	protected Handler handler = new Handler();
	/**
	 * Set on a touch-down in a row while checkDestinationLimit is true. It is cleared by a row
	 * click and by a touch scroll, and while it is set actUpdateEntrySelection does not re-mark
	 * rows.
	 */
	boolean mIsListKeyTouched = false;
	/**
	 * Tag ids below 12 go to the first caption page, ids 12 to 21 to the second, and 22 and above
	 * to the third.
	 */
	private static final int TAG1_END_INDEX = 12;
	private static final int TAG2_END_INDEX = 22;
	/**
	 * Alpha given to the select-all and release-all buttons when setEnabled disables them.
	 */
	private static final float ALPHA = 0.3f;
	/**
	 * Scroll anchor kept from one adapter rebuild until the next onScroll, so that back-to-back
	 * rebuilds restore the same row.
	 */
	private SmoothScrollParam mSmoothScrollParam = new SmoothScrollParam();

	/**
	 * True when the tag's total entry count exceeds DISPLAY_ENTRY_NUM. Only then does the scroll
	 * listener request more blocks.
	 */
	private boolean mIsNeedUpdate = false;
	/**
	 * False for the first fetch after clearSetting, so setBlockData replaces every block. True for
	 * later fetches, which add or refill a single block.
	 */
	private boolean mUpdate = false;
	/**
	 * Index of the block the scroll window is anchored on; 0 until a scroll paging request moves
	 * it.
	 */
	private int mCurrentTopBlockIndex = 0;
	/**
	 * Server offset where the next GetEntryListTask starts. After each completed fetch it is set
	 * to mEndOffset.
	 */
	private int mStartOffset = 0;
	/**
	 * Furthest server offset reached so far. GetEntryListTask raises it while paging and sets it
	 * to mEntryNum when the last response arrives.
	 */
	private int mEndOffset = 0;
	/**
	 * Total entry count reported by the server for the tag; 0 means no response has been read
	 * since clearSetting.
	 */
	private int mEntryNum = 0;
	private int mAddBlockData = NEXT_BLOCK;
	private GridView listView = null;
	/**
	 * Non-null while an entry fetch is pending. updateNextEntry and updatePrevEntry do nothing
	 * then, and actUpdateEntries clears it when filling stops.
	 */
	private GetEntryListTask mGetEntryListTask;
	/**
	 * Current alert dialog, or null. Every show method closes the previous one first.
	 */
	private CustomDialog alartDialog = null;
	/**
	 * Processing dialog, or null when none is shown; at most one is open at a time.
	 */
	private CustomDialog processingDialog = null;
	private volatile boolean mIsUpdateEntryAvailable = true;
	/**
	 * Destinations gathered by AddPriorEntryListTask and not yet stored. They are applied in its
	 * onPostExecute or by RegisterTempBtnListener after confirmation.
	 */
	private List<UserSettingItem> tempItems = new ArrayList<UserSettingItem>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both casts must succeed: the first gives the callback interface, the second gives access
		// to the shared destination holder.
		try {
			this.mOpeManager = (AddressOperationManagerInterface) activity;
			final AddressActivity addressActivity = (AddressActivity)activity;
			this.mDestSettingHolder = addressActivity.getDestinationSettingDataHolder();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement AddressTypeFrgClient");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// mRoot must be set before TagAreaManager is built below, because its constructor looks up
		// views under mRoot.
		mRoot = inflater.inflate(R.layout.frg_address_from_address, container,
				false);
		ProgressBar pBar = (ProgressBar) mRoot.findViewById(android.R.id.progress);
		// fixed ids for the progress and list containers
		((LinearLayout)pBar.getParent()).setId(16711682);
		listView = (GridView) mRoot.findViewById(R.id.list);
		listView.setVerticalFadingEdgeEnabled(true);
		((ViewGroup)listView.getParent()).setId(16711683);
		// The constructor reads mDestSettingHolder.getTagid(), so it depends on onAttach having
		// already run.
		mCaptionAreaManager = new TagAreaManager();
		Button btn_select = (Button) mRoot.findViewById(R.id.btn_select_all);
		btn_select.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				int tagId = mDestSettingHolder.getTagid();
				Tag currentTag = mTagMap.get(tagId);
				// mTagMap.get returns null if the tags are not loaded yet or the id is unknown. The
				// total of the tag's entry list stands in then.
				int maxNum  = currentTag != null ? currentTag.getEntryNum() : mEntryNum;
				Log.d("SCA", "tagId:" + tagId + " maxNum:" + maxNum);
				// Three outcomes. If the holder is already at its maximum and the loaded rows
				// would add users, a limit dialog shows. If the users added would pass the
				// maximum, a confirmation dialog shows. Otherwise rows are selected. Example: max
				// 100, 95 selected, 10 unregistered users in the loaded rows gives 105 > 100, so
				// the confirmation dialog shows.
				if (getUserCountWithoutRegistration() != 0
						&& mDestSettingHolder.getCountWithoutGroupEntryId() >= mDestSettingHolder.getMaxSize()) {
					Log.i("SCA", "Registration limit over.");
					Buzzer.getInstance().play(1);
					showLimitAlartDialog();
				} else if (getUserCountWithoutRegistration() + mDestSettingHolder.getCountWithoutGroupEntryId() > mDestSettingHolder.getMaxSize()) {
					Log.i("SCA", "Registration near limit.");
					Buzzer.getInstance().play(1);
					showRegistConfDialog(new RegisterBtnListener());
				} else {
					Buzzer.getInstance().play(0);
					// At top block 0 the loaded rows are selected directly. If the tag holds more
					// entries than the adapter, the rest are fetched from offset getCount(). When
					// the window has moved, the whole tag is fetched again from offset 0.
					if(mCurrentTopBlockIndex == 0) {
						if(maxNum <= mAdapter.getCount()) {
							selectViewItems();
						} else {
							selectViewItems();
							mAddPriorEntryListTask = new AddPriorEntryListTask(true);
							mAddPriorEntryListTask.execute(mAdapter.getCount());
						}
					} else {
						mAddPriorEntryListTask = new AddPriorEntryListTask(true);
						mAddPriorEntryListTask.execute(0);
					}
				}
			}
		});
		Button btn_release = (Button) mRoot.findViewById(R.id.btn_release_all);
		btn_release.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Buzzer.getInstance().play(0);
				UserSettingItem item = null;
				// Every selected row whose entry is in the holder is removed and toggled off.
				// notifyDestChange runs once per removal.
				for(int i = 0; i < mAdapter.getCount(); i++) {
					UiData data = mAdapter.getItem(i);
					if(data.isSelected) {
						item = mDestSettingHolder.searchItem(data.entry);
						if (item != null) {
							mDestSettingHolder.deleteDestinationSettingItem(item);
							mOpeManager.notifyDestChange();
							changeSelectedStatus(data, item);
						}
					}
				}

				int selectedCount = mDestSettingHolder.getCountWithoutGroupEntryId();
				setSelectedCount(selectedCount);

				// Only when selections remain and the tag has more entries than are loaded does
				// RemovePriorEntryListTask remove the tag's unloaded members by id.
				if(selectedCount <= 0) {
					Log.d("SCA", "selectedCount <= 0");
				} else if(mEntryNum <= mAdapter.getCount()) {
					Log.d("SCA", "All items have been deleted.");
				} else {
					mRemovePriorEntryListTask = new RemovePriorEntryListTask();
					mRemovePriorEntryListTask.execute(String.valueOf(mDestSettingHolder.getTagid()));
				}
			}
		});

		return mRoot;
	}

	/**
	 * Counts the users that selecting every loaded row would add. For each row not in the holder,
	 * a group counts its non-null member ids that are not in the holder, and any other entry
	 * counts 1. Example: a group with members [a, null, b], where b is already registered, counts
	 * 1.
	 */
	private int getUserCountWithoutRegistration() {
		int userCount = 0;
		for(int i = 0; i < mAdapter.getCount(); i++) {
			UiData data = mAdapter.getItem(i);
			if(mDestSettingHolder.searchItem(data.entry) == null) {
				EntryKind eKind = null;

				List<String> kindList = data.entry.getEntryKind();
				if(kindList != null) {
					// An entry counts as a group if any of its kind strings equals the GROUP
					// value. Otherwise eKind stays null.
					for(String kind : kindList) {
						if(EntryKind.GROUP.getValue().equals(kind)) {
							eKind = EntryKind.GROUP;
							break;
						}
					}
				}
				if(eKind == EntryKind.GROUP) {
					List<String> entryIds = (List<String>)data.entry.getValue("entryList");
					for(String entryId : entryIds) {
						if(entryId != null) {
							if(mDestSettingHolder.searchItem(entryId) == null) {
								userCount++;
							}
						}
					}
				} else {
					userCount++;
				}
			}
		}
		return userCount;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Retain this fragment
		setRetainInstance(true);

		// The adapter is built here, not in onCreateView, because it needs the activity's
		// application context.
		mAdapter = new AddressMailAddressAdapter(getActivity().getApplicationContext(), mUiDataList);

		listView.setOnScrollListener(new ListOnScrollListener());
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// GridView clicks are routed into the ListView-style handler with a null list
				// argument; the handler does not use that argument.
				onListItemClick(null, view, position, id);
			}
		});
	}

	/**
	 * Walks the first min(getMaxSize, getCount) rows and skips selected ones. For each other row
	 * it builds a destination item and counts the users it adds, using group members as in
	 * getUserCountWithoutRegistration. It stops at the first row that would pass the maximum.
	 * Example: max 10, 8 selected, and the next row is a group adding 3, so 11 > 10 and the loop
	 * ends, even if later rows are single entries.
	 */
	private void selectViewItems() {
		int limitCount = mDestSettingHolder.getMaxSize();
		if(limitCount >= mAdapter.getCount()) limitCount = mAdapter.getCount();
		int selectedCount = mDestSettingHolder.getCountWithoutGroupEntryId();

		for(int i = 0; i < limitCount; i++) {
			UiData data = mAdapter.getItem(i);
			if(data.isSelected) {
			} else {
				EntryKind eKind = null;

				List<String> kindList = data.entry.getEntryKind();
				if(kindList != null) {
					for(String kind : kindList) {
						if(EntryKind.GROUP.getValue().equals(kind)) {
							eKind = EntryKind.GROUP;
							break;
						}
					}
				}
				List<String> entryList = (List<String>)data.entry.getValue("entryList");
				UserSettingItem item = mDestSettingHolder.createAddressbookDestinationSetting(
						data.entry.getEntryId(),
						data.entry.getKeyDisplay(),
						eKind,
						entryList,
						data.entry.getRegistrationNumber());

				int addCount = 0;

				if(eKind == EntryKind.GROUP) {
					for(String entryId : entryList) {
						if(entryId != null) {
							if(mDestSettingHolder.searchItem(entryId) == null) {
								addCount++;
							}
						}
					}
				} else {
					addCount++;
				}

				// Rows are added in adapter order, so the break leaves later rows unselected
				// rather than skipping just this one.
				if(selectedCount + addCount > mDestSettingHolder.getMaxSize()) break;

				selectedCount += addCount;
				mDestSettingHolder.addDestinationSettingItem(item);
				changeSelectedStatus(data, item);
			}
		}

		// Notifies once after the loop, then refreshes the count label and the button states.
		mOpeManager.notifyDestChange();
		setSelectedCount(mDestSettingHolder.getCountWithoutGroupEntryId());
	}

	/**
	 * Returns true only when it starts a fetch. It does nothing while a fetch is pending or while
	 * the first visible row lies in block 0 or 1. When the row's block is 2 or more and differs
	 * from the current top, that block becomes the top, and the fetch begins at its end_offset.
	 */
	public boolean updateNextEntry(int displayLowIndex) {
		boolean ret = false;
		synchronized (mEntryBlockDataList) {
			if (mGetEntryListTask != null) {
				return ret;
			}
			int display_block_index = serchBlockIndex(displayLowIndex);
			if(display_block_index >= 2 ) {
				if (mCurrentTopBlockIndex != display_block_index) {
					mCurrentTopBlockIndex = display_block_index;
					mAddBlockData = NEXT_BLOCK;
					mStartOffset = mEntryBlockDataList.get(display_block_index).end_offset;
					// A zero end offset lets GetEntryListTask raise mEndOffset from the new start
					// as it pages.
					mEndOffset = 0;
					ret = true;
					mUpdate = true;
					if (mCurrentTopBlockIndex < 0) {
						mCurrentTopBlockIndex = 0;
					}
					if (mGetEntryListTask != null) {
						mGetEntryListTask.cancel(true);
					}
					Log.d("SCA", "#updateNextEntry()");
					mGetEntryListTask = new GetEntryListTask();
					mGetEntryListTask.execute();
				}
			}
		}
		return ret;
	}

	/**
	 * When the top block is past 1 and the block before the visible one has been emptied, it
	 * fetches that block's server range again. mStartOffset and mEndOffset are set to the block's
	 * stored start_offset and end_offset.
	 */
	public boolean updatePrevEntry(int displayLowIndex) {
		boolean ret = false;
		synchronized (mEntryBlockDataList) {
			if (mGetEntryListTask != null) {
				return ret;
			}
			int display_block_index = serchBlockIndex(displayLowIndex);
			if (mCurrentTopBlockIndex > 1) {
				EntryBlockData blockData = mEntryBlockDataList.get(display_block_index - 1);
				if (blockData.entryList.size() == 0) {
					mCurrentTopBlockIndex = display_block_index;
					mAddBlockData = PREV_BLOCK;
					mStartOffset = blockData.start_offset;
					// With mEndOffset at the block's old end, the fetch stops once it holds
					// REQUEST_LIST_NUM entries and has reached that offset.
					mEndOffset = blockData.end_offset;
					ret = true;
					mUpdate = true;
					if (mCurrentTopBlockIndex < 0) {
						Log.d("SCA", "#updatePrevEntry() go prev.");
						mCurrentTopBlockIndex = 0;
					}
					if (mGetEntryListTask != null) {
						mGetEntryListTask.cancel(true);
					}
					Log.d("SCA", "#updatePrevEntry()");
					mGetEntryListTask = new GetEntryListTask();
					mGetEntryListTask.execute();
				}
			}
		}
		return ret;
	}

	/**
	 * Maps an adapter position to a block number by looking for the row's entry id in every
	 * block's list. It returns 0 when no block holds it, so a row from an emptied block counts as
	 * block 0.
	 */
	private int serchBlockIndex(int display_low_index) {
		int ret = 0;
		outer:
		for(EntryBlockData blockData : mEntryBlockDataList) {
			for (Entry entry : blockData.entryList) {
				if (entry.getEntryId().equals(mAdapter.getItem(display_low_index).entry.getEntryId())) {
					ret = blockData.block_num;
					break outer;
				}
			}
		}
		return ret;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Checked on each start. Without access, a buzzer sound and an error dialog with no error
		// code replace the load chain.
		boolean canUsePriorityAddressBook = ((AddressActivity)mOpeManager).canUsePriorityAddressBook();
		if (!canUsePriorityAddressBook) {
			Buzzer.getInstance().play(0);
			showErrorDialog(null);
		}
		else {
			Log.i(getClass().getSimpleName(), "#onStart!!!");
			mGetPriorUserTask = new GetPriorUsersTask();
			mGetPriorUserTask.execute();
		}
	}

	@Override
	public void onDestroyView() {
		// Drops pending runnables, such as the caption animation's end callback, so they do not
		// run after the view is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// The caption fragment is removed only when the activity stays alive; a finishing activity
		// releases its fragments anyway.
		if(!getActivity().isFinishing()) {
			FragmentManager fm = getFragmentManager();
			Fragment frgCaption = fm.findFragmentByTag(TAG_CAPTION);
			if(frgCaption != null) {
				fm.beginTransaction().remove(frgCaption).commit();
			}
		}
		// cancel(false) lets a running request finish but prevents AsyncTask from calling
		// onPostExecute afterwards.
		if(mGetPriorUserTask != null) mGetPriorUserTask.cancel(false);
		if(mGetEntryListTask != null) mGetEntryListTask.cancel(false);
		if(mAddPriorEntryListTask != null) mAddPriorEntryListTask.cancel(false);
		if(mRemovePriorEntryListTask != null) mRemovePriorEntryListTask.cancel(false);
		super.onDestroy();
	}

	/**
	 * Toggles one row. An unselected row is added unless its users would pass the maximum, in
	 * which case a limit dialog shows and nothing changes. A selected row that has a destination
	 * is removed from the holder. A row marked only temporarily is ignored. The count label is
	 * refreshed after any accepted change.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
		mIsListKeyTouched = false;
		Log.i("SCA", "listClick pos:" + position + " id:" + id);
		if (mAdapter != null) {
			UiData data = mAdapter.getItem(position);
			if (data != null) {
				EntryKind eKind = null;

				List<String> kindList = data.entry.getEntryKind();
				if(kindList != null) {
					for(String kind : kindList) {
						if(EntryKind.GROUP.getValue().equals(kind)) {
							eKind = EntryKind.GROUP;
							break;
						}
					}
				}
				UserSettingItem item = mDestSettingHolder.createAddressbookDestinationSetting(
						data.entry.getEntryId(),
						data.entry.getKeyDisplay(),
						eKind,
						(List<String>)data.entry.getValue("entryList"),
						data.entry.getRegistrationNumber());

				// isSelected and isSelectedTemporary are always set together by
				// changeSelectedStatus and actUpdateEntrySelection.
				if (!data.isSelected && !data.isSelectedTemporary) {
					int entryCount = 0;
					if(eKind == EntryKind.GROUP) {
						entryCount = getUserCountInGroup((UserSettingItemImpl) item);
					} else {
						entryCount++;
					}
					Log.i("SCA", "entryCount:" + entryCount);
					// Example: max 50, 49 selected, and the row is a group that adds 2
					// unregistered users, so 51 > 50 and the click is refused with play(1) and the
					// limit dialog.
					if (mDestSettingHolder.getCountWithoutGroupEntryId() + entryCount > mDestSettingHolder.getMaxSize()) {
						Buzzer.getInstance().play(1);
						showLimitAlartDialog();
						return;
					}
					mDestSettingHolder.addDestinationSettingItem(item);
					mOpeManager.notifyDestChange();
				} else {
					if(data.isSelected && data.destination != null) {
						UserSettingItem delete = mDestSettingHolder.searchItem(data.entry);
						if (delete != null) {
							mDestSettingHolder.deleteDestinationSettingItem(delete);
						}
						mOpeManager.notifyDestChange();
					} else {
						Log.d("SCA", "listClick isSelected:" + data.isSelected + " tmp:" + data.isSelectedTemporary + " dest:" + data.destination);
						return;
					}
				}
				Buzzer.getInstance().play(0);
				changeSelectedStatus(data, item);
			}
			setSelectedCount(mDestSettingHolder.getCountWithoutGroupEntryId());
		}
	}

	/**
	 * Counts the users a destination would add. A non-group counts 1 if it is not yet registered.
	 * A group counts each unregistered non-null member as 1 and adds the recursive count for each
	 * member that is registered. A registered non-group member gives 0 that way. Example: group
	 * [x, g2], where x is unregistered and g2 is a registered group with one unregistered member,
	 * counts 2.
	 */
	private int getUserCountInGroup(UserSettingItemImpl destSetting) {
		if(destSetting == null) return 0;

		int entryCount = 0;
		if(destSetting.getEntryKind() == EntryKind.GROUP) {
			if(destSetting.getEntryList() != null) {
				for( String entryIdInGroup : destSetting.getEntryList() ) {
					if(entryIdInGroup == null) continue;
					UserSettingItemImpl searchedItem = (UserSettingItemImpl) mDestSettingHolder.searchItem(entryIdInGroup);
					if(searchedItem == null) {
						entryCount++;
					} else {
						entryCount += getUserCountInGroup(searchedItem);
					}
				}
			}
		} else {
			if(mDestSettingHolder.searchItem(destSetting.getEntryId()) == null) {
				entryCount++;
			}
		}
		return entryCount;
	}

	/**
	 * Flips the row between selected and unselected, keeping both flags and the destination
	 * consistent, then redraws the grid.
	 */
	private void changeSelectedStatus( UiData data, UserSettingItem item ) {
		if(!data.isSelected) {
			data.isSelectedTemporary = true;
			data.isSelected = true;
			data.destination = item;
		} else {
			data.isSelectedTemporary = false;
			data.isSelected = false;
			data.destination = null;
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the UI thread after a fetch. It records the first visible row's entry id and pixel
	 * offset, or the pending smooth-scroll anchor, and rebuilds the adapter from every block. It
	 * then marks selected rows, scrolls back to the anchor row, and either starts the next fill
	 * fetch or ends loading.
	 */
	private void actUpdateEntries() {
		if(getActivity() == null) return;
		if(getActivity().isFinishing()) return;

		if(mUiDataList != null) {
			UiData prev;
			int old_pos = listView.getFirstVisiblePosition();
			if(mAdapter.getCount() > old_pos) {
				prev = mAdapter.getItem(old_pos);
			} else {
				prev = null;
			}
			String scroll_target_entry_id;
			if (prev != null) {
				scroll_target_entry_id = prev.entry.getEntryId();
			} else {
				scroll_target_entry_id = null;
			}
			int old_y = 0;
			if (listView.getChildAt(0) != null) {
				old_y = listView.getChildAt(0).getTop();
			}
			// A rebuild that follows another before any onScroll reuses the earlier anchor,
			// because the first visible position may not yet reflect the last setSelection.
			if (mSmoothScrollParam.isScrollRunning) {
				scroll_target_entry_id = mSmoothScrollParam.scrollTargetEntryId;
				old_y = mSmoothScrollParam.scrollTargetBound;
			}
			// リスト更新
			mAdapter.clear();

			// Each add re-sorts by registration number, so rows end up in registration order
			// whatever the block order.
			for(EntryBlockData blockData : mEntryBlockDataList) {
				for (Entry entry : blockData.entryList) {
					mAdapter.add(new UiData(entry));
				}
			}
			actUpdateEntrySelection();

			int new_pos = 0;
			int new_y = 0;
			// If the anchor entry is gone, for example after a tag change, the grid returns to
			// position 0.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				if (mAdapter.getItem(i).entry.getEntryId().equals(scroll_target_entry_id)) {
					new_pos = i;
					new_y = old_y;
					break;
				}
			}
			// 更新前に取得したIdの位置のリストに戻す
			listView.setSelection(new_pos);
			if (!mSmoothScrollParam.isScrollRunning) {
				mSmoothScrollParam.isScrollRunning = true;
				mSmoothScrollParam.scrollTargetBound = new_y;
				mSmoothScrollParam.scrollTargetEntryId = scroll_target_entry_id;
			}
			// Keeps filling until DISPLAY_BLOCK_NUM blocks exist or all entries are covered.
			// Example: mEntryNum 4500 with one block: 4500 > 2000, 1 < 3 and mEndOffset is not
			// 4500, so another fetch runs. With two blocks 4500 > 4000 still holds, and with three
			// the loop stops.
			int blockSize = mEntryBlockDataList.size();
			if(blockSize != 0 && mEntryNum > blockSize * REQUEST_LIST_NUM && blockSize < DISPLAY_BLOCK_NUM &&
					mEntryNum != mEndOffset) {
				mUpdate = true;
				mGetEntryListTask = new GetEntryListTask();
				mGetEntryListTask.execute();
				showProcessingDialog();
			} else {
				closeProcessingDialog();
				// Clearing the task re-enables scroll paging in updateNextEntry and
				// updatePrevEntry.
				mGetEntryListTask = null;
			}
			setSelectedCount(mDestSettingHolder.getCountWithoutGroupEntryId());
		} else {
			Log.d("SCA", "[Performance LOG] setListShown()");
		}
	}

	/**
	 * Marks every loaded row whose entry is in the holder as selected. It never unmarks rows, and
	 * it skips the pass while a row touch is in progress.
	 */
	private void actUpdateEntrySelection() {
		UserSetting destinations = mDestSettingHolder.getDestinationSetting();
		if (destinations == null) {
			Log.d("SCA", String.format("onUpDestLst destinations null!"));
			return;
		}
		if (!mIsListKeyTouched) {
			for (UiData data : mUiDataList) {
				UserSettingItem item = mDestSettingHolder.searchItem(data.entry);
				if(item != null) {
					data.isSelectedTemporary = true;
					data.isSelected = true;
					data.destination = item;
				}
			}
			mAdapter.notifyDataSetChanged();
		} else {
			Log.d("SCA", String.format("onUpDestLst mIsListKeyTouched!"));
		}
	}

	/**
	 * Orders rows by registration number. A null number on either side throws inside the try,
	 * which the catch turns into 0, so the pair compares as equal.
	 */
	private class UiDataComparator implements Comparator<UiData> {
		@Override
		public int compare(UiData lhs, UiData rhs) {
			int i = 0;
			try {
				Integer regNumL = lhs.entry.getRegistrationNumber();
				Integer regNulR = rhs.entry.getRegistrationNumber();
				i = regNumL.compareTo(regNulR);
			} catch(Exception e) { }
			return i;
		}
	}

	/**
	 * Public entry point that rebuilds the caption buttons from mTagMap.
	 */
	public void onUpdateCaptionList() {
		mCaptionAreaManager.onUpdateCaptionList();
	}

	/**
	 * Acts only on a real change of tag. It stores the new id in the holder, resets paging through
	 * clearSetting, cancels any pending fetch and starts a fresh one behind the processing dialog.
	 */
	private void changeTagId(int newTagId) {
		Log.d("SCA", "#changeTagId(" + newTagId + ")");
		if(mSelectedTagId != newTagId) {
			mSelectedTagId = newTagId;
			mDestSettingHolder.setTagId(newTagId);
			clearSetting();
			if(mGetEntryListTask != null) {
				mGetEntryListTask.cancel(false);
			}
			mGetEntryListTask = new GetEntryListTask();
			mGetEntryListTask.execute();
			showProcessingDialog();
		}
	}

	/**
	 * Resets paging so that the next fetch reads the total again (mEntryNum 0) and replaces all
	 * blocks (mUpdate false). The adapter rows stay until the next actUpdateEntries.
	 */
	private void clearSetting() {
		mUpdate = false;
		mEntryNum = 0;
		mIsNeedUpdate = false;
		mEntryBlockDataList.clear();
		mCurrentTopBlockIndex = 0;
		mStartOffset = 0;
		mEndOffset = 0;
	}

	/**
	 * Anchor used to restore scroll position across adapter rebuilds. isScrollRunning is cleared
	 * by the next onScroll.
	 */
	private class SmoothScrollParam {
		public boolean isScrollRunning = false;
		public String scrollTargetEntryId = null;
		public int scrollTargetBound = 0;
	}

	/**
	 * Pages getEntryList for the current tag from mStartOffset. It keeps entries that pass
	 * checkAddEntryList and hands them to setBlockData from the background thread. onPostExecute
	 * then rebuilds the grid or shows an error.
	 */
	private class GetEntryListTask extends AsyncTask<Void, Void, Void> {
		private String TAG = "SCA:" + GetEntryListTask.class.getSimpleName();
		private long start = -1;
		private Exception exception = null;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "#onPreExecute");
			start = System.currentTimeMillis();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ArrayList<Entry> list;
			list = new ArrayList<Entry>();
			Request request = new Request();
			RequestQuery query = new RequestQuery();
			// Uses mStartOffset at the moment the background work begins, not when execute was
			// called.
			int offset = mStartOffset;
			query.put("tagId",
					String.valueOf(mDestSettingHolder.getTagid()));
			while( !isCancelled() ) {
				// Offset 0 is left out of the query. Because the query object is reused, an offset
				// once put stays for later iterations.
				if (offset != 0) {
					query.put("offset", String.valueOf(offset));
				}
				request.setQuery(query);
				Response<GetEntryListResponseBody> response = null;
				try {
					response = mAddressbook.getEntryList(request);
				}
				catch (Exception e) {
					Log.e("SCA", new StringBuilder(getClass().getSimpleName()).append("#")
							.append(e.getClass().getSimpleName()).append(": ")
							.append(e.getMessage()).toString());
					exception = e;
				}
				if (response != null) {
					int entryNum = response.getBody().getEntryNum();
					// mEntryNum is taken from the first response after clearSetting has reset it to
					// 0. Paging beyond DISPLAY_ENTRY_NUM entries is enabled through mIsNeedUpdate.
					if (mEntryNum == 0) {
						mEntryNum = entryNum;
						if(mEntryNum > DISPLAY_ENTRY_NUM) {
							mIsNeedUpdate = true;
						}
					}
					int acquiredNum = response.getBody().getAcquiredNumber();
					EntryArray entryArray = response.getBody().getEntriesData();
					for (Entry tmpEntry : entryArray) {
						if(isCancelled()) break;
						if( mDestSettingHolder.checkAddEntryList(tmpEntry) ) {
							list.add(tmpEntry);
						}
					}
					// Ends when one response's acquired count reaches the reported total, for
					// example 150 acquired of 150. mEndOffset then becomes the total.
					if (entryNum <= acquiredNum) {
						mEndOffset = mEntryNum;
						break;
					}
					offset += acquiredNum;
					// Example: start 0, each response returns 1000 entries and all pass the
					// filter. After two responses offset is 2000, the list holds 2000 and
					// mEndOffset is 2000, so the loop stops. Entries rejected by the filter make
					// it request more pages.
					if(offset > mEndOffset) mEndOffset = offset;
					if (list.size() >= REQUEST_LIST_NUM && offset >= mEndOffset) {
						break;
					}
				} else {
					break;
				}
			}

			// A cancelled fetch resets paging instead of storing a partial block.
			if(isCancelled()) {
				clearSetting();
			} else {
				setBlockData(list, mUpdate);
				// The next fetch continues from where this one stopped.
				mStartOffset = mEndOffset;
				Log.i(TAG, "#doInBackground:" + (System.currentTimeMillis() - start) + "[msec]");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void value) {
			// Only the success path calls actUpdateEntries, which is also where the fill loop
			// continues or the processing dialog closes.
			if(super.isCancelled()) {
				clearSetting();
			} else {
				if(exception != null) {
					closeProcessingDialog();
					showErrorDialog("30000001");
				} else {
					actUpdateEntries();
					Log.i(TAG, "#onPostExecute:" + (System.currentTimeMillis() - start) + "[msec]");
				}
			}
		}
	}

	/**
	 * With isUpdate false, all blocks are replaced by the fetched list cut into chunks of
	 * REQUEST_LIST_NUM. With isUpdate true, blocks outside the window around mCurrentTopBlockIndex
	 * are emptied. The list is then appended as a new block, put into the block before the top
	 * (PREV_BLOCK), or put into the first empty block from the top onward.
	 */
	private void setBlockData(ArrayList<Entry> entryList, boolean isUpdate) {
		Log.d("SCA", "setBlockData("+isUpdate+")");
		if(isUpdate) {
			for (int i = 0; i < mEntryBlockDataList.size(); i++) {
				// Keeps blocks top-1 to top+1. At top 0 nothing above is cleared. Example: top 3
				// with six blocks empties blocks 0, 1 and 5 and keeps 2, 3 and 4.
				if (i < mCurrentTopBlockIndex - 1 || (i >= mCurrentTopBlockIndex + 2 && mCurrentTopBlockIndex != 0)) {
					mEntryBlockDataList.get(i).entryList.clear();
				}
			}

			EntryBlockData newData = new EntryBlockData();
			newData.entryList = entryList;

			int block_size = mEntryBlockDataList.size();
			// Appends while fewer than DISPLAY_BLOCK_NUM blocks exist or the window reaches past
			// the last block. Example: top 3 with four blocks gives 4 < 5, so block 4 is appended.
			if (mEntryBlockDataList.size() < DISPLAY_BLOCK_NUM || block_size < mCurrentTopBlockIndex + 2) {
				newData.block_num = mEntryBlockDataList.size();
				newData.start_offset = mStartOffset;
				newData.end_offset = mEndOffset;
				mEntryBlockDataList.add(newData);
			} else if (mAddBlockData == PREV_BLOCK) {
				mEntryBlockDataList.get(mCurrentTopBlockIndex - 1).entryList = entryList;
			} else {
				int i = 0;
				while (true) {
					List<Entry> checkList = mEntryBlockDataList.get(mCurrentTopBlockIndex + i).entryList;
					if (checkList.size() == 0) {
						mEntryBlockDataList.get(mCurrentTopBlockIndex + i).entryList = entryList;
						break;
					}
					i++;
				}
			}
		} else {
			// Example: 4500 entries give blocks of 2000, 2000 and 500. All blocks from one call
			// get the same start and end offsets, the range of the whole fetch.
			mEntryBlockDataList.clear();
			int i = 0;
			List<Entry> list = new ArrayList<Entry>();
			for (Entry entry : entryList) {
				list.add(entry);
				i++;
				if (i >= REQUEST_LIST_NUM) {
					EntryBlockData newData = new EntryBlockData();
					newData.entryList = list;
					newData.block_num = mEntryBlockDataList.size();
					newData.start_offset = mStartOffset;
					newData.end_offset = mEndOffset;
					mEntryBlockDataList.add(newData);
					list = new ArrayList<Entry>();
					i = 0;
				}
			}
			// An empty result still yields a single empty block 0, so later code always finds at
			// least one block.
			if (mEntryBlockDataList.size() == 0 || list.size() > 0) {
				EntryBlockData newData = new EntryBlockData();
				newData.entryList = list;
				newData.block_num = mEntryBlockDataList.size();
				newData.start_offset = mStartOffset;
				newData.end_offset = mEndOffset;
				mEntryBlockDataList.add(newData);
			}
		}
	}

	/**
	 * One chunk of entries with its index and the server range it came from. Its list is replaced,
	 * not copied, when a fetch fills it.
	 */
	private class EntryBlockData {
		private List<Entry> entryList = new CopyOnWriteArrayList<Entry>();
		private int block_num;
		private int start_offset;
		private int end_offset;
	}

	/**
	 * Loads all tags into an id-keyed map in server order. A failure keeps the partial map but
	 * shows an error dialog instead. On success it stores the map, selects the holder's tag, which
	 * starts the first entry fetch, and builds the captions.
	 */
	private class GetTagListTask extends AsyncTask<Void, Void, Map<Integer,Tag>> {
		private Exception exception = null;

		@Override
		protected Map<Integer, Tag> doInBackground(Void... ignore) {
			final LinkedHashMap<Integer, Tag> tagMap = new LinkedHashMap<Integer, Tag>();
			final Request request = new Request();
			try {
				final Response<GetTagListResponseBody> response = mAddressbook.getTagList(request);
				final TagArray tagArray = response.getBody().getTags();
				for (int i = 0; i < tagArray.size(); i++) {
					final Tag tag = tagArray.get(i);
					tagMap.put(tag.getTagId(), tag);
				}
				return tagMap;
			}
			catch (Exception e) {
				Log.e("SCA", new StringBuilder(getClass().getSimpleName()).append("#")
						.append(e.getClass().getSimpleName()).append(": ")
						.append(e.getMessage()).toString());
				exception = e;
			}
			return tagMap;
		}

		@Override
		protected void onPostExecute(final Map<Integer, Tag> result) {
			if(exception != null) {
				closeProcessingDialog();
				showErrorDialog("30000001");
			} else {
				mTagMap = result;
				changeTagId(mDestSettingHolder.getTagid());
				onUpdateCaptionList();
			}
		}
	}

	/**
	 * Runs three pages of tag caption buttons in a ViewFlipper, one per tag id range. The page
	 * that holds the current tag is shown first. Caption clicks call changeTagId, and the area
	 * stays invisible until onUpdateCaptionList runs.
	 */
	private class TagAreaManager {
		private static final String TAG = "[KS:FG:AFAC]";
		private volatile boolean isCaptionKeyAvailable = true;
		private View		mCaptionRoot;
		private ViewFlipper mFlipper;
		private ViewGroup   mFlipperChild_1;
		private ViewGroup   mFlipperChild_2;
		private ViewGroup   mFlipperChild_3;
		private ImageButton mBtSwitchCaption;
		private List<TagUiData> mData = new ArrayList<TagUiData>();

		public TagAreaManager() {
			mCaptionRoot = mRoot.findViewById(R.id.caption_area);
			mFlipper = (ViewFlipper) mCaptionRoot.findViewById(R.id.flipper_caption);
			mFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
					R.anim.slide_vertical_open_enter));
			mFlipper.getInAnimation().setAnimationListener(
					new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Posted to the UI handler so the flag changes on the main thread
							// after the slide-in ends.
							handler.post(new Runnable() {
								@Override
								public void run() {
									isCaptionKeyAvailable = true;
								}
							});
						}
					}
			);
			mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity().getApplicationContext(),
					R.anim.slide_vertical_open_exit));
			final LayoutInflater inflater = LayoutInflater.from(
					getActivity().getApplicationContext());
			final ViewGroup tmp_view1 = (ViewGroup) inflater.inflate(R.layout.view_address_caption10, null, false);
			final ViewGroup tmp_view2 = (ViewGroup) inflater.inflate(R.layout.view_address_caption10, null, false);
			final ViewGroup tmp_view3 = (ViewGroup) inflater.inflate(R.layout.view_address_caption5, null, false);
			mFlipperChild_1 = (ViewGroup) tmp_view1.findViewById(R.id.container_captions);
			mFlipperChild_2 = (ViewGroup) tmp_view2.findViewById(R.id.container_captions);
			mFlipperChild_3 = (ViewGroup) tmp_view3.findViewById(R.id.container_captions);
			// Rotates the page order so the current tag's page is first. Example: tag 15 lies in
			// 12 to 21, so the order is page 2, page 3, page 1.
			int cur_tagset = mDestSettingHolder.getTagid();
			if(cur_tagset < TAG1_END_INDEX) {
				mFlipper.addView(tmp_view1);
				mFlipper.addView(tmp_view2);
				mFlipper.addView(tmp_view3);
			} else if(TAG1_END_INDEX <= cur_tagset && cur_tagset < TAG2_END_INDEX) {
				mFlipper.addView(tmp_view2);
				mFlipper.addView(tmp_view3);
				mFlipper.addView(tmp_view1);
			} else if(TAG2_END_INDEX <= cur_tagset) {
				mFlipper.addView(tmp_view3);
				mFlipper.addView(tmp_view1);
				mFlipper.addView(tmp_view2);
			}

			// Each child of each caption container is cast to Button and gets its own click
			// listener.
			int count = mFlipperChild_1.getChildCount();
			for (int i = 0; i < count; i++) {
				Button button = (Button) mFlipperChild_1.getChildAt(i);
				button.setOnClickListener(new ClickListener());
			}
			count = mFlipperChild_2.getChildCount();
			for (int i = 0; i < count; i++) {
				Button button = (Button) mFlipperChild_2.getChildAt(i);
				button.setOnClickListener(new ClickListener());
			}
			count = mFlipperChild_3.getChildCount();
			for (int i = 0; i < count; i++) {
				Button button = (Button) mFlipperChild_3.getChildAt(i);
				button.setOnClickListener(new ClickListener());
			}
			mBtSwitchCaption = (ImageButton) mCaptionRoot.findViewById(R.id.btn_switch_caption);
			mBtSwitchCaption.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Buzzer.getInstance().play(0);
					// Moves to the next page, then refreshes which caption looks selected.
					mFlipper.showNext();
					actUpdateSelectedState();
				}
			});
			mCaptionRoot.setVisibility(View.INVISIBLE);
		}

		/**
		 * Marks the button of mSelectedTagId selected and the others unselected, changing only
		 * buttons whose state differs.
		 */
		private void actUpdateSelectedState() {
			Log.i(TAG, "actUpdateSelectedState");
			for (TagUiData data : mData) {
				if (data.tag.getTagId() == mSelectedTagId && !data.view_obj.isSelected()) {
					data.view_obj.setSelected(true);
				} else if (data.tag.getTagId() != mSelectedTagId && data.view_obj.isSelected()) {
					data.view_obj.setSelected(false);
				}
			}
		}

		/**
		 * Fills the captions, marks the current tag, then makes the area visible.
		 */
		public void onUpdateCaptionList() {
			if (mTagMap != null) {
				actCreateCaptions();
				actUpdateSelectedState();
				mCaptionRoot.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Tag 1 gets slot 0 on all three pages with a fixed string. Each other tag takes the next
		 * free slot on the page for its id range, with slots from 1 in mTagMap order. Example:
		 * tags 1, 2, 5 and 13 put 2 and 5 in slots 1 and 2 of page one and 13 in slot 1 of page
		 * two. A slot past the page's children gives getChildAt null, so that tag gets no button.
		 */
		private void actCreateCaptions() {
			int tagset1_offset = 1;
			int tagset2_offset = 1;
			int tagset3_offset = 1;
			for(Integer key: mTagMap.keySet()) {
				Tag tag = mTagMap.get(key);
				int tagId = tag.getTagId();
				Button button = null;
				if(tagId == 1) {
					Button button1 = (Button) mFlipperChild_1.getChildAt(0);
					Button button2 = (Button) mFlipperChild_2.getChildAt(0);
					Button button3 = (Button) mFlipperChild_3.getChildAt(0);
					button1.setText(R.string.address_001);
					button2.setText(R.string.address_001);
					button3.setText(R.string.address_001);
					mData.add(new TagUiData(button1, tag));
					mData.add(new TagUiData(button2, tag));
					mData.add(new TagUiData(button3, tag));
					continue;
				}
				if(tagId < TAG1_END_INDEX) {
					button = (Button) mFlipperChild_1.getChildAt(tagset1_offset++);
				} else if(TAG1_END_INDEX <= tagId && tagId < TAG2_END_INDEX) {
					button = (Button) mFlipperChild_2.getChildAt(tagset2_offset++);
				} else if(TAG2_END_INDEX <= tagId) {
					button = (Button) mFlipperChild_3.getChildAt(tagset3_offset++);
				}
				if(button != null) {
					button.setText(tag.getKeyDisplay());
					mData.add(new TagUiData(button, tag));
				}
			}
		}

		private class ClickListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				// Ignores clicks on a page that is not showing and on the button that is already
				// selected.
				if (!((ViewGroup) v.getParent()).isShown() || v.isSelected()) {
					return;
				}

				if(!isCaptionKeyAvailable) { return; }

				final Button button = (Button) v;
				Buzzer.getInstance().play(0);
				// Finds the clicked button's tag by toString equality and changes tag only if it
				// differs from the current one.
				for(TagUiData data : mData) {
					if(button.toString().equals(data.view_obj.toString())
							&& data.tag.getTagId() != mSelectedTagId) {
						changeTagId(data.tag.getTagId());
						actUpdateSelectedState();
						return;
					}
				}
			}
		}

		/**
		 * Ties a caption button to its tag. Tag 1 has three of these, one per page.
		 */
		private class TagUiData {
			public Button view_obj;
			public Tag tag;

			public TagUiData(Button view_obj, Tag tag) {
				this.view_obj = view_obj;
				this.tag = tag;
			}
		}
	}

	/**
	 * One grid row: the entry plus its selection flags and the holder item it was selected with.
	 */
	private class UiData {
		public Entry  	entry;
		public boolean isSelected = false;
		public boolean isSelectedTemporary = false;
		public UserSettingItem destination;

		public UiData( Entry entry ) {
			this.entry = entry;
		}
	}

	public class AddressMailAddressAdapter extends ArrayAdapter<UiData> {
		private LayoutInflater inflater;

		public AddressMailAddressAdapter(Context context, List<UiData> objects) {
			super(context, 0, objects);
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Every row reports enabled, and getView passes that to KeyAvailability.
		 */
		public boolean isEnabled(int position){
			return true;
		}

		/**
		 * Re-sorts the whole list after each added row, keeping registration-number order at all
		 * times.
		 */
		@Override
		public void add(UiData data) {
			super.add(data);
			sort(new UiDataComparator());
		}

		/**
		 * Reuses row views through ViewHolder. The touch listener is attached only when a row view
		 * is first inflated. Each call sets the highlight from the row's flags, shows the
		 * zero-padded number, and shows the key display or else the name.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_row_address_address, parent, false);

				holder = new ViewHolder();
				holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
				holder.img_back.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent ev) {
						final int action = ev.getAction() & MotionEvent.ACTION_MASK;
						if(v.getParent() != null && ((ViewGroup)v.getParent()).isEnabled()) {
							// On touch-down, if checkDestinationLimit is true, the row background
							// is highlighted and the touch flag is set. Returning false lets the
							// click still reach onItemClick.
							if (action == MotionEvent.ACTION_DOWN && mDestSettingHolder.checkDestinationLimit() == true) {
								v.setSelected(true);
								mIsListKeyTouched = true;
							}
						}
						return false;
					}
				});
				holder.text_number = (TextView) convertView.findViewById(R.id.text_number);
				holder.text_address = (TextView) convertView.findViewById(R.id.text_address);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}

			UiData data = mAdapter.getItem(position);
			holder.img_back.setSelected(data.isSelected || data.isSelectedTemporary);

			KeyAvailability.setKeyAvailability(convertView, isEnabled(position));

			// Shows the registration number zero-padded to five digits, so 42 appears as 00042. An
			// entry without one shows none.
			Integer registrationNumber = data.entry.getRegistrationNumber();
			holder.text_number.setText(registrationNumber == null ? "" : String.format("%05d", registrationNumber.intValue()));
			if(data.entry.getKeyDisplay() != null && !data.entry.getKeyDisplay().isEmpty()) {
				holder.text_address.setText(String.format("%s", data.entry.getKeyDisplay()));
			} else if(data.entry.getName() != null && !data.entry.getName().isEmpty()){
				holder.text_address.setText(String.format("%s", data.entry.getName()));
			}

			return convertView;
		}
	}
	private class ViewHolder {
		ImageView		img_back;
		TextView		text_number;
		TextView		text_address;
	}

	/**
	 * Infers scroll direction from changes of the first visible position. When paging is on and at
	 * least DISPLAY_BLOCK_NUM blocks exist, going idle or starting a touch scroll asks for the
	 * previous block when scrolling up and the next block otherwise. A touch scroll also clears
	 * the row touch flag and redraws the rows.
	 */
	private class ListOnScrollListener implements OnScrollListener {
		int mFirstItemIndex = 0;
		boolean mIsListScrollDown = true;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mIsNeedUpdate) {
					if(mEntryBlockDataList.size() >= DISPLAY_BLOCK_NUM) {
						switch (scrollState) {
							case OnScrollListener.SCROLL_STATE_IDLE:
								if (!mIsListScrollDown) {
									if (mIsUpdateEntryAvailable) {
										updatePrevEntry(mFirstItemIndex);
									}
								} else {
									if (mIsUpdateEntryAvailable) {
										updateNextEntry(mFirstItemIndex);
									}
								}
								break;
							case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
								mIsListKeyTouched = false;
								mAdapter.notifyDataSetChanged();
								if (!mIsListScrollDown) {
									if (mIsUpdateEntryAvailable) {
										updatePrevEntry(mFirstItemIndex);
									}
								} else {
									if (mIsUpdateEntryAvailable) {
										updateNextEntry(mFirstItemIndex);
									}
								}
								break;
							default:
								break;
						}
					}
				} else {
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mIsListKeyTouched = false;
					mAdapter.notifyDataSetChanged();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			// An unchanged first position keeps the last direction.
			if (mFirstItemIndex > firstVisibleItem) {
				mIsListScrollDown = false;
			} else if (mFirstItemIndex < firstVisibleItem) {
				mIsListScrollDown = true;
			}
			mFirstItemIndex = firstVisibleItem;

			// Any scroll event ends the anchor hold, so the next rebuild anchors on whatever row
			// is visible then.
			if (mSmoothScrollParam.isScrollRunning) {
				mSmoothScrollParam.isScrollRunning = false;
			}
		}
	}

	/**
	 * Loads the prior login users into the holder behind the processing dialog. On success it
	 * updates the count label and starts GetTagListTask, leaving the dialog open for the later
	 * loads; on failure it shows the exception's error code.
	 */
	private class GetPriorUsersTask extends AsyncTask<Void, Void, Void> {
		private String TAG = "SCA:" + GetPriorUsersTask.class.getSimpleName();
		private long start = -1;
		private PriorLoginUserAccessException exception = null;

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "#onPreExecute");
			start = System.currentTimeMillis();
			exception = null;
			showProcessingDialog();
		}

		@Override
		protected Void doInBackground(Void... ignore) {
			try {
				mDestSettingHolder.loadPriorLoginUserList();
			} catch (PriorLoginUserAccessException e) {
				Log.e(TAG, "Failed to load priorLoginUser. " + e.getMessage());
				exception = e;
			}
			Log.i(TAG, "#doInBackground:" + (System.currentTimeMillis() - start) + "[msec]");
			return null;
		}

		@Override
		protected void onPostExecute(Void value) {
			if(super.isCancelled()) {
				clearSetting();
			} else {
				if(exception != null) {
					closeProcessingDialog();
					Log.i(TAG, "errorCode:" + exception.getErrorCode());
					showErrorDialog(exception.getErrorCode());
				} else {
					// 選択済みユーザ数表示
					setSelectedCount(mDestSettingHolder.getCountWithoutGroupEntryId());
					Log.i(TAG, "#onPostExecute:" + (System.currentTimeMillis() - start) + "[msec]");
					new GetTagListTask().execute();
				}
			}
		}
	}

	/**
	 * Fetches entries of the current tag, including groups, from the given offset. Unselected ones
	 * go into tempItems. The fetch stops once the projected count exceeds the maximum, or when the
	 * entries run out. onPostExecute shows a failed request's error, or applies tempItems or asks
	 * the user to confirm.
	 */
	private class AddPriorEntryListTask extends AsyncTask<Integer, Void, List<Entry>> {
		private String TAG = "SCA:" + AddPriorEntryListTask.class.getSimpleName();
		private long start = -1;
		/**
		 * True for the select-all button, which lets onPostExecute refuse or ask for confirmation.
		 * False for RegisterBtnListener, where the user has already confirmed.
		 */
		private boolean limitCheck = false;
		private Exception exception = null;

		private AddPriorEntryListTask(boolean limitCheck) {
			this.limitCheck = limitCheck;
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "#onPreExecute");
			start = System.currentTimeMillis();
			// Cleared before each run so that RegisterTempBtnListener applies only this run's
			// items.
			tempItems.clear();
			showProcessingDialog();
		}

		@Override
		protected List<Entry> doInBackground(Integer... params) {
			List<Entry> list = null;
			if (params == null) {
				Log.e(TAG, "params is null.");
				list = Collections.emptyList();
			}
			else if (params.length == 0) {
				Log.e(TAG, "params is empty list.");
				list = Collections.emptyList();
			}
			else {
				list = new ArrayList<Entry>();
				Request request = new Request();
				RequestQuery query = new RequestQuery();
				int offset = params[0].intValue();
				query.put("tagId", String.valueOf(mDestSettingHolder.getTagid()));
				// Unlike GetEntryListTask, this request also asks for groups.
				query.put("includeGroups", String.valueOf(1));
				// Running projection of the holder count, raised by the users each queued entry
				// would add.
				int selectedCount = mDestSettingHolder.getCountWithoutGroupEntryId();

				while (true) {
					if(isCancelled()) {
						break;
					}
					if (offset != 0) {
						query.put("offset", String.valueOf(offset));
					}
					request.setQuery(query);
					Response<GetEntryListResponseBody> response = null;
					try {
						response = mAddressbook.getEntryList(request);
					}
					catch (IOException e) {
						Log.e("SCA", new StringBuilder(getClass().getSimpleName()).append("#")
								.append(e.getClass().getSimpleName()).append(": ")
								.append(e.getMessage()).toString());
						exception = e;
					}
					catch (InvalidResponseException e) {
						Log.e("SCA", new StringBuilder(getClass().getSimpleName()).append("#")
								.append(e.getClass().getSimpleName()).append(": ")
								.append(e.getMessage()).toString());
						exception = e;
					}
					if (response != null) {
						int entryNum = response.getBody().getEntryNum();
						int acquiredNum = response.getBody().getAcquiredNumber();
						EntryArray entryArray = response.getBody().getEntriesData();

						for (Entry tmpEntry : entryArray) {
							if(isCancelled()) break;
							if( mDestSettingHolder.checkAddEntryList(tmpEntry) ) {
								selectedCount += addEntryToTempList(tmpEntry);
							}
						}
						// Stops early once the projection passes the maximum while pages remain.
						// Example: max 100 with 90 selected; a page that queues entries adding 15
						// users gives 105 > 100, so no more pages are requested.
						if (entryNum <= acquiredNum) {
							break;
						} else {
							offset += acquiredNum;
							if(selectedCount > mDestSettingHolder.getMaxSize()) {
								break;
							}
						}
					} else {
						break;
					}
				}
				Log.i(TAG, "#doInBackground:" + (System.currentTimeMillis() - start) + "[msec]");
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Entry> entries) {

			Log.d(TAG, "limitCheck:" + limitCheck);

			try {
				if(exception != null) {
					showErrorDialog("30000001");
					return;
				}
				// Counts queued items, not users, so a group counts 1 here.
				int addCount = tempItems.size();
				Log.d(TAG, "addCount:" + addCount);

				if(addCount == 0) {
					return;
				}

				int selectedCount = mDestSettingHolder.getCountWithoutGroupEntryId();

				// With limit checks on, an already over-full holder shows the limit dialog, and a
				// total that would pass the maximum asks for confirmation with
				// RegisterTempBtnListener. tempItems stays filled for that listener.
				if (limitCheck) {
					if (selectedCount > mDestSettingHolder.getMaxSize() && addCount > 0) {
						Buzzer.getInstance().play(1);
						showLimitAlartDialog();
						return;
					} else if (selectedCount + addCount > mDestSettingHolder.getMaxSize()) {
						Buzzer.getInstance().play(1);
						showRegistConfDialog(new RegisterTempBtnListener());
						return;
					}
				}

				// Adds items one by one until the count would pass the maximum. Example: 98
				// selected, max 100 and five items adds two.
				for (UserSettingItem item : tempItems) {
					selectedCount++;
					if (selectedCount > mDestSettingHolder.getMaxSize()) break;
					mDestSettingHolder.addDestinationSettingItem(item);
				}
				actUpdateEntrySelection();
				setSelectedCount(mDestSettingHolder.getCountWithoutGroupEntryId());
				mOpeManager.notifyDestChange();
			} finally {
				// Runs on every path, including the early returns after a dialog is shown, so the
				// processing dialog always closes.
				closeProcessingDialog();
				Log.i(TAG, "#onPostExecute:" + (System.currentTimeMillis() - start) + "[msec]");
			}
		}

		/**
		 * Queues an entry that is not yet in the holder and returns the users it adds: one for a
		 * plain entry, or its unregistered non-null members for a group. An entry already
		 * registered returns 0 and is not queued.
		 */
		private int addEntryToTempList(Entry entry) {
			int addCount = 0;
			UserSettingItem item = mDestSettingHolder.searchItem(entry);
			if (item != null) {
			} else {
				EntryKind eKind = null;

				List<String> kindList = entry.getEntryKind();
				if (kindList != null) {
					for (String kind : kindList) {
						if (EntryKind.GROUP.getValue().equals(kind)) {
							eKind = EntryKind.GROUP;
							break;
						}
					}
				}
				List<String> entryList = (List<String>) entry.getValue("entryList");
				item = mDestSettingHolder.createAddressbookDestinationSetting(
						entry.getEntryId(),
						entry.getKeyDisplay(),
						eKind,
						entryList,
						entry.getRegistrationNumber());
				if (eKind == EntryKind.GROUP) {
					for (String entryId : entryList) {
						if (entryId != null) {
							if (mDestSettingHolder.searchItem(entryId) == null) {
								addCount++;
							}
						}
					}
				} else {
					addCount++;
				}
				tempItems.add(item);
			}
			return addCount;
		}
	}

	/**
	 * Reads the tag's entry lists, deletes every id found in the holder, then refreshes the count.
	 * A failed read yields an empty set, which only closes the processing dialog.
	 */
	private class RemovePriorEntryListTask extends AsyncTask<String, Void, Set<String>> {
		private String TAG = "SCA:" + RemovePriorEntryListTask.class.getSimpleName();
		private long start = -1;

		@Override
		protected void onPreExecute() {
			start = System.currentTimeMillis();
			showProcessingDialog();
		}

		@Override
		protected Set<String> doInBackground(String... params) {
			Set<String> entryIds = null;
			if(params == null) {
				Log.e("SCA", "params is null.");
				entryIds = Collections.emptySet();
			}
			else if(params.length == 0) {
				Log.e("SCA", "params is empty list.");
				entryIds = Collections.emptySet();
			}
			else {
				entryIds = new HashSet<String>();
				Request request = new Request();
				try {
					Response<GetTagResponseBody> response = mAddressbook.getTag(request, params[0]);
					Tag.TagsEntryList tagsEntryList = response.getBody().getTagsEntryList();

					// Each key maps to a list of entry ids. The HashSet merges them, so an id
					// listed under several keys is deleted once.
					for(String key: tagsEntryList.getKeys()) {
						List<String> ids = (List<String>)tagsEntryList.getValue(key);
						entryIds.addAll(ids);
					}
				}
				catch(Exception e) {
					Log.e("SCA", "Failed to get tag's entry list. tagId:"+params[0]);
					entryIds = Collections.emptySet();
					return entryIds;
				}
				Log.i(TAG, "#doInBackground:" + (System.currentTimeMillis() - start) + "[msec]");
			}
			return entryIds;
		}

		@Override
		protected void onPostExecute(Set<String> entryIds) {
			// This local start shadows the field, so the logged time covers only this method.
			long start = System.currentTimeMillis();

			if(entryIds.size() == 0) {
				closeProcessingDialog();
				return;
			}

			int selectedCount = mDestSettingHolder.getCountWithoutGroupEntryId();
			if(selectedCount == 0) {
				closeProcessingDialog();
				return;
			}

			for(String entryId : entryIds) {
				if(super.isCancelled()) break;
				UserSettingItem item = mDestSettingHolder.searchItem(entryId);
				if (item != null) {
					mDestSettingHolder.deleteDestinationSettingItem(item);
					// Counts down from the holder total and stops when it drops below 1. Example:
					// with 2 selected, the loop ends after the second deletion.
					if(--selectedCount < 1) {
						break;
					}
				}
			}

			if(super.isCancelled()) {
				clearSetting();
			} else {
				mOpeManager.notifyDestChange();
				setSelectedCount(mDestSettingHolder.getCountWithoutGroupEntryId());
				closeProcessingDialog();
				Log.i(TAG, "#onPostExecute:" + (System.currentTimeMillis() - start) + "[msec]");
			}
		}
	}

	/**
	 * Confirmation of the select-all dialog. It repeats the select-all steps with limit checks
	 * off.
	 */
	private class RegisterBtnListener implements View.OnClickListener {
		public void onClick(View view) {
			Buzzer.getInstance().play(0);
			if(view instanceof Button) {
				Log.i("SCA", "onClick(" + ((Button)view).getText() + ")");
			}
			// The alert is closed first, so the dialogs opened by the task replace nothing.
			closeAlartDialog();
			if(mCurrentTopBlockIndex == 0) {
				int tagId = mDestSettingHolder.getTagid();
				Tag currentTag = mTagMap.get(tagId);
				int maxNum  = currentTag != null ? currentTag.getEntryNum() : mEntryNum;
				if(maxNum <= mAdapter.getCount()) {
					selectViewItems();
				} else {
					selectViewItems();
					mAddPriorEntryListTask = new AddPriorEntryListTask(false);
					mAddPriorEntryListTask.execute(mAdapter.getCount());
				}
			} else {
				mAddPriorEntryListTask = new AddPriorEntryListTask(false);
				mAddPriorEntryListTask.execute(0);
			}
		}
	}

	/**
	 * Confirmation of AddPriorEntryListTask's dialog. It adds tempItems until the count would pass
	 * the maximum, then refreshes rows, label and host.
	 */
	private class RegisterTempBtnListener implements View.OnClickListener {
		public void onClick(View view) {
			Buzzer.getInstance().play(0);
			if(view instanceof Button) {
				Log.i("SCA", "onClick(" + ((Button)view).getText() + ")");
			}
			closeAlartDialog();

			int selectedCount = mDestSettingHolder.getCountWithoutGroupEntryId();
			for (UserSettingItem item : tempItems) {
				selectedCount++;
				if (selectedCount > mDestSettingHolder.getMaxSize()) break;
				mDestSettingHolder.addDestinationSettingItem(item);
			}
			actUpdateEntrySelection();
			setSelectedCount(mDestSettingHolder.getCountWithoutGroupEntryId());
			mOpeManager.notifyDestChange();
		}
	}

	/**
	 * Only dismisses the limit dialog.
	 */
	private class ConfirmBtnListener implements View.OnClickListener {
		public void onClick(View view) {
			Buzzer.getInstance().play(0);
			if(view instanceof Button) {
				Log.i("SCA", "onClick(" + ((Button)view).getText() + ")");
			}
			closeAlartDialog();
		}
	}

	/**
	 * Declines the confirmation; nothing is added and tempItems stays as it was.
	 */
	private class CancelBtnListener implements View.OnClickListener {
		public void onClick(View view) {
			Buzzer.getInstance().play(0);
			if(view instanceof Button) {
				Log.i("SCA", "onClick(" + ((Button)view).getText() + ")");
			}
			closeAlartDialog();
		}
	}

	/**
	 * Closes the error dialog and asks the host to act as on a back-key press.
	 */
	private class CloseOwnerBtnListener implements View.OnClickListener {
		public void onClick(View view) {
			Buzzer.getInstance().play(0);
			if(view instanceof Button) {
				Log.i("SCA", "onClick(" + ((Button)view).getText() + ")");
			}
			closeAlartDialog();
			mOpeManager.notifyBackKeyPress();
		}
	}

	/**
	 * Opens the dialog only if none is shown, so overlapping tasks share one dialog and any close
	 * call removes it.
	 */
	private void showProcessingDialog() {
		if(processingDialog == null) {
			processingDialog = new CustomDialog(getActivity(), R.string.dlg_msg_lbl_001);
			processingDialog.show();
		}
	}
	/**
	 * Safe to call repeatedly; only the first call after a show does anything.
	 */
	private void closeProcessingDialog() {
		if(processingDialog != null) {
			processingDialog.close();
			processingDialog = null;
		}
	}

	private void showLimitAlartDialog() {
		closeAlartDialog();
		alartDialog = new CustomDialog(getActivity(), R.string.address_limit_001);
		alartDialog.setRightButton(R.string.address_limit_002, new ConfirmBtnListener());
		alartDialog.show();
	}

	private void showRegistConfDialog(View.OnClickListener listener) {
		closeAlartDialog();
		alartDialog = new CustomDialog(getActivity(), R.string.address_update_conf_001);
		alartDialog.setLeftButton(R.string.address_update_conf_003, new CancelBtnListener());
		alartDialog.setRightButton(R.string.address_update_conf_002, listener);
		alartDialog.show();
	}

	/**
	 * errorCode is passed straight to the dialog and may be null, as from onStart.
	 */
	private void showErrorDialog(String errorCode) {
		closeAlartDialog();
		alartDialog = new CustomDialog(getActivity(), R.string.address_acc_error_001);
		alartDialog.setRightButton(R.string.address_acc_error_002, new CloseOwnerBtnListener());
		alartDialog.setErrorCode(errorCode);
		alartDialog.show();
	}

	private void closeAlartDialog() {
		if(alartDialog != null) {
			alartDialog.close();
			alartDialog = null;
		}
	}

	/**
	 * Shows the count and updates the buttons. Select-all is enabled only while the count is below
	 * the maximum and not every loaded row is selected. Release-all is enabled while at least one
	 * loaded row is selected. Example: max 100 with 100 selected disables select-all.
	 */
	private void setSelectedCount(int count) {
		if (mRoot != null) {
			TextView countLabel = (TextView) mRoot.findViewById(R.id.selected_cnt_val);
			if (countLabel != null) {
				countLabel.setText(String.valueOf(count));
				int countInPage = getSelectedCountInPage();
				boolean enableSelectAll = (count < mDestSettingHolder.getMaxSize());
				if(enableSelectAll) enableSelectAll = (countInPage < mAdapter.getCount());
				setEnabled(R.id.btn_select_all, enableSelectAll);
				enableSelectAll = (countInPage >= 1);
				setEnabled(R.id.btn_release_all, enableSelectAll);
			}
		}
	}

	/**
	 * Counts only loaded rows, so selections held for unloaded entries are not included.
	 */
	private int getSelectedCountInPage() {
		int selected = 0;
		for (UiData data : mUiDataList) {
			if (data.isSelected) {
				selected++;
			}
		}
		return selected;
	}

	/**
	 * Disabled buttons are also made non-clickable and dimmed to ALPHA; enabled ones return to
	 * full opacity.
	 */
	private void setEnabled(int resId, boolean enabled) {
		if (mRoot != null) {
			View view = mRoot.findViewById(resId);
			if(view != null) {
				view.setEnabled(enabled);
				view.setClickable(enabled);
				if(enabled) {
					view.setAlpha(1.0f);
				} else {
					view.setAlpha(ALPHA);
				}
			}
		}
	}
}
