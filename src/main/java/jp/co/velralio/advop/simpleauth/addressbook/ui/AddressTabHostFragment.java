/*
 * Builds a tab host with a single address tab whose content is an AddressFromAddressFragment, and
 * wires the back and OK buttons. Back goes straight to the host's notifyBackKeyPress. OK starts an
 * AsyncTask that brings the priority login flags in the address book in line with the destinations
 * selected in the shared UserDataHolder: newly selected entries gain the flag, and earlier flagged
 * entries that are no longer selected lose it. On success the host is told OK; on failure an error
 * dialog shows the error code. The host must be an AddressActivity, because onAttach takes the
 * holder from it.
 */
package jp.co.velralio.advop.simpleauth.addressbook.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.addressbook.ui.PriorLoginUserSetting.PriorLoginUserAccessException;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;

public class AddressTabHostFragment extends Fragment implements TabHost.OnTabChangeListener{

    private View mRoot;
	private TabHost	mTabHost;

	@SuppressWarnings( "serial" )
	private final HashMap< String, AddressTabViewInfo > mTabInfo =	new HashMap< String, AddressTabViewInfo >(1) {{
		put( "TAB_ADDRESS",   new AddressTabViewInfo( 0, "TAB_ADDRESS", R.id.tabview_address, R.string.address_head, R.drawable.sim_bt_tabaddress_n, R.drawable.sim_bt_tabaddress_w ));
	}};

