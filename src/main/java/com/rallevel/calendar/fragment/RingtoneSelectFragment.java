/*
 * Lists MP3 files from shared storage larger than 300 KB, sorted by title without regard to case,
 * and marks the one whose title matches the alert ring name stored in AlarmPrefs. Tapping a row
 * stores that file's name and path, plays a preview and sends a local broadcast. The rings list
 * and selectedIndex are shared by the loader, the click handler and the adapter. On Android M and
 * later the list stays empty until read permission is granted and reload runs. A single
 * MediaPlayer plays the preview; it is replaced on each tap, stopped when the page is hidden and
 * released in onDestroy.
 */
package com.rallevel.calendar.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.rallevel.calendar.R;
import com.rallevel.calendar.settings.AlarmPrefs;
import com.rallevel.calendar.weather.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RingtoneSelectFragment extends Fragment {

    View rootView;

    /**
     * Starts as granted. Below Android M no runtime check runs, so it stays granted there.
     */
    int permissionState = PackageManager.PERMISSION_GRANTED;

    private ListView listView;
    private List<RingItem> rings = new ArrayList<RingItem>();
    private RingAdapter adapter;
    /**
     * Is -1 when no ring matches the stored name, and then the adapter shows no check icon.
     */
    private int selectedIndex;
    private AlarmPrefs prefs;
    private MediaPlayer player;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view from the first inflation after detaching it from its old parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.setup_alarm_rings_view, container, false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionState = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        setupList();
        return rootView;
    }

    /**
     * loadRings runs before the adapter is built, so the first getCount already sees the sorted
     * list.
     */
    private void setupList() {
        loadRings();
        adapter = new RingAdapter(getContext());

        listView = (ListView) rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setDivider(null);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {

                // The adapter redraws after selectedIndex changes, so the check icon moves to the
                // tapped row. The broadcast is sent with an empty intent carrying only its action.
                selectedIndex = position;
                String path = rings.get(selectedIndex).path;
                String name = rings.get(selectedIndex).title;

                prefs.setAlertRingName(name);
                prefs.setAlertRingPath(path);
                playRing(path);

                adapter.notifyDataSetChanged();

                Intent intent = new Intent("com.rallevel.calendar.local.ring.setting");
                getContext().sendBroadcast(intent);
            }
        });
    }

    class RingAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public RingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return rings.size();
        }

        @Override
        public Object getItem(int position) {
            return rings.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Uses a view holder stored in the row's tag to skip repeated lookups. INVISIBLE hides the
         * icon on unselected rows but keeps its space, so titles stay aligned.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            RingViewHolder holder;

            if (v == null) {
                holder = new RingViewHolder();
                v = inflater.inflate(R.layout.ring_list_item_text, null);
                holder.title = (TextView) v.findViewById(R.id.text);
                holder.icon = (ImageView) v.findViewById(R.id.icon);
                v.setTag(holder);
            } else {
                holder = (RingViewHolder) v.getTag();
            }

            holder.icon.setBackgroundResource(R.drawable.music_icon);
            holder.title.setText(rings.get(position).title);
            if (position == selectedIndex) {
                holder.icon.setVisibility(View.VISIBLE);
            } else {
                holder.icon.setVisibility(View.INVISIBLE);
            }

            return v;
        }

    }

    class RingViewHolder {
        TextView title;
        ImageView icon;
    }

    /**
     * Skips everything when permission is missing, leaving the list as it was, which is empty at
     * first. Otherwise it refills and sorts the list and finds the first ring whose title equals
     * the stored name. When several files share a title, the first one in sort order is the one
     * marked.
     */
    private void loadRings() {
        if (rings == null) {
            rings = new ArrayList<RingItem>();
        }

        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        rings.clear();
        rings.addAll(queryRingtones());

        Collections.sort(rings, new Comparator<RingItem>() {

            public int compare(RingItem lhs, RingItem rhs) {
                return lhs.title.compareToIgnoreCase(rhs.title);
            }
        });

        prefs = new AlarmPrefs(getContext());
        String name = prefs.getAlertRingName();
        selectedIndex = -1;

        for (int i = 0, size = rings.size(); i < size; i++) {
            if (name.equals(rings.get(i).title)) {
                selectedIndex = i;
                break;
            }
        }
    }

    // Adds the found rings directly to the rings list; the returned list stays empty.
    private List<RingItem> queryRingtones() {
        List<RingItem> result = new ArrayList<RingtoneSelectFragment.RingItem>();

        // Asks the media store for title, file path and size of "audio/mpeg" rows, ordered by
        // title.
        Cursor cursor = getContext().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.SIZE}, "mime_type=?", new String[]{"audio/mpeg"},
                MediaStore.Audio.Media.TITLE);

        if (cursor != null) {
            int titleIdx = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
            int pathIdx = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            RingItem ring = null;

            while (cursor.moveToNext()) {

                // A row is taken when no ring was added yet, or the last added ring has an empty
                // title or path, or the row has a non-empty title or path that differs from that
                // ring's. Adjacent rows that repeat the last added ring are therefore dropped.
                if ((ring == null) || StringUtils.isEmpty(ring.title) || StringUtils.isEmpty(ring.path)
                        || (!StringUtils.isEmpty(cursor.getString(titleIdx)) && !ring.title
                        .equals(cursor.getString(titleIdx)))
                        || (!StringUtils.isEmpty(cursor.getString(pathIdx)) && !ring.path
                        .equals(cursor.getString(pathIdx)))) {

                    long size = cursor.getLong(cursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                    // skip files of 300 KB or smaller
                    if (size <= 307200L) {
                        continue;
                    }

                    ring = new RingItem();

                    ring.title = cursor.getString(titleIdx);
                    ring.path = cursor.getString(pathIdx);
                    rings.add(ring);
                }
            }

            // Closing the cursor frees it once every row is read.
            cursor.close();
        }

        return result;
    }


   class RingItem {
        public String title = "";
        public String path = "";
    }

    /**
     * Sleeps 100 ms on the calling thread, then requests only the storage permissions still
     * missing with request code 123. The result arrives in the activity's permission callback. No
     * dialog appears when both permissions are already granted.
     */
    public static void requestStoragePermissions(final AppCompatActivity activity) {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        String[] permissions = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        List<String> permissionsToRequest = new ArrayList<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(perm);
            }
        }

        // Sized to the missing count so toArray fills this array and does not allocate a new one.
        String[] reqPermissions = new String[permissionsToRequest.size()];

        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(activity,
                    permissionsToRequest.toArray(reqPermissions),
                    123);
        }
    }

    /**
     * Releases any earlier player before creating a new one, so only one preview plays. An empty
     * path plays the default notification sound. Playback uses the ring stream. prepare() blocks
     * until the file is ready. Any exception is only logged, and the new player is kept unstarted.
     */
    private void playRing(String path) {
        if (player != null)

        {
            if (player.isPlaying())
                player.stop();
            player.release();
            player = null;
        }
        player = new MediaPlayer();

        try {
            if (path.equals(""))
                player.setDataSource(getActivity(),
                        RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            else
                player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_RING);

            player.prepare();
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


    /**
     * Only an IllegalStateException from stop() leads to release and null. After a normal stop the
     * player is kept until the next playRing or onDestroy releases it.
     */
    private void stopPlayback() {
        //停止当前的播放
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                try {
                    player.release();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                player = null;
            }
        }
    }

    /**
     * Treats permission as granted before loading, so the media query runs even if the field held
     * a denied state.
     */
    public void reload() {
        permissionState = PackageManager.PERMISSION_GRANTED;
        loadRings();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Only re-marks the selection from the stored name, using the given context; the ring list
     * itself is not reloaded.
     */
    public void refreshSelection(Context ctx) {
        prefs = new AlarmPrefs(ctx);
        String name = prefs.getAlertRingName();
        selectedIndex = -1;
        for (int i = 0, size = rings.size(); i < size; i++) {
            if (name.equals(rings.get(i).title)) {
                selectedIndex = i;
                break;
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Stops the preview when the pager hides this page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) { // page is not visible
            stopPlayback();
        }
    }

}
