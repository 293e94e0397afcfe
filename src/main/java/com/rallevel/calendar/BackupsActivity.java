/*
 * Backs up and restores the app's two SQLite databases, ddnDatabase and birthdaydb, to and from a
 * fixed folder at the root of external storage. Each button first goes through startBackup or
 * startRecover, which check storage access by platform level: all-files access on Android 11 and
 * up, runtime read/write permission on 6.0 to 10, and nothing below that. When access is present
 * they call performBackup or performRecover, which confirm through a dialog and then copy files.
 * When access is missing they ask for it with request code 1024 for backup or 1025 for restore,
 * and on Android 11 and up onActivityResult resumes the matching action. The settings field
 * decides whether the in-layout permission panel or a toast is shown, and
 * onRequestPermissionsResult updates it.
 */
package com.rallevel.calendar;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.rallevel.calendar.account.crypto.ToastUtils;
import com.rallevel.calendar.base.BaseSkinActivity;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.FileUtils;
import com.rallevel.calendar.view.CustomDialog;
import com.rallevel.calendar.weather.util.AssetCopier;

import java.io.File;

public class BackupsActivity extends BaseSkinActivity {
    /**
     * Created in onCreate and read for the theme type and for whether the permission panel may be
     * shown.
     */
    CalendarPreferences settings;
    /**
     * Bound by ButterKnife in onCreate. It is shown while runtime storage permission is being
     * requested and hidden when the result arrives.
     */
    @BindView(R.id.permission_dialog)
    LinearLayout permissionDialog;

