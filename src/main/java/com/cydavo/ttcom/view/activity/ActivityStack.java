/*
 * Process-wide singleton that keeps Activity instances in push order, bottom first. Callers can
 * reach the top or bottom one, and can finish activities singly, by class, above a given class, or
 * all at once. The backing Stack is created on the first push, so every reader treats a null stack
 * as empty. Removal calls finish on the activity and then drops it from the stack.
 */
package com.cydavo.ttcom.view.activity;

import android.app.Activity;

import java.util.Stack;

public class ActivityStack {

    private static ActivityStack instance;
    private Stack<Activity> activities;

    protected ActivityStack() {
    }

    /**
     * Creates the single instance on first use; the second null check inside the lock keeps two
     * threads that both saw null from each building an instance.
     */
    public static ActivityStack getInstance() {
        if (instance == null) {
            synchronized (ActivityStack.class) {
                if (instance == null) {
                    instance = new ActivityStack();
                }
            }
        }
        return instance;
    }

    /**
     * 入栈
     *
     * @param activity activity
     */
    public void push(Activity activity) {

        // Null activities are ignored, so this method never puts null on the stack.
        if (activity == null) {
            return;
        }

        if (activities == null) {
            activities = new Stack<>();
        }
        activities.add(activity);
    }

    /**
     * 获取栈顶元素
     *
     * @return activity
     */
    public Activity getTopActivity() {
        // lastElement is the most recent push. An unset or empty stack yields null, which the
        // finish loops below use as their stop signal.
        return activities != null && !activities.empty() ? activities.lastElement() : null;
    }

    /**
     * 获取栈底元素
     *
     * @return activity
     */
    public Activity getBottomActivity() {
        return activities != null && !activities.empty() ? activities.firstElement() : null;
    }

    /**
     * 删除并关闭指定activity
     */
    public void removeActivity(Activity activity) {

        if (activity == null) {
            return;
        }

        if (activities == null || activities.isEmpty()) {
            return;
        }

        activity.finish();
        activities.remove(activity);
    }

    /**
     * 删除并关闭指定class的activity
     */
    public void finishActivity(Class cls) {

        if (activities == null) {
            return;
        }

        // Only the first activity of exactly that class, counted from the bottom, is finished,
        // because getClass is compared with equals and subclasses do not match. The break also
        // ends the loop right after the stack is changed, so the fail-fast iterator is not stepped
        // again.
        for (Activity activity : activities) {
            if (activity != null && activity.getClass().equals(cls)) {
                removeActivity(activity);
                break;
            }
        }
    }

    /**
     * 删除并关闭指定class的上层的activity
     */
    public void finishActivitiesAbove(Class cls) {

        // Finishes and pops from the top until the top is of class cls, which stays open; if no
        // such class is present, the loop runs until the stack is empty. Example: with stack A, B,
        // C and cls A, C and then B are finished and A is left.
        while (true) {
            Activity topActivity = getTopActivity();

            if (topActivity == null) {
                break;
            }

            if (topActivity.getClass().equals(cls)) {
                break;
            }

            removeActivity(topActivity);
        }
    }

    /**
     * 删除并关闭所有的保存在栈中的activity
     */
    public void finishAllActivities() {
        // Each pass removes the current top, so the loop ends when getTopActivity returns null.
        while (true) {
            Activity topActivity = getTopActivity();

            if (topActivity == null) {
                break;
            }

            removeActivity(topActivity);
        }
    }

    /**
     * 获取当前栈内activity数量
     *
     * @return activity栈长度
     */
    public int getActivityCount() {

        if (activities != null) {
            return activities.size();
        }

        return 0;
    }
}
