package com.cydavo.home.presenter;

import android.text.TextUtils;

import com.cydavo.home.api.AccountApi;
import com.cydavo.http.entity.BaseJson;
import com.cydavo.home.presenter.base.BasePresenter;
import com.cydavo.home.presenter.view.StatusView;
import com.cydavo.http.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * AccountPresenter
 */

public class AccountPresenter extends BasePresenter<StatusView> {

    public AccountPresenter(StatusView view) {
        super(view);
    }

    /**
     * @param tag    the request tag; nothing is sent when empty
     * @param email  the account email
     * @param passwd the new password
     * @param prepwd the previous password
     */
    public void changePassword(final String tag, final String email, final String passwd, String prepwd) {
        // An empty tag returns without a request or any view callback.
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        final Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        // Same endpoint as resetPassword; type "1" goes with prepwd, while type "2" there goes
        // with valcode.
        params.put("type", "1");
        params.put("prepwd", prepwd);
        params.put("passwd", passwd);

        AccountApi.submitPasswordChange(params, tag, new ResponseCallback<BaseJson>() {
            @Override
            public void onSuccess(BaseJson baseJson) {
                // Callbacks report only while a view is set.
                if (null != view) {
                    // The new password is handed back so the view can use it on either outcome.
                    view.onStatusDetail(baseJson.getRet(), baseJson.getMsg(), passwd);
                }
            }

            @Override
            public void onFailure(int code, String message, BaseJson baseJson) {
                if (null != view) {
                    // On failure the code and message are reported; the body is ignored.
                    view.onStatusDetail(code, message, passwd);
                }
            }
        });
    }

    /**
     * @param tag     the request tag; nothing is sent when empty
     * @param email   the account email
     * @param passwd  the new password
     * @param valcode the verification code
     */
    public void resetPassword(final String tag, final String email, final String passwd, String valcode) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        final Map<String, Object> params = new HashMap<>();
        params.put("email", email);
        // Type "2" marks a change by verification code rather than by previous password.
        params.put("type", "2");
        params.put("valcode", valcode);
        params.put("passwd", passwd);

        AccountApi.submitPasswordChange(params, tag, new ResponseCallback<BaseJson>() {
            @Override
            public void onSuccess(BaseJson baseJson) {
                if (null != view) {
                    view.onStatus(baseJson.getRet(), baseJson.getMsg());
                }
            }

            @Override
            public void onFailure(int code, String message, BaseJson baseJson) {
                if (null != view) {
                    view.onStatus(code, message);
                }
            }
        });
    }
}