    private void startBackup() {
        // On Android 11 and up, all-files access is needed to write at the storage root. Without
        // it the system settings screen opens, and onActivityResult with code 1024 picks up from
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                performBackup();
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1024);
                ToastUtils.show3(BackupsActivity.this, "请打开权限才能继续数据备份和恢复");
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            // Both permissions must be granted; if either is missing, a request goes out with code
            // 1024.
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // isPermissionShow turns false once read access has been denied with no rationale
                // left to show, so later attempts fall back to a toast instead of the panel.
                if (settings != null && settings.isPermissionShow()) {
                    permissionDialog.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, "请打手动开存储权限", Toast.LENGTH_LONG).show();
                }
                // The request goes out whether the panel or the toast was shown. Its result only
                // hides the panel and does not start the backup.
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1024);
            } else {
                performBackup();
            }
        } else {
            performBackup();
        }
    }

    /**
     * Nothing is written until the positive button is pressed; the cancel button only dismisses
     * the dialog.
     */
    private void performBackup() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setTitle("");
        builder.setMessage("日历将为您完成备份操作，将会替换掉之前备份的文件。");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatService.onEvent(BackupsActivity.this, "导出数据", "导出数据");
                // If storage is unavailable, nothing is copied and a failure toast appears.
                if (AssetCopier.isStorageAvailable()) {
                    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    File dir = new File(path + "/日历数据备份与恢复/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Starts true and turns false if either copy fails. A database that does not
                    // exist on the device is skipped and does not count as a failure.
                    boolean saved = true;
                    File backupFile = new File(path + "/日历数据备份与恢复/ddnDatabase");
                    File databaseFile = getDatabasePath("ddnDatabase");
                    if (databaseFile.exists()) {
                        // Removes -shm and -wal files left in the backup folder, so after this run
                        // the folder holds only the freshly checkpointed main file for this
                        // database.
                        File delShm = new File(path + "/日历数据备份与恢复/ddnDatabase-shm");
                        if (delShm.exists()) {
                            delShm.delete();
                        }
                        File delWal = new File(path + "/日历数据备份与恢复/ddnDatabase-wal");
                        if (delWal.exists()) {
                            delWal.delete();
                        }
                        // Must run before the copy: it folds pending write-ahead log content into
                        // the main file, so the single copied file holds every committed change.
                        checkpoint(databaseFile);
                        if (!FileUtils.copyFile(databaseFile, backupFile)) {
                            saved = false;
                        }

                        notifyMediaScanner(backupFile.getPath());
                    }


                    File birthdayDatabaseFile = getDatabasePath("birthdaydb");
                    File birthdayBackupFile = new File(path + "/日历数据备份与恢复/birthdaydb");
                    if (birthdayDatabaseFile.exists()) {
                        File delShm = new File(path + "/日历数据备份与恢复/birthdaydb-shm");
                        if (delShm.exists()) {
                            delShm.delete();
                        }
                        File delWal = new File(path + "/日历数据备份与恢复/birthdaydb-wal");
                        if (delWal.exists()) {
                            delWal.delete();
                        }
                        checkpoint(birthdayDatabaseFile);
                        if (!FileUtils.copyFile(birthdayDatabaseFile, birthdayBackupFile)) {
                            saved = false;
                        }
                        notifyMediaScanner(birthdayBackupFile.getPath());
                    }
                    // Example: ddnDatabase copies but birthdaydb fails, so saved is false. The
                    // failure toast shows and no completion dialog appears, though the ddnDatabase
                    // copy already written stays in the folder.
                    if (!saved) {
                        Toast.makeText(BackupsActivity.this, "备份失败", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Reached only when every database that exists was copied; its button just
                    // dismisses.
                    CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(BackupsActivity.this);
                    builder.setTitle("备份完成");
                    builder.setMessage("数据保存到'/SD卡根目录/日历数据备份与恢复'文件夹中");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                } else {
                    Toast.makeText(BackupsActivity.this, "备份失败", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * The back label closes the screen with a custom transition.
     */
    private void initBackButton() {
        TextView back = (TextView) findViewById(R.id.backups_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so this animation pair replaces the default exit
                // transition.
                overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
            }
        });
    }

    /**
     * Both labels only start the permission check; the actual file work waits for the confirmation
     * dialog.
     */
    private void initActionButtons() {
        TextView backup = (TextView) findViewById(R.id.backups_bt);
        TextView recover = (TextView) findViewById(R.id.recover_bt);
        backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBackup();
            }
        });
        recover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startRecover();
            }
        });
    }

    private void startRecover() {
        // Mirrors startBackup but uses request code 1025, so results route to performRecover.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                performRecover();
            } else {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 1025);
                ToastUtils.show3(BackupsActivity.this, "请打开权限才能继续数据备份和恢复");
            }
        } else if (Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                if (settings != null && settings.isPermissionShow()) {
                    permissionDialog.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(this, "请打手动开存储权限", Toast.LENGTH_LONG).show();
                }
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, 1025);
            } else {
                performRecover();
            }
        } else {
            performRecover();
        }
    }
    /**
     * After confirmation, copies each backup file found over the matching live database file.
     */
    private void performRecover() {
        CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(this);
        builder.setTitle("");
        builder.setMessage("日历将为您完成数据恢复操作，并将覆盖掉程序中的相关内容。");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                StatService.onEvent(BackupsActivity.this, "恢复数据", "恢复数据");
                String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                File file = new File(path + "/日历数据备份与恢复/");
                // Without the folder there is nothing to restore, so it stops before touching any
                // database.
                if (!file.exists()) {
                    Toast.makeText(BackupsActivity.this, "未找到需要恢复的文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                File backupFile = new File(path + "/日历数据备份与恢复/ddnDatabase");
                File databaseFile = getDatabasePath("ddnDatabase");
                // Stays true when no backup exists for this database, so a missing file is skipped
                // rather than reported as a failure.
                boolean dbOk = true;
                if (backupFile.exists()) {
                    dbOk = FileUtils.replaceWithCopy(backupFile, databaseFile);
                    // The local -shm and -wal are removed only when the replacement succeeded, so
                    // a log written for the replaced file is not left beside the restored one.
                    if (dbOk) {
                        File shm = getDatabasePath("ddnDatabase-shm");
                        if (shm.exists()) {
                            shm.delete();
                        }
                        File wal = getDatabasePath("ddnDatabase-wal");
                        if (wal.exists()) {
                            wal.delete();
                        }
                    }
                }

                File birthdayBackupFile = new File(path + "/日历数据备份与恢复/birthdaydb");
                File birthdayDatabaseFile = getDatabasePath("birthdaydb");
                boolean bdOk = true;
                if (birthdayBackupFile.exists()) {
                    bdOk = FileUtils.replaceWithCopy(birthdayBackupFile, birthdayDatabaseFile);
                    if (bdOk) {
                        File shm = getDatabasePath("birthdaydb-shm");
                        if (shm.exists()) {
                            shm.delete();
                        }
                        File wal = getDatabasePath("birthdaydb-wal");
                        if (wal.exists()) {
                            wal.delete();
                        }
                    }
                }

                // Either failure aborts with a toast. A database already replaced before the other
                // one failed stays replaced.
                if (!dbOk || !bdOk) {
                    Toast.makeText(BackupsActivity.this, "恢复失败", Toast.LENGTH_LONG).show();
                    return;
                }
                CustomDialog.AlertDialogBuilder builder = new CustomDialog.AlertDialogBuilder(BackupsActivity.this);
                builder.setTitle("恢复完成");
                builder.setMessage("恢复完成后需退出并重启应用。");
                builder.setPositiveButton("重启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Relaunches StartActivity in a new task with the backups extra set, then
                        // kills this process. Nothing keeps running on state loaded from the
                        // databases before the restore.
                        Intent i = new Intent(BackupsActivity.this, StartActivity.class);
                        i.putExtra("backups", true);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
                builder.create().show();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reached after the all-files settings screen opened on Android 11 and up. Access is
        // checked again because the user may return without granting it: code 1024 resumes backup
        // and 1025 resumes restore.
        if (requestCode == 1024 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                performBackup();
            } else {
                ToastUtils.show3(BackupsActivity.this, "存储权限获取失败");
            }
        } else if (requestCode == 1025 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                performRecover();
            } else {
                ToastUtils.show3(BackupsActivity.this, "存储权限获取失败");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backups_layout);
        settings = new CalendarPreferences(this);
        // Theme type 0 paints the status bar with the skin title colour and dark icons; other
        // theme types use light icons.
        if (settings.getThemeType() == 0){
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), true);
        }else {
            AppUtils.setStatusBarColorWithIcons(this, SkinManager.getInstance().getSkinColor("title_bg_color", R.color.title_bg_color), false);
        }
        // Must follow setContentView so the permission_dialog view exists to bind.
        ButterKnife.bind(this);
        initBackButton();
        initActionButtons();
    }

    @Override
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Both request codes are handled the same way, and neither resumes the action. If read
        // access is still denied and no rationale should be shown, the system will not prompt
        // again, so the panel is turned off for future requests.
        if (i == 1025 || i == 1024) {
            permissionDialog.setVisibility(View.GONE);
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE")) {
                settings.setPermissionShow(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes the changes that the database's write-ahead log still holds into its main file, so a
     * copy of that file alone holds them all.
     */
    private static void checkpoint(File databaseFile) {
        // Opened read-write because a checkpoint writes into the main database file.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(databaseFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor cursor = db.rawQuery("PRAGMA wal_checkpoint(FULL)", null);
        cursor.moveToFirst();
        cursor.close();
        db.close();
    }

    /**
     * 通知系统相册更新
     */
    public void notifyMediaScanner(String filePath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // The path becomes a file URI, so the scan request names that single file.
        Uri contentUri = Uri.fromFile(new File(filePath));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }
}
