/*
 * Gives one shared instance. Its killGame ends the current process, and its showGameOverPrompt
 * opens a two-button dialog on the given activity where only the confirm button calls killGame.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

public class JavaUtils
{
    public enum KILL_TYPE { KILL_BY_PID }

    private static final JavaUtils instance = new JavaUtils();

    public static JavaUtils getInstance()
    {
        return instance;
    }

    // 结束游戏进程
    public void killGame(KILL_TYPE type)
    {
        // The type argument is not read; the process ends by its own pid whatever value is passed.
        Process.killProcess(Process.myPid());
    }

    // 渠道未提供退出界面时，询问是否退出游戏
    public void showGameOverPrompt(Activity activity)
    {
        new AlertDialog.Builder(activity).setTitle("退出游戏").setMessage("确定要退出游戏吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        killGame(KILL_TYPE.KILL_BY_PID);
                    }
                })
                .setNegativeButton("取消", null).show();
    }
}
