/*
 * Lets the user pick an alarm ring from sound files under /system/media/audio, with a default
 * entry at the top. On the first view creation, loadRings scans that tree recursively, sorts the
 * entries by name, puts the default item at index 0 and marks the row matching the stored ring
 * name. A tap stores the row's name and path in AlarmPrefs, plays it, redraws the list and
 * broadcasts the change. The single MediaPlayer is replaced on each tap, stopped when the page is
 * hidden and released in onDestroy.
 */
package com.rallevel.calendar.fragment;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rallevel.calendar.R;
import com.rallevel.calendar.base.SkinManager;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.weather.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RingSelectFragment extends Fragment {

    private AlarmPrefs settings;

    class RingItemHolder {

        ImageView icon;
        TextView title;
    }

    class RingAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return ringItems.size();
        }

        @Override
        public Object getItem(int position) {
            return ringItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private LayoutInflater inflater;

        public RingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RingItemHolder holder;
            if (convertView == null) {
                holder = new RingItemHolder();

                // Inflated without a parent, so the layout parameters on the row's XML root are
                // not applied.
                convertView = inflater.inflate(R.layout.ring_list_item_text, null);

                holder.title = (TextView) convertView.findViewById(R.id.text);

                holder.icon = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(holder);
            } else {
                holder = (RingItemHolder) convertView.getTag();
            }
            // The icon marks the selected row; it is made INVISIBLE rather than GONE, so it still
            // takes up space on every row.
            holder.icon.setBackground(SkinManager.getInstance().getSkinDrawable("music_icon", R.drawable.music_icon));
            // Row 0 is the default item, whose name is empty, so it shows the string resource
            // instead.
            if (position == 0) {
                holder.title.setText(getString(R.string.alarm_default_ring));
            } else {
                holder.title.setText(ringItems.get(position).name);
            }

            if (position == selectedIndex) {

                holder.icon.setVisibility(View.VISIBLE);
            } else {

                holder.icon.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }

    /**
     * A ring entry, holding a display name (the file name without its extension) and an absolute
     * path; both start empty.
     */
    public static class RingItem {

        public String name;
        public String path;

        public RingItem() {
            name = "";
            path = "";
        }
    }

    private List<RingItem> ringItems = new ArrayList<RingItem>();

    /**
     * Index into ringItems of the highlighted row; -1 when the stored name matches nothing.
     */
    private int selectedIndex;
    private MediaPlayer player;

    View rootView;

    private RingAdapter adapter;
    private ListView listView;

    private void initListView() {
        // 加载数据
        loadRings();

        adapter = new RingAdapter(getContext());

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        // 对ListView的子项目设置事件监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The choice is stored before playback starts, so it is saved even if playing
                // fails.
                selectedIndex = position;
                String path = ringItems.get(selectedIndex).path;

                String name = ringItems.get(selectedIndex).name;
                settings.setAlertRingName(name);
                settings.setAlertRingPath(path);
                // 播放音乐
                playRing(path);
                // 更新ListView
                adapter.notifyDataSetChanged();
                // Sent after the preferences are written, so receivers see the new ring.
                getContext().sendBroadcast(new Intent("com.rallevel.calendar.system.ring.setting"));
            }
        });
    }

    // 已加入列表的铃声名，以逗号分隔，用于去重
    String addedNames = "";

    private void loadRings() {
        if (ringItems == null) {
            ringItems = new ArrayList<RingItem>();
        }
        ringItems.clear();
        // 系统自带铃声
        ringItems = scanRingFiles("/system/media/audio");
        // Case-insensitive sort by name, done before the default item is inserted so that it stays
        // first.
        Collections.sort(ringItems, new Comparator<RingItem>() {

            @Override
            public int compare(RingItem arg0, RingItem arg1) {
                return arg0.name.compareToIgnoreCase(arg1.name);
            }

        });

        // 添加默认项
        RingItem defaultItem = new RingItem();
        defaultItem.name = "";
        defaultItem.path = "";

        ringItems.add(0, defaultItem);


        settings = new AlarmPrefs(getContext());
        String name = settings.getAlertRingName();
        // The stored name "默认铃声" selects the default row. Any other name starts at -1 and is then
        // matched against item names below, where the first match wins.
        if (!StringUtils.isEmpty(name) && name.equals("默认铃声")) {
            selectedIndex = 0;
        } else {
            selectedIndex = -1;
        }
        for (int i = 0, max = ringItems.size(); i < max; i++) {
            if (name.equals(ringItems.get(i).name)) {
                selectedIndex = i;
                break;
            }
        }
    }

    /**
     * 通过指定路径，递归搜索指定目录下的铃声文件
     */
    private List<RingItem> scanRingFiles(String rootPath) {
        List<RingItem> filePathList = new ArrayList<RingItem>();
        // Skips any path containing "camera" or "ui" as a substring, checked at every recursion
        // level: /system/media/audio/ui is not scanned.
        if (rootPath.indexOf("camera") >= 0 || rootPath.indexOf("ui") >= 0)
            return filePathList;
        File rootFile = new File(rootPath);
        File[] files = rootFile.listFiles();
        if (files == null || files.length == 0) {
            return filePathList;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                filePathList.addAll(scanRingFiles(file.getAbsolutePath()));
            } else if (file.isFile()) {
                RingItem info = new RingItem();
                // Strips the last extension: "Alarm.ogg" gives "Alarm", while "x" or ".x" keep the
                // whole name because the dot is absent or at index 0.
                if (file.getName().lastIndexOf(".") > 0)
                    info.name = file.getName().substring(0, file.getName().lastIndexOf("."));
                else
                    info.name = file.getName();
                info.path = file.getAbsolutePath();
                // Drops files whose name was already added anywhere in the scan. With addedNames
                // "A,B," the check looks for ",B," in ",A,B,", so a second B is skipped while a
                // name such as AB is not.
                if ((!StringUtils.isEmpty(addedNames) && ("," + addedNames).contains("," + info.name + ","))) {
                    continue;
                } else {
                    addedNames += info.name + ",";
                    filePathList.add(info);
                }
            }
        }
        return filePathList;
    }

    /**
     * 播放音乐文件
     *
     * @param path 铃声文件路径，为空时播放系统默认闹钟铃声
     */
    private void playRing(String path) {

        if (player != null) {

            // The previous player is stopped and released first, so only one preview plays at a
            // time.
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
        player = new MediaPlayer();
        // Any failure below is only printed, leaving the new player in the field for the next call
        // or onDestroy to release.
        try {
            if (path.equals("")) {
                player.setDataSource(getActivity(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
            } else {
                // 加载铃声文件
                player.setDataSource(path);
            }

            // Played on the ring stream; prepare runs synchronously before start.
            player.setAudioStreamType(AudioManager.STREAM_RING);
            // 准备播放
            player.prepare();
            // 开始播放铃声
            player.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopPlayer() {
        if (player != null) {
            try {
                // On success the player is kept, not released; playRing or onDestroy releases it
                // later. Only an IllegalStateException from stop releases and clears it here.
                player.stop();
            } catch (IllegalStateException e) {
                try {
                    player.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                player = null;
                return;
            }
        }
    }

    /**
     * Repeats the selection lookup from loadRings against the current list and redraws if the
     * adapter exists. Before initListView, ringItems is empty, so only the "默认铃声" case can select
     * a row.
     */
    public void refreshSelection(Context context) {
        settings = new AlarmPrefs(context);
        String name = settings.getAlertRingName();

        if (!StringUtils.isEmpty(name) && name.equals("默认铃声")) {
            selectedIndex = 0;
        } else {
            selectedIndex = -1;
        }
        for (int i = 0, max = ringItems.size(); i < max; i++) {
            if (name.equals(ringItems.get(i).name)) {
                selectedIndex = i;
                break;
            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Later calls return the same rootView after detaching it from its old parent, since a
        // view can have only one parent; the list is not rebuilt then.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.setup_alarm_rings_view, container, false);


        initListView();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {

            player.release();
            player = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Stops preview playback when the page is hidden from the user.
        if (!isVisibleToUser) {
            stopPlayer();
        }
    }
}
