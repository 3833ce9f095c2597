/*
 * Builds a settings menu for authentication and applies changes to the auth on/off switch. onStart
 * calls showMenu. If CustomAuthUtils reports another custom auth app, showMenu shows a closing
 * dialog and stops there. Otherwise it registers a receiver and runs GetAuthPropsAsyncTask, which
 * loads Auth, AuthEx and the app setting in the background. When auth is on,
 * GetAuthServiceStateAsyncTask asks the SDK service for permissions by ordered broadcast and fills
 * up to five slot buttons in a fixed order; otherwise only the radio group is shown. Checking the
 * other radio button runs UpdateAuthPropsAsyncTask, which writes the change and finishes the
 * activity on success.
 */
package jp.co.velralio.advop.simpleauth.menu.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.common.CustomAuthUtils;
import jp.co.velralio.advop.simpleauth.framework.AuthApplication;
import jp.co.velralio.advop.simpleauth.menu.logic.AuthSettingLogic;
import jp.co.velralio.advop.simpleauth.menu.logic.AuthSettingLogicImpl;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.Auth;
import jp.co.velralio.advop.simpleauth.wrapper.rws.property.AuthEx;
import jp.co.velralio.isdk.sdkservice.panel.Buzzer;

public class MenuActivity extends Activity {

  /**
   * Compared with CustomAuthUtils.getMainReader(), so a reader settings button is enabled only for
   * the reader reported as the main one.
   */
  private static final String    VAL_NFC                   = "NFC";
  private static final String    VAL_USB                   = "USB";
  /**
   * Opacity given to disabled buttons and radio buttons; enabled ones are reset to 1.0.
   */
  private static final float     ALPHA                     = 0.3f;
  /**
   * Read from manifest meta-data in onCreate and passed to AuthSettingLogicImpl; left empty when
   * the package lookup throws.
   */
  private String                 productId                 = "";
  /**
   * Assigned only in GetAuthPropsAsyncTask.onPostExecute after both Auth and AuthEx loaded; the
   * radio listener and the priority-user button read it, and both are wired only after that point.
   */
  private AuthProp               authProp                  = null;
  private AuthSettingLogic       logic                     = null;
  /**
   * Its looper runs the result receivers of the ordered broadcasts sent from the background tasks,
   * instead of the main thread.
   */
  private HandlerThread          threadHandler             = null;
  private ActivityCloseDialog    unavailableNotificationDialog = null;
  private GetAuthPropsAsyncTask  getAuthPropTask           = null;
  private AuthAppSettingReceiver authSettingReceiver       = null;
  private ProcessingDialog       processingDialog          = null;
  /**
   * Tasks currently sharing the one processing dialog; the dialog closes only when this list
   * becomes empty. The list is also the lock guarding processingDialog.
   */
  private List<AsyncTask<?, ?, ?>> dialogTask                = new ArrayList<AsyncTask<?, ?, ?>>();
  /**
   * Index of the next free slot button, 0 to 5; getNextMenuButton advances it, removeUnusedButton
   * hides slots at or past it, hideMenu resets it to 0.
   */
  private int                    menuItem                  = 0;

