/*
 * Builds the login guidance dialog shown while the user logs in by card or phone. init must run
 * before createView, because its flags choose between the normal and one-shot layouts, pick the
 * guide text and image, and decide whether the manual entry button appears. Every button sends a
 * dialog event to the DispController, tagged with the LOGIN_CARD state and carrying no payload.
 * The normal layout also wires a language button, which the one-shot layout lacks.
 */
package jp.co.velralio.advop.simpleauth.ui.screen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.simpleauth.R;
import jp.co.velralio.advop.simpleauth.ui.DispController;
import jp.co.velralio.advop.simpleauth.ui.IAuthWinManager;

/**
 * ログイン画面
 */
public class LoginCardScreen extends AbstractAuthScreen {

    /** ログイン画面で手動入力が可能かどうか */
    private boolean mIsUseLoginInput = false;
    /**
     * Selects the one-shot layout and strings. It is set only through init.
     */
    private boolean isOneshot = false;
    /**
     * Together with sdAvailable, this flag chooses the guide text and image.
     */
    private boolean cardAvailable = false;
    private boolean sdAvailable = false;

    /**
     * コンストラクタ
     * @param mngr IAuthWinManager
     * @param context コンテキスト
     * @param controller DispController
     */
    public LoginCardScreen(IAuthWinManager mngr, Context context,
            DispController controller) {
        super(context, controller, DispController.DispState.LOGIN_CARD);
    }

    /**
     * Stores the flags used by the next createView. A view that was already built is not updated.
     */
    public void init(boolean useLoginInput,boolean cardAvaiable,boolean sdAvaiable,
            boolean oneshot) {
        mIsUseLoginInput = useLoginInput;
        cardAvailable = cardAvaiable;
        sdAvailable = sdAvaiable ;
        isOneshot = oneshot;
    }

    public boolean isOneshotMode() {
        return isOneshot;
    }
    /*
     * (non-Javadoc)
     * @see AuthScreen#createView()
     */
    @Override
    public View createView() {
        // The layout is chosen from isOneshot at call time, so calling init afterwards affects
        // only later views.
        return (!isOneshot)?(createViewNormal()):(createViewOneshot());
    }

    private View createViewNormal() {
        View root = LayoutInflater.from(this.mContext).inflate(
                R.layout.card, null);
        root.setFocusable(true);
        TextView message = (TextView) root.findViewById(R.id.message);
        if (message != null) {
            // Card and phone both available picks the combined text, and phone alone picks the
            // phone text. Any other case, including neither flag set, falls back to the card text.
            // For example, cardAvailable=true with sdAvailable=false gives card_001.
            if(cardAvailable && sdAvailable)
                message.setText(R.string.card_ble_001);
            else if(sdAvailable)
                message.setText(R.string.ble_001);
            else
                message.setText(R.string.card_001);
        }

        ImageView loginImage = (ImageView) root.findViewById(R.id.login_image);
        if (loginImage != null) {
            // The image follows the same three-way rule as the text, so the guide text and guide
            // image always describe the same login method.
            if(cardAvailable && sdAvailable)
                loginImage.setImageResource(R.drawable.sys_icon_loginguide_cardandphone);
            else if(sdAvailable)
                loginImage.setImageResource(R.drawable.sys_icon_loginguide_phone);
            else
                loginImage.setImageResource(R.drawable.sys_icon_loginguideanimation);
        }
        // 閉じるボタン
        root.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // No payload is passed; the controller distinguishes the sender by
                        // mDispState.
                        mDispController.rcvDialogEvent(
                                DispController.AuthEvent.DIALOG_ACT_CLOSE, null, mDispState);
                    }
                });
        //入力ボタン
        root.findViewById(R.id.exec).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDispController.rcvDialogEvent(
                                DispController.AuthEvent.DIALOG_ACT_CONTINUE, null, mDispState);
                    }
                });
        // GONE frees the button's layout space instead of leaving a blank gap. Disabling the
        // button as well keeps its click listener from firing.
        if (!mIsUseLoginInput) {
            // 手動入力での使用が出来ない場合
            // 入力ボタン非活性
            root.findViewById(R.id.exec).setEnabled(false);
            // 入力ボタン非表示（レイアウトスペースを開放する）
            root.findViewById(R.id.exec).setVisibility(View.GONE);
        }
        //多言語ボタン
        root.findViewById(R.id.lang).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The language change is reported like any other dialog action, and the
                        // controller decides what to rebuild.
                        mDispController.rcvDialogEvent(
                                DispController.AuthEvent.DIALOG_ACT_LANG_CHANGE, null,
                                mDispState);
                    }
                });
        return root;
    }

    /**
     * Follows the same steps as the normal layout, but uses the one-shot layout and strings and
     * wires no language button.
     */
    private View createViewOneshot() {
        View root = LayoutInflater.from(this.mContext).inflate(
                R.layout.card_oneshot, null);
        root.setFocusable(true);
        TextView message = (TextView) root.findViewById(R.id.message);
        if (message != null) {
            // Uses the same availability rule as the normal text. For example, sdAvailable=true
            // with cardAvailable=false gives oneshot_ble.
            if(cardAvailable && sdAvailable)
                message.setText(R.string.oneshot_card_ble);
            else if(sdAvailable)
                message.setText(R.string.oneshot_ble);
            else
                message.setText(R.string.oneshot_card);
        }

        ImageView loginImage = (ImageView) root.findViewById(R.id.login_image);
        if (loginImage != null) {
            if(cardAvailable && sdAvailable)
                loginImage.setImageResource(R.drawable.sys_icon_loginguide_cardandphone);
            else if(sdAvailable)
                loginImage.setImageResource(R.drawable.sys_icon_loginguide_phone);
            else
                loginImage.setImageResource(R.drawable.sys_icon_loginguideanimation);
        }
        // 閉じるボタン
        root.findViewById(R.id.close).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDispController.rcvDialogEvent(
                                DispController.AuthEvent.DIALOG_ACT_CLOSE, null, mDispState);
                    }
                });
        //入力ボタン
        root.findViewById(R.id.exec).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDispController.rcvDialogEvent(
                                DispController.AuthEvent.DIALOG_ACT_CONTINUE, null, mDispState);
                    }
                });

        // The manual entry button is hidden here too when manual input is not allowed, so both
        // layouts obey the same init flag.
        if (!mIsUseLoginInput) {
            // 手動入力での使用が出来ない場合
            // 入力ボタン非活性
            root.findViewById(R.id.exec).setEnabled(false);
            // 入力ボタン非表示（レイアウトスペースを開放する）
            root.findViewById(R.id.exec).setVisibility(View.GONE);
        }
        return root;
    }
}
