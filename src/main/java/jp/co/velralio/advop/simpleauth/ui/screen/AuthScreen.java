package jp.co.velralio.advop.simpleauth.ui.screen;

import android.view.View;

/**
 * Contract for a screen that builds its own view when asked.
 */
public interface AuthScreen {
    /**
     * 対象のViewを作成する。
     * @return View
     */
    View createView();
}
