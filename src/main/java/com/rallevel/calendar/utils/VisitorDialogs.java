package com.rallevel.calendar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.view.CustomDialog;

/**
 * Prompts of the browse (visitor) mode, in which the user has not accepted the agreement and the
 * app offers only its plain calendar.
 */
public class VisitorDialogs {

    /**
     * After the agreement was declined: enter browse mode, or leave the app. The agreement stays
     * unaccepted, so it is offered again at the next start.
     */
    public static void showVisitorModeDialog(final Activity activity) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(activity);
        builder.setTitle("提示");
        builder.setMessage("不同意用户协议和隐私政策，您可以进入浏览模式，仅使用基本的日历功能。");
        builder.setCancelable(false);
        builder.setPositiveButton("进入浏览模式", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new CalendarPreferences(activity).setVisitorMode(true);
                // The main screen, by name.
                Intent intent = new Intent();
                intent.setClassName(activity, "com.rallevel.calendar.MainTab");
                activity.startActivity(intent);
                activity.finish();
            }
        });
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.create().show();
    }

    /**
     * A feature needing the agreement was tapped in browse mode: offers to read and accept the
     * agreement, which the launcher screen shows again while it is unaccepted.
     */
    public static void showVisitorDialog(final Context context) {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(context);
        builder.setTitle("提示");
        builder.setMessage("当前为浏览模式，使用该功能需要先同意用户协议和隐私政策。");
        builder.setPositiveButton("去同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
    }
}
