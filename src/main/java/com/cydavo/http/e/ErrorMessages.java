/*
 * Turns the error codes produced by the JSON listeners into localized text.
 */
package com.cydavo.http.e;

import android.content.Context;

import com.cydavo.http.R;

public class ErrorMessages {
    /**
     * 返回错误码对应的文字提示
     * @param context 上下文
     * @param error 错误码
     * @return 错误码对应的文字提示
     */
    public static String getErrorMessage(Context context, int error, String msg){
        if(context == null){
            return "";
        }
        // Codes 2 to 6 are replaced by string resources; any other code, such as -1001 or a server
        // ret, returns msg unchanged.
        String message = msg;
        switch (error){
            case 2:
                message = context.getString(R.string.network_error);
                break;
            case 3:
                message = context.getString(R.string.connection_to_network_timed_out);
                break;
            case 4:
                message = context.getString(R.string.unable_to_connect_to_the_network);
                break;
            case 5:
                message = context.getString(R.string.server_error);
                break;
            case 6:
                message = context.getString(R.string.redirect_error);
                break;

        }
        return message;
    }
}