    private AddressOperationManagerInterface        mOpeManager   = null;
	/**
	 * Holds the most recent update task so onDestroy can cancel it and close its processing
	 * dialog.
	 */
	private UpdatePriorLoginUsersTask taskUpdatePriorLoginUser;
	private UserDataHolder mDestinationSettingDataHolder;
	private CustomDialog dialog = null;

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );

        try {
        	// Both casts share one try, so a host that implements the interface but is not an
        	// AddressActivity also gets the interface message.
        	mOpeManager = (AddressOperationManagerInterface) activity;
        	mDestinationSettingDataHolder = ((AddressActivity)activity).getDestinationSettingDataHolder();
        } catch (ClassCastException e) {
                throw new ClassCastException( activity.toString() + " must implement AddressOperationManagerInterface" );
        }
    }

    // create layout.
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {

        mRoot = inflater.inflate( R.layout.frg_address_tabhost, container, false );

        mTabHost = (TabHost) mRoot.findViewById( android.R.id.tabhost );
        mTabHost.setup();

        //setup Address Tab
        final AddressTabViewInfo   addressTab         = mTabInfo.get("TAB_ADDRESS");
        final AddressFromAddressFragment addressFragment = new AddressFromAddressFragment();
        addressTab.fragment = addressFragment;
        // Added with the tag TAB_ADDRESS into the tab's content view, which is how onDestroy finds
        // it again. A new child is made each time the view is created.
        getFragmentManager().beginTransaction().replace( addressTab.tabviewId, addressTab.fragment, "TAB_ADDRESS" ).commit();
        mTabHost.addTab( actCreateTabSpec( addressTab ) );

        // regist listener
        final Button	btn_back = (Button) mRoot.findViewById( R.id.btn_back );
        btn_back.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // ボタン音を再生する。
                Buzzer.getInstance().play( 0 );
                mOpeManager.notifyBackKeyPress();
            }
        });

        final Button	btn_ok	= (Button) mRoot.findViewById( R.id.btn_ok );
        btn_ok.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick( View v ) {
                // ボタン音を再生する。
                Buzzer.getInstance().play( 0 );
    			// An AsyncTask can run only once, so every OK press creates a new task.
    			taskUpdatePriorLoginUser = new UpdatePriorLoginUsersTask();
        		taskUpdatePriorLoginUser.execute();
            }
        });

        return mRoot;
    }

    /**
     * Create and return a TabSpec corresponding to the tab described by the specified arguments.
     */
    private TabHost.TabSpec actCreateTabSpec( AddressTabViewInfo tab ) {
        Log.d( Constant.TAG, "actCreTab :" + tab.tabviewTag );

        View tabindicator  = LayoutInflater.from( getActivity().getApplicationContext() ).inflate(
                R.layout.key_address_tab, (ViewGroup) mRoot.findViewById( android.R.id.tabs ), false );

        TabHost.TabSpec tabspec = mTabHost.newTabSpec( tab.tabviewTag );
        tabspec.setIndicator( tabindicator );
        // The tab shows the existing view with this id, which holds the child fragment, instead of
        // building its own content.
        tabspec.setContent( tab.tabviewId );

        return tabspec;
    }

	@Override
	public void onTabChanged( String tabname ) {
        Log.i( Constant.TAG, "onTabChg :" + tabname );
        Buzzer.getInstance().play( 0 );
	}

    @Override
    public void onDestroy() {
    	// Cancel with false does not interrupt a running update; doInBackground stops only at its
    	// isCancelled checks between entries. A cancelled task skips onPostExecute, so its dialog is
    	// closed here.
    	if(taskUpdatePriorLoginUser != null) {
    		taskUpdatePriorLoginUser.cancel( false );
    		taskUpdatePriorLoginUser.processingDialog.close();
    	}
        // The child tab fragment is removed only when the activity is neither finishing nor
        // changing its configuration: a change has already saved the state, and no transaction can
        // be committed after that.
        if( !getActivity().isFinishing() && !getActivity().isChangingConfigurations() ) {
		FragmentManager	fm	= getFragmentManager();
                if( fm.findFragmentByTag( "TAB_ADDRESS" ) != null ) {	// アドレスタブがタグ「TAB_ADDRESS」で追加されている
                    android.support.v4.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.remove( mTabInfo.get( "TAB_ADDRESS" ).fragment );
                    ft.commit();
                    }
                }
         super.onDestroy();
    }

    /**
     * Only the tag, view id and fragment are stored. The tab number, label and icon ids are
     * accepted and dropped.
     */
    class AddressTabViewInfo {
        private final String    tabviewTag;
		private final int tabviewId;
		private Fragment fragment;

        public AddressTabViewInfo( int tabNo, String tabviewTag, int tabviewId, int stridTab,
                int lIconResourceId, int lIconResourceIdOn ) {
            this.tabviewTag = tabviewTag;
            this.tabviewId  = tabviewId;
            this.fragment   = null;
        }
    }
	private class UpdatePriorLoginUsersTask extends AsyncTask<Void, Void, Void> {
		private CustomDialog processingDialog = null;
		/**
		 * The first failure of the run. onPostExecute finishes the screen when this is null and
		 * shows the error dialog otherwise.
		 */
		private PriorLoginUserAccessException exception = null;

		@Override
		protected void onPreExecute() {
			exception = null;
			processingDialog = new CustomDialog(AddressTabHostFragment.this.getActivity(), R.string.dlg_msg_lbl_001);
			processingDialog.show();
		}

		@Override
		protected Void doInBackground(Void... param) {
			Log.i(Constant.TAG, UpdatePriorLoginUsersTask.class.getSimpleName()+"#doInBackground [start]");
			// After the first load, get(false) reuses the cache and returns a fresh list of ids,
			// so striking ids from it below does not touch the cache.
			final PriorLoginUserSetting priorLoginUserSetting = mDestinationSettingDataHolder.getPriorLoginUserSetting();
			final List<String> priorLoginUserIds;

			try {
				// 優先ログインユーザの一覧を取得
				priorLoginUserIds = priorLoginUserSetting.get(false);
			} catch (PriorLoginUserAccessException e1) {
				Log.e(Constant.TAG, "Failed to get prior login addUser setting. " + e1.getMessage());
				exception = e1;
				return null;
			}

			// 選択済みの宛先リスト取得
			final UserSetting userSetting = mDestinationSettingDataHolder.getDestinationSetting();
			final Map<String, Object> keys = new HashMap<String, Object>();

			// 追加
			boolean isBreaked = false;
			keys.put("priorUser", "TRUE");
			StringBuilder sBuilder = new StringBuilder();
			int addCount = 0;
			// In the adding phase a group expands to its member ids. Example: a selected group
			// with members 5 and 7 plus user 9, with current priority ids [7, 12], flags 5 and 9
			// and strikes 7 from the list. That leaves [12] for the removing phase.
			for (UserSettingItem item : userSetting.getItems()) {
				// Cancellation is checked only between selected items, so a group that has started
				// runs through all its members.
				if(isCancelled()) {
					break;
				}
				UserSettingItemImpl addUser = (UserSettingItemImpl)item;
				try {
					if (addUser.getEntryKind() == Entry.EntryKind.GROUP) {
						for (String entryId : addUser.getEntryList()) {
							sBuilder.append(" " + entryId);
							addCount++;
							addPriorLoginUser(priorLoginUserSetting, priorLoginUserIds, entryId);
						}
					} else {
						sBuilder.append(" " + addUser.getEntryId());
						addCount++;
						addPriorLoginUser(priorLoginUserSetting, priorLoginUserIds, addUser.getEntryId());
					}
				} catch (PriorLoginUserAccessException e) {
					// Entries updated before the failure stay updated, and this flag skips the
					// removing phase.
					isBreaked = true;
					exception = e;
					Log.e(Constant.TAG, "Failed to update user info. entryId:" + addUser.getEntryId() + " " + e.getMessage());
					break;
				}
			}

			// 削除
			if (!isBreaked) {
				Log.i(Constant.TAG, "addUsers(" + addCount + ")" + sBuilder);
				sBuilder.setLength(0);
				int removeCount = 0;
				keys.put("priorUser", false);
				// The list now holds only ids that were flagged before and are not selected now,
				// so each of them loses its flag.
				for (String removeEntryId : priorLoginUserIds) {
					if(isCancelled()) {
						break;
					}
					sBuilder.append(" " + removeEntryId);
					removeCount++;
					try {
						priorLoginUserSetting.remove(removeEntryId);
					} catch (PriorLoginUserAccessException e) {
						Log.e(Constant.TAG, "Failed to update user info. entryId:" + removeEntryId + " " + e.getMessage());
						exception = e;
						// A failed removal ends the run at once, and later ids keep their flag.
						return null;
					}
				}
				Log.i(Constant.TAG, "removeUsers(" + removeCount + ")" + sBuilder);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void param) {
			this.processingDialog.close();
			if(!isCancelled()) {
				if(exception ==null) {
					mOpeManager.notifyOkKeyPress();
				} else {
					Log.e(Constant.TAG, "errorCode:" + exception.getErrorCode() + " " + exception.getMessage());
					// The dialog is kept in the field so ConfirmBtnListener can close it. The
					// screen stays open so OK can be pressed again.
					dialog = new CustomDialog(getActivity(), R.string.address_update_err_002);
					dialog.setRightButton(R.string.address_acc_error_002, new ConfirmBtnListener());
					dialog.setErrorCode(exception.getErrorCode());
					dialog.show();
				}
			}
		}

		/**
		 * An id that is already flagged is only struck from the local list, so the removing phase
		 * keeps its flag. Any other id is flagged through add.
		 */
		private void addPriorLoginUser(PriorLoginUserSetting priorLoginUserSetting,
				List<String> priorLoginUserIds, String entryId) throws PriorLoginUserAccessException {
			// 優先ログインユーザ状態に変更する。
			if (priorLoginUserIds.contains(entryId)) {
				// 既に優先ログインユーザである。
				if (!priorLoginUserIds.remove(entryId)) {
					Log.e(Constant.TAG, "Failed to remove from priorLoginUserIds.");
					if (!priorLoginUserIds.remove(entryId)) {
						Log.e(Constant.TAG, "Failed to remove from priorLoginUserIds. #2");
					}
				}
			} else {
				// 優先ログインユーザではない。
				priorLoginUserSetting.add(entryId);
			}
		}

	}

	/**
	 * Closes only the error dialog, and the activity stays open after a failed update.
	 */
	private class ConfirmBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// ボタン音を再生する。
			Buzzer.getInstance().play( 0 );

			// [OK]ボタンが押された場合 ログをOUT
			if(v instanceof Button) {
				Log.i(Constant.TAG, "onClick(" + ((Button)v).getText() + ")");
			}
			if(dialog != null) {
				dialog.close();
			}
		}
	}
}