  /**
   * Starts a write only when the checked button differs from authProp's current state, so checking
   * the button that already matches does nothing. For example, with auth on, checking auth_off
   * sets authProp to off and hands that same object to a new update task.
   */
  private OnCheckedChangeListener changeAuthOnOffListener = new OnCheckedChangeListener() {
    public void onCheckedChanged(RadioGroup group, int checkedId) {
      RadioButton radio = (RadioButton) findViewById(checkedId);
      Log.d("SCA", "RadioButton clicked:" + radio.getText());
      if (radio.getId() == findViewById(R.id.auth_on).getId()) {
        if (!authProp.isAuthON()) {
          UpdateAuthPropsAsyncTask updatePropTask = new UpdateAuthPropsAsyncTask();
          authProp.setAuthON(true);
          updatePropTask.execute(authProp);
        }
      } else if (radio.getId() == findViewById(R.id.auth_off).getId()) {
        if (authProp.isAuthON()) {
          UpdateAuthPropsAsyncTask updatePropTask = new UpdateAuthPropsAsyncTask();
          authProp.setAuthON(false);
          updatePropTask.execute(authProp);
        }
      } else {
        Log.e("SCA", "Unexpected radio button checked event:" + radio.getText());
      }
    }
  };
  /**
   * Opens an activity in another package by explicit class name with fixed extras;
   * FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the application context, not
   * this activity.
   */
  private OnClickListener openAddressBookBtnListener = new OnClickListener() {
    private static final String ADDRESS_BOOK_SETTING_PACKAGE = "jp.co.velralio.advop.legacyappmanager";
    private static final String ADDRESS_BOOK_SETTING_CLASS   = "jp.co.velralio.advop.legacyappmanager.LegacyAppActivity";

    private static final String EXTRA_REQUEST_CMP            = "request_cmp";
    private static final String EXTRA_REQUEST_CMP_VAL        = "4444";
    private static final String EXTRA_TYPE                   = "type";
    private static final int    EXTRA_TYPE_VAL               = 7;
    private static final String EXTRA_ICON_CODE              = "icon_code";
    private static final int    EXTRA_ICON_CODE_VAL          = 27;
    private static final String EXTRA_INFO_0                 = "info_0";
    private static final int    EXTRA_INFO_0_VAL             = 0;

    public void onClick(View v) {
      if (v instanceof Button) {
        // Taps play buzzer tone 0; the back key and load or update failures play tone 1.
        Buzzer.getInstance().play(0);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(ADDRESS_BOOK_SETTING_PACKAGE, ADDRESS_BOOK_SETTING_CLASS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(EXTRA_REQUEST_CMP, EXTRA_REQUEST_CMP_VAL);
        intent.putExtra(EXTRA_TYPE, EXTRA_TYPE_VAL);
        intent.putExtra(EXTRA_ICON_CODE, EXTRA_ICON_CODE_VAL);
        intent.putExtra(EXTRA_INFO_0, EXTRA_INFO_0_VAL);
        // A failed start is only logged; the menu stays as it is.
        try {
          getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Log.e("SCA", "Failed to start activity:" + ADDRESS_BOOK_SETTING_CLASS + "#"
              + e.getMessage());
        } catch (Exception e) {
          Log.e("SCA", "Failed to start activity:" + ADDRESS_BOOK_SETTING_CLASS + "#"
              + e.getMessage());
        }
      }
    }
  };
  /**
   * Opens a screen in this same package and passes the current on/off state as a boolean extra.
   */
  private OnClickListener         openPriorityUserSettingBtnListener = new OnClickListener()
  {
    private static final String PRIORITY_USER_SETTING_CLASS = "jp.co.velralio.advop.simpleauth.addressbook.ui.AddressActivity";

    private static final String EXTRA_IS_CUSTOM_AUTH_ON     = "IS_CUSTOM_AUTH_ON";
      public void onClick(View v) {
        if (v instanceof Button) {
          Buzzer.getInstance().play(0);
          Intent intent = new Intent();
          intent.setClassName(getPackageName(), PRIORITY_USER_SETTING_CLASS);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
          intent.putExtra(EXTRA_IS_CUSTOM_AUTH_ON, authProp.isAuthON());
          try {
            getApplicationContext().startActivity(intent);
          } catch (ActivityNotFoundException e) {
            Log.e("SCA", "Failed to start activity:" + PRIORITY_USER_SETTING_CLASS + "#"
                + e.getMessage());
          } catch (Exception e) {
            Log.e("SCA", "Failed to start activity:" + PRIORITY_USER_SETTING_CLASS + "#"
                + e.getMessage());
          }
        }
      }
  };

  /**
   * Same launch pattern as the address-book listener, without extras; the card reader and BLE
   * listeners below differ only in target class.
   */
  private OnClickListener openCardSettingBtnListener = new OnClickListener() {

    private static final String CARD_SETTING_PACKAGE = "jp.co.velralio.advop.iccd";
    private static final String CARD_SETTING_CLASS = "jp.co.velralio.advop.iccd.setting.card.CardPreferenceActivity";
    public void onClick(View v) {
      if (v instanceof Button) {
        Buzzer.getInstance().play(0);
        Intent intent = new Intent();
        intent.setClassName(CARD_SETTING_PACKAGE, CARD_SETTING_CLASS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
          getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Log.e("SCA", "Failed to start activity:" + CARD_SETTING_CLASS + "#" + e.getMessage());
        } catch (Exception e) {
          Log.e("SCA", "Failed to start activity:" + CARD_SETTING_CLASS + "#" + e.getMessage());
        }
      }
    }
  };
  private OnClickListener openCardReaderSettingBtnListener = new OnClickListener() {

    private static final String CARD_READER_SETTING_PACKAGE = "jp.co.velralio.advop.iccd";
    private static final String CARD_READER_SETTING_CLASS = "jp.co.velralio.advop.iccd.setting.reader.ReaderPreferenceActivity";
    public void onClick(View v) {
      if (v instanceof Button) {
        Buzzer.getInstance().play(0);
        Intent intent = new Intent();
        intent.setClassName(CARD_READER_SETTING_PACKAGE, CARD_READER_SETTING_CLASS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
          getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Log.e("SCA", "Failed to start activity:" + CARD_READER_SETTING_CLASS + "#" + e.getMessage());
        } catch (Exception e) {
          Log.e("SCA", "Failed to start activity:" + CARD_READER_SETTING_CLASS + "#" + e.getMessage());
        }
      }
    }
  };

  private OnClickListener openBleSettingBtnListener = new OnClickListener() {

    private static final String BLE_SETTING_PACKAGE = "jp.co.velralio.advop.iccd";
    private static final String BLE_SETTING_CLASS = "jp.co.velralio.advop.iccd.setting.ble.BlePreferenceActivity";
    public void onClick(View v) {
      if (v instanceof Button) {
        Buzzer.getInstance().play(0);
        Intent intent = new Intent();
        intent.setClassName(BLE_SETTING_PACKAGE, BLE_SETTING_CLASS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
          getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
          Log.e("SCA", "Failed to start activity:" + BLE_SETTING_CLASS + "#" + e.getMessage());
        } catch (Exception e) {
          Log.e("SCA", "Failed to start activity:" + BLE_SETTING_CLASS + "#" + e.getMessage());
        }
      }
    }
  };

  /**
   * onCreate runs once per instance; the menu itself is built in onStart, after the layout and
   * logic exist.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    try {
      // 機種判定
      ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(),
          PackageManager.GET_META_DATA);
      // A missing "productId" key yields 0, so productId becomes "0".
      productId = String.valueOf(appInfo.metaData.getInt("productId", 0));
    } catch (NameNotFoundException e) {
      productId = "";
    }

    // Name combines class name and hash code, giving each activity instance its own thread name.
    threadHandler = new HandlerThread(getClass().getSimpleName() + hashCode());
    threadHandler.start();
    setContentView(R.layout.menu);
    // Must follow setContentView, since the slot buttons are looked up in the inflated layout.
    initMenuBtns();

    Log.d("SCA", "#onCreate()");
    logic = new AuthSettingLogicImpl(productId);
  }

  /**
   * The menu is rebuilt every time the activity becomes visible and torn down in onStop, so
   * receiver and dialogs exist only while started.
   */
  @Override
  public void onStart() {
    super.onStart();
    showMenu();
  }

  @Override
  public void onStop() {
    super.onStop();
    hideMenu();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  private void showMenu() {
    // Clearing first lets onStart and the broadcast receiver both call this repeatedly: slots
    // restart at index 0 and the earlier receiver is unregistered before a new one is registered.
    hideMenu();
    // When another custom auth app exists, no task runs, so the slot buttons stay invisible and
    // authProp stays unset.
    if (new CustomAuthUtils(this).existOtherAuthCustomApp()) {
      unavailableNotificationDialog = new ActivityCloseDialog(this);
      unavailableNotificationDialog.show(R.string.disabled_menu);
    } else {
      registerReceiver();
      getAuthPropTask = new GetAuthPropsAsyncTask();
      getAuthPropTask.execute();
    }
  }

  private void hideMenu() {
    menuItem = 0;
    if (unavailableNotificationDialog != null) {
      unavailableNotificationDialog.close();
      unavailableNotificationDialog = null;
    }
    // Held so the dialog and task list are not changed while showProcessingDialog or
    // hideProcessingDialog is running.
    synchronized (dialogTask) {
      if (processingDialog != null) {
        processingDialog.close();
        processingDialog = null;
      }
      dialogTask.clear();
    }
    unregisterReceiver();
  }

  /**
   * Creates the dialog lazily. A task already in the list only updates the message; a new task is
   * added first, so a later hideProcessingDialog for it can count down correctly.
   */
  private void showProcessingDialog(AsyncTask<?, ?, ?> task, int resId) {
    synchronized (dialogTask) {
      if (processingDialog == null) {
        processingDialog = new ProcessingDialog(this);
      }

      for (AsyncTask<?, ?, ?> item : dialogTask) {
        if (item == task) {
          processingDialog.show(resId);
          return;
        }
      }

      dialogTask.add(task);
      processingDialog.show(resId);
    }
  }

  /**
   * Removes every entry equal to the task, then closes the dialog only if no task remains. For
   * example, with two tasks registered, the first to finish leaves one entry and the dialog stays
   * open.
   */
  private void hideProcessingDialog(AsyncTask<?, ?, ?> task) {
    synchronized (dialogTask) {
      Iterator<AsyncTask<?,?,?>> iterator = dialogTask.iterator();
      while(iterator.hasNext()){
        AsyncTask<?, ?, ?> item = iterator.next();
        if (item == task) {
          iterator.remove();
        }
      }

      if (dialogTask.isEmpty() && processingDialog != null) {
        processingDialog.close();
      }
    }
  }

  /**
   * INVISIBLE keeps each slot's layout space while data loads; removeUnusedButton later sets
   * unused slots to GONE.
   */
  private void initMenuBtns() {
    super.findViewById(R.id.setting_btn_1).setVisibility(View.INVISIBLE);
    super.findViewById(R.id.setting_btn_2).setVisibility(View.INVISIBLE);
    super.findViewById(R.id.setting_btn_3).setVisibility(View.INVISIBLE);
    super.findViewById(R.id.setting_btn_4).setVisibility(View.INVISIBLE);
    super.findViewById(R.id.setting_btn_5).setVisibility(View.INVISIBLE);
  }

  /**
   * Only the on/off radio group is disabled here; the slot buttons keep whatever state they had.
   */
  private void disableMenuBtns(String authBtnMessage, boolean enable) {
    setAuthOnOffRadioGroupEnabled(false);
  }

  /**
   * Called only when auth is on, so auth_on is always checked. The radios are enabled only when
   * available is true, then up to three buttons take the next slots in the order card reader, IC
   * card, BLE.
   */
  private void setMachineAdminView(boolean available) {
    RadioButton radioButton = (RadioButton) findViewById(R.id.auth_on);
    radioButton.setChecked(true);

    // ラジオボタンの設定は常にAuthON
    if (available) {
      setAuthOnOffRadioGroupEnabled(true);
    }

    // カードリーダー
    CustomAuthUtils utils = new CustomAuthUtils(this);
    // The reader button appears whenever USB is available, but it is enabled only if available is
    // true and the main reader is "USB".
    if (utils.isUsbAvailable()) {
      boolean enable = available;
      if (enable) {
        enable = VAL_USB.equals(utils.getMainReader());
      }
      Button openCardReaderSettingBtn = getNextMenuButton();
      // Null means all five slots are taken, so this button is skipped.
      if (openCardReaderSettingBtn != null) {
        openCardReaderSettingBtn.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.icon_service_card, 0, 0, 0);
        openCardReaderSettingBtn.setText(R.string.short_cut_004);
        openCardReaderSettingBtn.setEnabled(enable);
        openCardReaderSettingBtn.setVisibility(View.VISIBLE);
        if (enable) {
          openCardReaderSettingBtn.setOnClickListener(openCardReaderSettingBtnListener);
          openCardReaderSettingBtn.setAlpha(1.0f);
        } else {
          openCardReaderSettingBtn.setOnClickListener(null);
          openCardReaderSettingBtn.setAlpha(ALPHA);
        }
      }
    }

    // IC
    if (utils.isNfcAvailable()) {
      boolean enable = available;
      if (enable) {
        enable = VAL_NFC.equals(utils.getMainReader());
      }
      Button openCardSettingBtn = getNextMenuButton();
      if (openCardSettingBtn != null) {
        openCardSettingBtn.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.icon_service_iccard, 0, 0, 0);
        openCardSettingBtn.setText(R.string.short_cut_003);
        openCardSettingBtn.setEnabled(enable);
        openCardSettingBtn.setVisibility(View.VISIBLE);
        if (enable) {
          openCardSettingBtn.setOnClickListener(openCardSettingBtnListener);
          openCardSettingBtn.setAlpha(1.0f);
        } else {
          openCardSettingBtn.setOnClickListener(null);
          openCardSettingBtn.setAlpha(ALPHA);
        }
      }
    }

    // BLE
    if (utils.isBleAvailable()) {
      // Unlike the two reader buttons, the BLE button depends only on available, not on the main
      // reader.
      boolean enable = available;
      Button openBleSettingBtn = getNextMenuButton();
      if (openBleSettingBtn != null) {
        openBleSettingBtn.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.icon_service_bluetooth, 0, 0, 0);
        openBleSettingBtn.setText(R.string.short_cut_006);
        openBleSettingBtn.setEnabled(enable);
        openBleSettingBtn.setVisibility(View.VISIBLE);
        if (enable) {
          openBleSettingBtn.setOnClickListener(openBleSettingBtnListener);
          openBleSettingBtn.setAlpha(1.0f);
        } else {
          openBleSettingBtn.setOnClickListener(null);
          openBleSettingBtn.setAlpha(ALPHA);
        }
      }
    }
  }

  /**
   * Every caller runs this before setMachineAdminView, so the address book takes the first free
   * slot and priority user the next; reader buttons follow. Example: with USB and NFC available,
   * the slots are address book, priority user, card reader, IC card.
   */
  private void setUserAdminView(boolean available) {
    // アドレス帳
    Button openAddressBookBtn = getNextMenuButton();
    if (openAddressBookBtn != null) {
      openAddressBookBtn.setCompoundDrawablesWithIntrinsicBounds(
          R.drawable.icon_service_address, 0, 0, 0);
      openAddressBookBtn.setText(R.string.short_cut_001);
      openAddressBookBtn.setVisibility(View.VISIBLE);
      // Needs both the application's menu context flag and the caller's permission; either one
      // missing greys the button out.
      if (isAddressBookEnabled() && available) {
        openAddressBookBtn.setEnabled(true);
        openAddressBookBtn.setOnClickListener(openAddressBookBtnListener);
        openAddressBookBtn.setAlpha(1.0f);
      } else {
        openAddressBookBtn.setEnabled(false);
        openAddressBookBtn.setOnClickListener(null);
        openAddressBookBtn.setAlpha(ALPHA);
      }
    }

    // 優先ユーザ設定
    Button openPriorityUserSettingBtn = getNextMenuButton();
    if (openPriorityUserSettingBtn != null) {
      openPriorityUserSettingBtn.setCompoundDrawablesWithIntrinsicBounds(
          R.drawable.icon_service_priorityuser, 0, 0, 0);
      openPriorityUserSettingBtn.setText(R.string.short_cut_002);
      openPriorityUserSettingBtn.setEnabled(available);
      openPriorityUserSettingBtn.setVisibility(View.VISIBLE);
      if (available) {
        openPriorityUserSettingBtn.setOnClickListener(openPriorityUserSettingBtnListener);
        openPriorityUserSettingBtn.setAlpha(1.0f);
      } else {
        openPriorityUserSettingBtn.setOnClickListener(null);
        openPriorityUserSettingBtn.setAlpha(ALPHA);
      }
    }
  }

  private void setAdminView() {
    setUserAdminView(true);
    setMachineAdminView(true);
  }

  /**
   * The radio group is enabled only when authState has a non-empty USER_ID and
   * MACHINE_ADMIN_PERMISSION equal to "all". A null authState, which happens when the app setting
   * was consistent, leaves it disabled. A missing USER_ID key gives null from getString, so only
   * the permission check decides.
   */
  private void setAuthOffView(Bundle authState) {
    ((RadioButton) findViewById(R.id.auth_off)).setChecked(true);
    boolean authButtonEnable = false;

    // ユーザ権限に応じて有効無効を切り替え
    if (authState != null) {
      if (("").equals(authState.getString("USER_ID"))) {
        authButtonEnable = false;
      } else {
        authButtonEnable = "all".equals(authState
                          .getString("MACHINE_ADMIN_PERMISSION"));
      }
    }
    setAuthOnOffRadioGroupEnabled(authButtonEnable);
  }

  /**
   * Enabling attaches the check listener and a beep on each button. Disabling only greys the
   * buttons and turns them off; it does not detach listeners attached earlier.
   */
  private void setAuthOnOffRadioGroupEnabled(boolean enable) {
    RadioButton radioOn  = (RadioButton) super.findViewById(R.id.auth_on);
    RadioButton radioOff = (RadioButton) super.findViewById(R.id.auth_off);
    radioOn.setText(R.string.auth_enable);
    radioOff.setText(R.string.auth_disable);

    RadioGroup authOnOffGroup = ((RadioGroup) this.findViewById(R.id.RadioButton01));
    authOnOffGroup.setVisibility(View.VISIBLE);
    authOnOffGroup.setEnabled(enable);
    if (enable) {
      authOnOffGroup.setOnCheckedChangeListener(changeAuthOnOffListener);
    }
    // Every child of the group is cast to RadioButton, so the layout must hold only radio buttons
    // there.
    for (int i = 0; i < authOnOffGroup.getChildCount(); i++) {
      RadioButton radio = (RadioButton) authOnOffGroup.getChildAt(i);
      radio.setVisibility(View.VISIBLE);
      radio.setEnabled(enable);
      if (enable) {
        radio.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            Buzzer.getInstance().play(0);
          }
        });
        radio.setAlpha(1.0f);
      } else {
        radio.setAlpha(ALPHA);
      }
    }
  }

  /**
   * The back key never reaches super, so it cannot close this activity; it only beeps once on
   * key-down. All other keys get default handling.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent keyEvent) {
    boolean result = true;
    switch (keyEvent.getKeyCode()) {
    case KeyEvent.KEYCODE_BACK:
      if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
        Buzzer.getInstance().play(1);
      }
      // 処理を消費
      break;
    default:
      result = super.dispatchKeyEvent(keyEvent);
      break;
    }
    return result;
  }

  private boolean isAddressBookEnabled() {
    MenuContext menuContext = (MenuContext) ((AuthApplication)
                                getApplicationContext()).getAuthContext("CONTEXT_MENU");
    // Without a registered "CONTEXT_MENU" context the address book counts as disabled.
    return (menuContext == null) ? false : menuContext.isAddressBookEnabled();
  }

  private void registerReceiver() {
    // A new receiver object is made on each call; callers rely on hideMenu or unregisterReceiver
    // having dropped the previous one.
    authSettingReceiver = new AuthAppSettingReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction(AuthAppSettingReceiver.ACTION_NOTIFY_CUSTOM_AUTH_APP_SETTING);
    super.registerReceiver(authSettingReceiver, filter);
    Log.d("SCA", "registered: ACTION_NOTIFY_CUSTOM_AUTH_APP_SETTING");
  }

  /**
   * Null check makes repeated calls harmless, since hideMenu and the update task may both call
   * this.
   */
  private void unregisterReceiver() {
    if (authSettingReceiver != null) {
      super.unregisterReceiver(authSettingReceiver);
      authSettingReceiver = null;
      Log.d("SCA", "unregistered: ACTION_NOTIFY_CUSTOM_AUTH_APP_SETTING");
    }
  }

  /**
   * Maps menuItem 0 to 4 onto the five slot ids and advances only when a button is returned. After
   * five calls menuItem is 5, and every later call returns null without advancing.
   */
  private Button getNextMenuButton() {
    Button button = null;
    switch (menuItem) {
      case 0:
        button = (Button) findViewById(R.id.setting_btn_1);
        break;
      case 1:
        button = (Button) findViewById(R.id.setting_btn_2);
        break;
      case 2:
        button = (Button) findViewById(R.id.setting_btn_3);
        break;
      case 3:
        button = (Button) findViewById(R.id.setting_btn_4);
        break;
      case 4:
        button = (Button) findViewById(R.id.setting_btn_5);
        break;
      default:
        break;
    }
    if (button != null) {
      menuItem ++;
    }
    return button;
  }

  /**
   * Sets slots at index menuItem and beyond to GONE. For example, menuItem 3 hides slots 4 and 5.
   */
  private void removeUnusedButton() {
    if (menuItem < 1) {
      Button button = (Button) findViewById(R.id.setting_btn_1);
      if (button != null) {
        button.setVisibility(View.GONE);
      }
    }
    if (menuItem < 2) {
      Button button = (Button) findViewById(R.id.setting_btn_2);
      if (button != null) {
        button.setVisibility(View.GONE);
      }
    }
    if (menuItem < 3) {
      Button button = (Button) findViewById(R.id.setting_btn_3);
      if (button != null) {
        button.setVisibility(View.GONE);
      }
    }
    if (menuItem < 4) {
      Button button = (Button) findViewById(R.id.setting_btn_4);
      if (button != null) {
        button.setVisibility(View.GONE);
      }
    }
    if (menuItem < 5) {
      Button button = (Button) findViewById(R.id.setting_btn_5);
      if (button != null) {
        button.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Registered without a handler, so onReceive runs on the main thread; showMenu then unregisters
   * this receiver and registers a fresh one.
   */
  private class AuthAppSettingReceiver extends BroadcastReceiver {
    public static final String ACTION_NOTIFY_CUSTOM_AUTH_APP_SETTING
      = "jp.co.velralio.advop.auth.NOTIFY_CUSTOM_AUTH_APP_SETTING";

    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if (ACTION_NOTIFY_CUSTOM_AUTH_APP_SETTING.equals(action)) {
        showMenu();
      }
    }
  }

  /**
   * Loads the stored settings; authState is filled only when the app setting check fails and is
   * read in onPostExecute.
   */
  private class GetAuthPropsAsyncTask extends AsyncTask<Void, Void, AuthProp> {
    private Bundle authState = null;

    protected void onPreExecute() {
      // Runs on the main thread before doInBackground, so the dialog and the disabled radios
      // appear before loading starts.
      showProcessingDialog(this, R.string.get_auth_001);
      disableMenuBtns(null, false);
    }

    protected AuthProp doInBackground(Void... params) {
      Auth auth = logic.getAuthProp();
      AuthEx authEx = logic.getAuthExProp();
      // A false result also triggers a service-state query whose bundle decides in setAuthOffView
      // whether the user may switch auth on.
      boolean authAppConsistent = logic.getAuthAppSetting(getApplicationContext());
      if (!authAppConsistent) {
        authState = getServiceState();
      }
      return new AuthProp(auth, authEx, authAppConsistent);
    }

    protected void onPostExecute(AuthProp authProp) {
      hideProcessingDialog(this);
      // Both Auth and AuthEx are required; if either is missing, the menu is replaced by a closing
      // dialog and an error tone.
      if (authProp.getAuth() == null) {
        Log.e("SCA", "Failed to get Auth in GetAuthPropsAsyncTask.");
        new ActivityCloseDialog(MenuActivity.this).show(R.string.get_auth_err_001);
        Buzzer.getInstance().play(1);
      } else if (authProp.getAuthEx() == null) {
        Log.e("SCA", "Failed to get AuthEx in GetAuthPropsAsyncTask.");
        new ActivityCloseDialog(MenuActivity.this).show(R.string.get_auth_err_001);
        Buzzer.getInstance().play(1);
      } else {
        Log.i("SCA", "AuthProp#isAuthON() : " + authProp.isAuthON());
        MenuActivity.this.authProp = authProp;
        // Auth on needs a second query for permissions before any slot button is built; auth off
        // shows only the radio group.
        if (MenuActivity.this.authProp.isAuthON()) {
          GetAuthServiceStateAsyncTask task = new GetAuthServiceStateAsyncTask();
          task.execute();
        } else {
          setAuthOffView(authState);
        }
      }
    }

    /**
     * Sends an ordered broadcast, guarded by a permission, whose final receiver runs on the
     * handler thread, then reads that receiver's result extras. It never returns null; an empty
     * Bundle stands in, which setAuthOffView treats as missing keys.
     */
    private Bundle getServiceState() {
      Intent intent = new Intent("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE");
      intent.putExtra("PACKAGE_NAME", getPackageName());

      AuthServiceStateReceiver resultReceiver =
          new AuthServiceStateReceiver();
      Handler handler = new Handler(threadHandler.getLooper());
      MenuActivity.this.sendOrderedBroadcast(intent, "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_CMD_PERMISSION",
          resultReceiver, handler, 0, null, null);

      Bundle result = resultReceiver.getResultExtras();
      if (result == null) {
        result = new Bundle();
      }
      return result;
    }
  }

  /**
   * Runs without the processing dialog and, in onPostExecute, builds the slot buttons from the
   * permissions reported by the SDK service.
   */
  private class GetAuthServiceStateAsyncTask
          extends AsyncTask<Void, Void, AuthServiceState> {
    private static final String ACTION = "jp.co.velralio.isdk.sdkservice.auth.custom.ui.GET_AUTH_SERVICE_STATE";
    private static final String PERMISSION = "jp.co.velralio.isdk.sdkservice.auth.CUSTOM_UI_CMD_PERMISSION";

    @Override
    protected AuthServiceState doInBackground(Void... params) {
      Intent intent = new Intent(ACTION);
      intent.putExtra("PACKAGE_NAME", getPackageName());

      AuthServiceStateReceiver resultReceiver =
          new AuthServiceStateReceiver();
      Handler handler = new Handler(threadHandler.getLooper());
      MenuActivity.this.sendOrderedBroadcast(intent, PERMISSION, resultReceiver, handler,
          0, null, null);

      Bundle result = resultReceiver.getResultExtras();
      return new AuthServiceState(result);
    }

    @Override
    protected void onPostExecute(AuthServiceState authServiceState) {
      // Four cases: both permissions enable everything; machine-admin only greys the user buttons;
      // user-admin only greys the reader buttons and the radios; neither greys all of them.
      if (authServiceState.hasMachineAdminPermission() && authServiceState.hasUserAdminPermission()) {
        Log.d("SCA", "UserAdmin+MachineAdmin");
        setAdminView();
      } else if (authServiceState.hasMachineAdminPermission()) {
        Log.d("SCA", "MachineAdmin");
        setUserAdminView(false);
        setMachineAdminView(true);
      } else if (authServiceState.hasUserAdminPermission()) {
        Log.d("SCA", "UserAdmin");
        setUserAdminView(true);
        setMachineAdminView(false);
        // setMachineAdminView(false) only leaves the radios as they were, so they are disabled
        // here explicitly.
        setAuthOnOffRadioGroupEnabled(false);
      } else {
        Log.d("SCA", "NoPermission");
        setUserAdminView(false);
        setMachineAdminView(false);
        setAuthOnOffRadioGroupEnabled(false);
      }
      // Runs after every slot has been handed out, so only slots this pass did not use are hidden.
      removeUnusedButton();
    }
  }

  /**
   * Writes the changed on/off state. On success the activity finishes; on failure a closing dialog
   * is shown.
   */
  private class UpdateAuthPropsAsyncTask extends AsyncTask<AuthProp, Void, AuthProp> {

    protected void onPreExecute() {
      showProcessingDialog(this, R.string.update_auth_001);
      disableMenuBtns("認証情報更新中", true);
      // While the update runs, settings notifications do not reach showMenu, so the menu is not
      // rebuilt during the write.
      unregisterReceiver();
    }

    protected AuthProp doInBackground(AuthProp... authProp) {
      if ((authProp == null) || (authProp.length == 0)) {
        return null;
      }

      // Starts as the requested on/off value, is passed to updateAuthAppSetting, and is replaced
      // by its result; if the Auth write fails, the requested value is returned unchanged.
      boolean authAppConsistent = authProp[0].isAuthON();
      Auth auth = updateAuthProp(authProp[0]);
      if (auth != null) {
        authAppConsistent = logic.updateAuthAppSetting(MenuActivity.this, authAppConsistent);
      }
      // AuthEx is not reloaded, so onPostExecute checks only the Auth part.
      return new AuthProp(auth, null, authAppConsistent);
    }

    /**
     * Sends a copy of the loaded values, or an empty map when no Auth is held, to the logic and
     * returns the Auth it reports back.
     */
    private Auth updateAuthProp(AuthProp authProp) {
      Map<String, Object> cloneAuth = null;
      if (authProp.getAuth() != null) {
        cloneAuth = authProp.getAuth().cloneValues();
      } else {
        cloneAuth = new HashMap<String, Object>();
      }
      return logic.updateAuthProp(cloneAuth);
    }

    protected void onPostExecute(AuthProp authProp) {
      hideProcessingDialog(this);
      if (authProp.getAuth() == null) {
        Log.e("SCA", "Failed to update Auth in UpdateAuthPropsAsyncTask.");
        // On failure the receiver removed in onPreExecute is registered again, so later settings
        // notifications rebuild the menu.
        new ActivityCloseDialog(MenuActivity.this).show(R.string.update_auth_err_001);
        Buzzer.getInstance().play(1);
        registerReceiver();
      } else {
        MenuActivity.super.finish();
      }
    }
  }
}
