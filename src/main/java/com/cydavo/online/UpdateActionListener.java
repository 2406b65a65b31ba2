/*
 * Told which update dialog button was pressed: cancel or update.
 */
package com.cydavo.online;

/**
 * 更新对话框按钮回调
 */
public interface UpdateActionListener {
    void onCancel();

    void onUpdate();
}
