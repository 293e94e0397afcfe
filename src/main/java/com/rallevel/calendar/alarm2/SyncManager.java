/*
 * Keeps schedule records, countdowns, birthdays and a sync on/off flag in step with a backup
 * server, sending each request as an EncryptedPostTask. The upload methods collect local items
 * whose sync state is non-empty and stamp them with the device id. They hand the items to
 * pushItems, which turns them into JSON, sends them through postData and, on success, deletes or
 * clears them locally. The pull methods read stored sync times and paging cursors from preferences
 * and call fetchRemote. Its parsed page is then written to local storage on a new thread, followed
 * by an alarm refresh and update broadcasts. Uploads and postData return early while the stored
 * device id is negative, so fetchDeviceId has to succeed first.
 */
package com.rallevel.calendar.alarm2;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.rallevel.calendar.account.login.SimpleActionListener;
import com.rallevel.calendar.account.login.ToggleResultListener;
import com.rallevel.calendar.accounts.entities.Account;
import com.rallevel.calendar.accounts.entities.AccountRepository;
import com.rallevel.calendar.accounts.entities.EncryptedPostTask;
import com.rallevel.calendar.accounts.entities.ServerUrls;
import com.rallevel.calendar.birthday.alarm.BirthdayAlarmHandler;
import com.rallevel.calendar.birthday.BirthdayAlarmManager;
import com.rallevel.calendar.birthday.model.Birthday;
import com.rallevel.calendar.scheduledata.Extension;
import com.rallevel.calendar.scheduledata.ScheduleAlarmHelper;
import com.rallevel.calendar.scheduledata.ScheduleDao;
import com.rallevel.calendar.scheduledata.ScheduleRepository;
import com.rallevel.calendar.scheduledata.entities.Schedule;
import com.rallevel.calendar.settings.CalendarPreferences;
import com.rallevel.calendar.utils.AppUtils;
import com.rallevel.calendar.utils.SyncTimePrefs;
import com.rallevel.calendar.weather.util.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * T is the item type that pushItems sends. pushItems casts items by its type string, not by T, so
 * callers build SyncManager<Schedule> for "calrecord" and "calcountdown" and SyncManager<Birthday>
 * for "calbirth".
 */
public class SyncManager<T> {

	private Context context;
	/**
	 * Holds the device id and the per-type paging cursors, which fetchRemote writes and the pull
	 * methods read back.
	 */
	CalendarPreferences prefs;
	AccountRepository accountStore;
	/**
	 * Most public methods reload this from accountStore before use, so a login change between
	 * calls is picked up. The response callbacks in fetchRemote read this shared field when the
	 * reply arrives.
	 */
	Account account;

	public SyncManager(Context context){
		this.context = context;
		if(prefs == null){
			prefs = new CalendarPreferences(context);
		}
		accountStore = new AccountRepository(context);
		// The account is read once here; later methods reload it themselves.
		account = accountStore.getCurrentAccount();
	}

	/**
	 * Registers this device once. It runs only when an account with an access token exists and no device
	 * id is stored yet. On success it stores the returned id and announces it with a broadcast.
	 */
	public void fetchDeviceId(){
		account = accountStore.getCurrentAccount();
		if(account != null){
			// A negative stored device id means none is registered, so an existing id prevents a
			// second registration request.
			if(!StringUtils.isEmpty(account.getAccessToken()) && prefs.getDeviceId() < 0){
				String access_token = account.getAccessToken();
				String devKey = AppUtils.getCachedAndroidId(context);
				EncryptedPostTask encryptedPostTask = new EncryptedPostTask(context,
						new EncryptedPostTask.ResultListener() {
							@Override
							public void onSuccess(String result) {
								if(!StringUtils.isEmpty(result)){
									try {
										JSONObject jsonObject = new JSONObject(result);
										// A non-200 status ends quietly, because this request's
										// failure path does nothing.
										if(jsonObject.has("status") && jsonObject.optInt("status") != 200){
											return;
										}
										if(jsonObject.has("code") && jsonObject.optInt("code") == 0){
											// optInt yields 0 when data is missing or not numeric,
											// and that 0 is still stored as the device id.
											int result_data = jsonObject.optInt("data");
											prefs.setDeviceId(result_data);
											context.sendBroadcast(new Intent("com.rallevel.calendar.devid.success"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure() {
							}
						});
				String parameter = "access_token="  + access_token + "&devKey=" + devKey + "&asNew=true";
				// Each request runs on a newly created cached thread pool.
				encryptedPostTask.executeOnExecutor(Executors.newCachedThreadPool(), ServerUrls.REQUEST_DEV_ID,parameter);
			}
		}
	}

	/**
	 * Reads the server's stored switch as type "strdata". With zero times and isPullMore false, no
	 * lastSyncTime is sent. fetchRemote saves the flag into the account before onSynSwitch reaches
	 * onToggle, and any failure calls onDismiss instead.
	 */
	public void fetchSynSwitch(final ToggleResultListener listener){
		fetchRemote("strdata","synSwitch",0,0, 0, false,
				new SyncCallback() {
					@Override
					public void onFailure() {
						if(listener != null){
							listener.onDismiss();
						}
					}

					@Override
					public void onSynSwitch(boolean synSwitch) {
						if(listener != null){
							listener.onToggle(synSwitch);
						}
					}

					@Override
					public void onResult(List<Schedule> schedules, List<Birthday> birthdays) {

					}
				});
	}

	/**
	 * Returns without doing anything unless a device is registered, an account exists and sync is
	 * enabled for it.
	 */
	public void uploadBirthdays(){
		account = accountStore.getCurrentAccount();
		if(prefs.getDeviceId() < 0 || account == null || !account.getExtension().isSyncEnabled()){
			if(account != null){
				account.getExtension().isSyncEnabled();
			}
			return;
		}

		List<Birthday> ret = new ArrayList<Birthday>();

		BirthdayAlarmManager birthdayAlarmManager = BirthdayAlarmManager.getInstance(context);

		List<Birthday> birthdays = birthdayAlarmManager.getAllBirthdays();
		if (birthdays != null && birthdays.size() > 0) {
			for (int i=0;i<birthdays.size();i++) {
				Birthday birthday = birthdays.get(i);

				// An empty sync state means the birthday already matches the server. Any other
				// state, such as the "d", "u" or "n" handled elsewhere, marks it as pending
				// upload.
				if(!StringUtils.isEmpty(birthday.getSyncState())){
					// Items that no device has claimed yet take this device's id before they go
					// up.
					if(birthday.getDevId() < 0){
						birthday.setDevId(prefs.getDeviceId());
					}
					ret.add(birthday);
				}
			}
		}

		if(ret != null && ret.size() > 0){
			// More than 100 pending birthdays are split by AppUtils.splitList into groups of at
			// most 100, and each group is a separate request. Smaller sets go up in a single
			// request.
			if(ret.size() > 100){
				List<List<Birthday>> mGroups = AppUtils.splitList(ret,100);
				// A SyncManager<Birthday> is built so that T in pushItems matches the items it
				// receives.
				SyncManager<Birthday> syncManager = new SyncManager<Birthday>(context);
				for(int i=0;i<mGroups.size();i++){
					syncManager.pushItems(mGroups.get(i),"calbirth", "createdTime");
				}
			}else{
				SyncManager<Birthday> syncManager = new SyncManager<Birthday>(context);
				syncManager.pushItems(ret,"calbirth", "createdTime");
			}
		}
	}
	/**
	 * Same gate and chunking as uploadBirthdays, but pending countdowns come from ScheduleDao and
	 * go up as "calcountdown" with idKey "created".
	 */
	public void uploadCountdowns(){
		account = accountStore.getCurrentAccount();
		if(prefs.getDeviceId() < 0 || account == null || !account.getExtension().isSyncEnabled()){
			if(account != null){
				account.getExtension().isSyncEnabled();
			}
			return;
		}
		List<Schedule> ret = new ArrayList<Schedule>();

		ScheduleDao dao = new ScheduleDao(context);
		List<Schedule>  schedules = dao.getPendingSync();
		if(schedules != null && schedules.size() > 0){
			for(int i=0;i<schedules.size();i++){
				Schedule schedule = schedules.get(i);
				if(!StringUtils.isEmpty(schedule.getSyncState())){
					if(schedule.getDevId() < 0){
						schedule.setDevId(prefs.getDeviceId());
					}
					ret.add(schedule);
				}
			}
		}
		if(ret != null && ret.size() > 0){
			if(ret.size() > 100){
				List<List<Schedule>> mGroups = AppUtils.splitList(ret,100);
				SyncManager<Schedule> syncManager = new SyncManager<Schedule>(context);
				for(int i=0;i<mGroups.size();i++){
					syncManager.pushItems(mGroups.get(i),"calcountdown", "created");
				}
			}else{
				SyncManager<Schedule> syncManager = new SyncManager<Schedule>(context);
				syncManager.pushItems(ret,"calcountdown","created");
			}
		}
	}

	/**
	 * Same gate and chunking as uploadBirthdays, but pending records come from ScheduleRepository
	 * and go up as "calrecord" with idKey "created".
	 */
	public void uploadRecords(){
		account = accountStore.getCurrentAccount();
		if(prefs.getDeviceId() < 0 || account == null || !account.getExtension().isSyncEnabled()){
			if(account != null){
				account.getExtension().isSyncEnabled();
			}
			return;
		}
		List<Schedule> ret = new ArrayList<Schedule>();

		ScheduleRepository scheduleRepository = new ScheduleRepository(context);
		List<Schedule>  schedules = scheduleRepository.getPendingSync();
		if(schedules != null && schedules.size() > 0){
			for(int i=0;i<schedules.size();i++){
				Schedule schedule = schedules.get(i);
				if(!StringUtils.isEmpty(schedule.getSyncState())){
					if(schedule.getDevId() < 0){
						schedule.setDevId(prefs.getDeviceId());
					}
					ret.add(schedule);
				}
			}
		}
		if(ret != null && ret.size() > 0){
			if(ret.size() > 100){
				List<List<Schedule>> mGroups = AppUtils.splitList(ret,100);
				SyncManager<Schedule> syncManager = new SyncManager<Schedule>(context);
				for(int i=0;i<mGroups.size();i++){
					syncManager.pushItems(mGroups.get(i),"calrecord", "created");
				}
			}else{
				SyncManager<Schedule> syncManager = new SyncManager<Schedule>(context);
				syncManager.pushItems(ret,"calrecord","created");
			}
		}
	}

	/**
	 * Pulls one page of up to 200 items of the given type and reports it through the callback. If
	 * the server reports more items than it returned, it stores the last item's position and
	 * starts the next page itself, before the current page is handed to the callback. The callback
	 * gets onFailure for no account, no access token, a transport failure, a non-200 status, a nonzero
	 * code, unparsable JSON or a null list.
	 */
	public void fetchRemote(final String type, String idKey, long lastSyncTime, long newLastSyncTime, long lastSyncId, boolean isPullMore, final SyncCallback callback){

		account = accountStore.getCurrentAccount();

		if(account == null || StringUtils.isEmpty(account.getAccessToken())){
			if(callback != null){
				callback.onFailure();
			}
			return;
		}

		// The access token, type and idKey are appended without URL encoding.
		StringBuilder sb = new StringBuilder();
		sb.append("access_token=");
		sb.append(account.getAccessToken());
		sb.append("&appId=");
		sb.append("43");
		sb.append("&type=");
		sb.append(type);
		sb.append("&idKey=");
		sb.append(idKey);
		sb.append("&length=");
		sb.append(200);

		// Paging continues from the last item of the previous page; a normal pull starts at the last sync time
		if(isPullMore){
			// If either cursor is zero or negative, neither is sent, and the paging request then
			// carries no position at all, not even lastSyncTime.
			if(newLastSyncTime > 0 && lastSyncId > 0){
				sb.append("&lastSyncTime=");
				sb.append(newLastSyncTime);
				sb.append("&lastSyncId=");
				sb.append(lastSyncId);
			}
		}else{
			if(lastSyncTime > 0){
				sb.append("&lastSyncTime=");
				sb.append(lastSyncTime);
			}
		}
		EncryptedPostTask encryptedPostTask = new EncryptedPostTask(context,
				new EncryptedPostTask.ResultListener() {
					@Override
					public void onSuccess(String result) {
						if(!StringUtils.isEmpty(result)){
							try {
								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject.has("status") && jsonObject.optInt("status") != 200){
									if(callback != null){
										callback.onFailure();
									}
									return;
								}
								// A missing or nonzero code skips every branch below and ends in
								// onFailure at the bottom.
								if(jsonObject.has("code") && jsonObject.optInt("code") == 0){

									// Without a total field this stays 0, so no further page is
									// requested.
									int total = 0;
									if(jsonObject.has("total")){
										total = jsonObject.getInt("total");
									}

									// The server time becomes the next lastSyncTime for this type,
									// keyed by the account's QqOpenId. It is saved before the data
									// is parsed, so it is kept even if parsing then fails.
									// "strdata" saves no time.
									if(jsonObject.has("serverTimeMs")){
										long serverTimeMs = jsonObject.getLong("serverTimeMs");

										if(type.equals("calrecord")){
											SyncTimePrefs.setScheduleSyncTime(context, account.getQqOpenId(),serverTimeMs);
										}else if(type.equals("calcountdown")){
											SyncTimePrefs.setCountdownSyncTime(context, account.getQqOpenId(),serverTimeMs);
										}else if(type.equals("calbirth")){
											SyncTimePrefs.setBirthdaySyncTime(context,account.getQqOpenId(),serverTimeMs);
										}
									}

									// Dates are read as epoch milliseconds, the same form
									// pushItems writes for schedules.
									GsonBuilder gsonb = new GsonBuilder();
									gsonb.registerTypeAdapter(Date.class,
											new JsonDeserializer<Date>() {
												@Override
												public Date deserialize(JsonElement json, Type typeOfT,
																		JsonDeserializationContext context) throws JsonParseException {
													return new Date(json.getAsJsonPrimitive().getAsLong());
												}
											});

									String result_data = jsonObject.optString("data");
									Gson gson = gsonb.enableComplexMapKeySerialization().disableHtmlEscaping().create();

									if(type.equals("calrecord")){
										// The cursor time is reset on every page and set again
										// only when more items remain. After the last page it is
										// therefore 0, and a later pullRecords(true) sends no
										// cursor.
										prefs.setSchedulePullLastOneSyncTime(0);
										List<Schedule> list = gson.fromJson(result_data,
												new TypeToken<List<Schedule>>() {
												}.getType());
										if(list != null){
											// Example: total 450 with 200 returned means more
											// remain. The last item's server update time and
											// created value become the cursor for the next page.
											if(total > list.size() && list.size() > 0){
												Schedule last_item = list.get(list.size() - 1);
												long last_one_created_time = last_item.getServerUpdateTime();

												// Requesting the next page only when the last
												// created value differs from the stored one stops
												// the same page from being fetched again in a loop.
												// That next request starts before this page reaches
												// the callback, so its apply thread may run
												// alongside this page's thread.
												if(prefs.getSchedulePullLastSyncId() != last_item.getCreated()){
													prefs.setSchedulePullLastOneSyncTime(last_one_created_time);
													prefs.setSchedulePullLastSyncId(last_item.getCreated());
													pullRecords(true);
												}
											}

											if(callback != null){
												callback.onResult(list, null);
											}
											return;
										}
									}else if(type.equals("calcountdown")){
										// Countdowns page exactly as records do, but with their
										// own cursor keys in preferences.
										prefs.setCountdownPullLastOneSyncTime(0);
										List<Schedule> list = gson.fromJson(result_data,
												new TypeToken<List<Schedule>>() {
												}.getType());
										if(list != null){
											if(total > list.size() && list.size() > 0){
												Schedule last_item = list.get(list.size() - 1);

												if( prefs.getCountdownPullLastSyncId() != last_item.getCreated()){
													long last_one_created_time = last_item.getServerUpdateTime();
													prefs.setCountdownPullLastOneSyncTime(last_one_created_time);

													prefs.setCountdownPullLastSyncId(last_item.getCreated());
													pullCountdowns(true);
												}
											}

											if(callback != null){
												callback.onResult(list, null);
											}
											return;
										}
									}else if(type.equals("calbirth")){

										// Birthdays use getCreatedTime as the cursor id instead of
										// getCreated.
										prefs.setBirthdayPullLastOneSyncTime(0);
										List<Birthday> list = gson.fromJson(result_data,
												new TypeToken<List<Birthday>>() {
												}.getType());
										if(list != null){
											if(total > list.size() && list.size() > 0){
												Birthday last_item = list.get(list.size() - 1);
												if( prefs.getBirthdayPullLastSyncId() != last_item.getCreatedTime()){
													long last_one_created_time = last_item.getServerUpdateTime();
													prefs.setBirthdayPullLastOneSyncTime(last_one_created_time);
													prefs.setBirthdayPullLastSyncId(last_item.getCreatedTime());
													pullBirthdays(true);
												}
											}

											if(callback != null){
												// Birthdays arrive in the second argument and the
												// schedule list is null.
												callback.onResult(null,list);
											}
											return;
										}
									}else if(type.equals("strdata")){
										// Under "strdata" an empty array means the server has no
										// saved switch. Sync is then turned on and saved in the
										// account.
										JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
										if(jsonArray.length() <= 0){
											account.getExtension().setSyncEnabled(true);
											accountStore.saveAccount(account);
											if(callback != null){
												callback.onSynSwitch(true);
											}
											return;
										}

										// Only the first element of the array is read.
										JSONObject lastJsonObject =  jsonArray.getJSONObject(0);

										// If that element has no synSwitchState, control falls
										// through to onFailure.
										if(lastJsonObject.has("synSwitchState") && account != null){
											boolean synSwitch = lastJsonObject.getBoolean("synSwitchState");
											account.getExtension().setSyncEnabled(synSwitch);
											accountStore.saveAccount(account);
											if(callback != null){
												callback.onSynSwitch(synSwitch);
											}
											return;
										}
									}
								}
							} catch (JSONException | JsonParseException | IllegalStateException | NumberFormatException e) {
								e.printStackTrace();
							}
						}
						// Reached on an empty reply, an unmatched code, a null list, a missing
						// switch field or a caught exception.
						if(callback != null){
							callback.onFailure();
						}
					}

					@Override
					public void onFailure() {
						if(callback != null){
							callback.onFailure();
						}
					}
				});
		encryptedPostTask.executeOnExecutor(Executors.newCachedThreadPool(), ServerUrls.PULL_BACKUPS,sb.toString());
	}

	/**
	 * Pulls birthdays only while sync is enabled. A normal pull starts from the stored birthday
	 * sync time, and a paging pull uses the cursor that fetchRemote saved.
	 */
	public void pullBirthdays(boolean isPullMore){
		account = accountStore.getCurrentAccount();
		if(account == null || !account.getExtension().isSyncEnabled()){
			if(account != null){
				account.getExtension().isSyncEnabled();
			}
			return;
		}
		long newLastSyncTime = prefs.getBirthdayPullLastOneSyncTime();
		long lastSyncId = prefs.getBirthdayPullLastSyncId();
		fetchRemote("calbirth", "createdTime", SyncTimePrefs.getBirthdaySyncTime(context,account.getQqOpenId()), newLastSyncTime, lastSyncId,isPullMore,
				new SyncCallback() {
					@Override
					public void onFailure() {

					}

					@Override
					public void onSynSwitch(boolean synSwitch) {

					}

					@Override
					public void onResult(List<Schedule> schedules, List<Birthday> items) {
						// An empty page changes nothing locally, and failures are ignored here.
						if(items != null && items.size() > 0){
							// Database writes run on a new thread rather than on the callback's
							// thread.
							new Thread(new Runnable() {
								@Override
								public void run() {
									BirthdayAlarmManager birthdayAlarmManager = new BirthdayAlarmManager(context);
									for(int i=0;i<items.size();i++){
										Birthday birthday = items.get(i);
										// "d" deletes the birthday only if it exists locally. "u"
										// and "n" clear the state so the birthday is not treated
										// as pending upload, then update it or insert it by uuid.
										// Any other state is skipped.
										if("d".equals(birthday.getSyncState())){
											if(birthdayAlarmManager.hasBirthday(birthday.getUuid())) {
												birthdayAlarmManager.deleteBirthday(birthday.getUuid());
											}
										}else if("u".equals(birthday.getSyncState()) || "n".equals(birthday.getSyncState())){
											birthday.setSyncState("");
											// The device id is stamped only when a registered id,
											// greater than zero, is stored.
											if(birthday.getDevId() < 0 && prefs.getDeviceId() > 0){
												birthday.setDevId(prefs.getDeviceId());
											}
											if(birthdayAlarmManager.hasBirthday(birthday.getUuid())) {
												birthdayAlarmManager.saveBirthday(birthday);
											}else{
												birthdayAlarmManager.insertBirthday(birthday);
											}
										}
									}
									// After the whole page is applied, every birthday alarm is
									// rescheduled and the next alarm refreshed. The update
									// broadcast is restricted to this package.
									birthdayAlarmManager.scheduleAllAlarms();
									BirthdayAlarmHandler alarmHandler = new BirthdayAlarmHandler();
									alarmHandler.refreshNextAlarm(context);

									context.sendBroadcast(new Intent("com.rallevel.calendar.action.birthday.update").setPackage(context.getPackageName()));

								}
							}).start();
						}
					}
				});
	}

	/**
	 * Same flow as pullBirthdays for countdowns, written through ScheduleDao.
	 */
	public void pullCountdowns(boolean isPullMore){
		account = accountStore.getCurrentAccount();
		if(account == null || !account.getExtension().isSyncEnabled()){
			if(account != null){
				account.getExtension().isSyncEnabled();
			}
			return;
		}
		long newLastSyncTime = prefs.getCountdownPullLastOneSyncTime();
		long lastSyncId = prefs.getCountdownPullLastSyncId();
		fetchRemote("calcountdown", "created", SyncTimePrefs.getCountdownSyncTime(context,account.getQqOpenId()), newLastSyncTime, lastSyncId,isPullMore,
				new SyncCallback() {
					@Override
					public void onFailure() {

					}

					@Override
					public void onSynSwitch(boolean synSwitch) {

					}

					@Override
					public void onResult(List<Schedule> schedules, List<Birthday> items) {
						if(schedules != null && schedules.size() > 0){
							new Thread(new Runnable() {
								@Override
								public void run() {
									ScheduleDao dao = new ScheduleDao(context);
									for(int i=0;i<schedules.size();i++){
										Schedule schedule = schedules.get(i);

										if("d".equals(schedule.getSyncState())){
											// A deleted countdown also loses its alarms, so none
											// fire for it later.
											dao.deleteSchedule(schedule);
											dao.deleteAlarmsByScheduleUuid(context, schedule.getUuid());
										}else if("u".equals(schedule.getSyncState()) || "n".equals(schedule.getSyncState())){
											schedule.setSyncState("");
											if(schedule.getDevId() < 0 && prefs.getDeviceId() > 0){
												schedule.setDevId(prefs.getDeviceId());
											}

											if(dao.findByUuid(schedule.getUuid()) != null){
												dao.updateByUuid(schedule);
											}else{
												dao.insertSchedule(schedule);
											}
											// Old alarms for this uuid are always dropped, then
											// recreated from the extension. An updated alarm list
											// therefore replaces the previous one, and an empty
											// list leaves none.
											dao.deleteAlarmsByScheduleUuid(context, schedule.getUuid());

											Extension extension = schedule.getExtension();
											if(extension != null && extension.getAlarms() != null && extension.getAlarms().size() > 0){
												dao.addAlarms(context, schedule.getExtension().getAlarms(), schedule);
											}
										}
									}

									// Alarms are refreshed once after the whole batch, not once
									// per item.
									AlarmScheduler.refreshAlarms(context);

									context.sendBroadcast(new Intent("com.rallevel.calendar.action.schedule.update").setPackage(context.getPackageName()));

								}
							}).start();
						}
					}
				});
	}

	/**
	 * Same flow as pullCountdowns for records, written through ScheduleRepository, with alarms
	 * managed by ScheduleAlarmHelper.
	 */
	public void pullRecords(boolean isPullMore){
		account = accountStore.getCurrentAccount();
		if(account == null || !account.getExtension().isSyncEnabled()){
			if(account != null){
				account.getExtension().isSyncEnabled();
			}
			return;
		}

		long newLastSyncTime = prefs.getSchedulePullLastOneSyncTime();
		long lastSyncId = prefs.getSchedulePullLastSyncId();
		fetchRemote("calrecord", "created", SyncTimePrefs.getScheduleSyncTime(context,account.getQqOpenId()), newLastSyncTime, lastSyncId,isPullMore,
				new SyncCallback() {
					@Override
					public void onFailure() {

					}

					@Override
					public void onSynSwitch(boolean synSwitch) {

					}

					@Override
					public void onResult(List<Schedule> schedules, List<Birthday> items) {
						if(schedules != null && schedules.size() > 0){
							new Thread(new Runnable() {
								@Override
								public void run() {
									ScheduleRepository scheduleRepository = new ScheduleRepository(context);
									ScheduleAlarmHelper scheduleAlarmHelper = new ScheduleAlarmHelper();
									for(int i=0;i<schedules.size();i++){
										Schedule schedule = schedules.get(i);

										if("d".equals(schedule.getSyncState())){
											scheduleRepository.deleteSchedule(schedule);
											scheduleAlarmHelper.deleteAlarmsByUuid(context, schedule.getUuid());
										}else if("u".equals(schedule.getSyncState()) || "n".equals(schedule.getSyncState())){
											schedule.setSyncState("");
											if(schedule.getDevId() < 0 && prefs.getDeviceId() > 0){
												schedule.setDevId(prefs.getDeviceId());
											}

											if(scheduleRepository.findByUuid(schedule.getUuid()) != null){
												scheduleRepository.updateByUuid(schedule);
											}else{
												scheduleRepository.insertSchedule(schedule);
											}

											scheduleAlarmHelper.deleteAlarmsByUuid(context, schedule.getUuid());

											Extension extension = schedule.getExtension();
											if(extension != null && extension.getAlarms() != null && extension.getAlarms().size() > 0){
												scheduleAlarmHelper.createAlarms(context, extension.getAlarms(), schedule);
											}
										}
									}

									AlarmScheduler.refreshAlarms(context);

									context.sendBroadcast(new Intent("com.rallevel.calendar.action.schedule.update").setPackage(context.getPackageName()));
								}
							}).start();
						}
					}
				});
	}

	public void pushSynSwitch(final boolean synSwitch, final ToggleResultListener listener){
		// devID is sent as 0 when the stored id is not positive. postData still fails, which leads
		// to onDismiss, whenever the stored id is negative.
		long devId = 0;
		if(prefs.getDeviceId() > 0){
			devId = prefs.getDeviceId();
		}
		JSONArray arr = new JSONArray();
		try {
			JSONObject jo = new JSONObject();
			jo.put("devID", devId);
			jo.put("synSwitchState", synSwitch);
			// fetchRemote reads synSwitchState back from the first element of this array when
			// fetchSynSwitch runs.
			jo.put("synSwitch", "synSwitch");

			arr.put(jo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// postData does not depend on T, so a raw SyncManager is enough.
		SyncManager syncManager = new SyncManager(context);
		syncManager.postData(arr, "strdata", "synSwitch",new SimpleActionListener() {
			@Override
			public void onFailure() {
				if(listener != null){
					listener.onDismiss();
				}
			}

			@Override
			public void onSuccess() {
				if(listener != null){
					listener.onToggle(synSwitch);
				}
			}
		});
	}

	/**
	 * Posts a JSON array under the given type and idKey. It needs an account with an access token, a
	 * non-null array and a registered device. Every outcome reaches the listener as onSuccess or
	 * onFailure.
	 */
	public void postData(JSONArray arr, String type, String idKey,final SimpleActionListener listener){
		account = accountStore.getCurrentAccount();
		if(account == null  || StringUtils.isEmpty(account.getAccessToken())){
			if(listener != null){
				listener.onFailure();
			}
			return;
		}

		if(arr == null || prefs.getDeviceId() < 0){
			if(listener != null){
				listener.onFailure();
			}
			return;
		}

		// Only the data field is URL-encoded below. The other values are appended as they are.
		StringBuilder sb = new StringBuilder();
		sb.append("access_token=");
		sb.append(account.getAccessToken());
		sb.append("&appId=");
		sb.append("43");
		sb.append("&type=");
		sb.append(type);
		sb.append("&idKey=");
		sb.append(idKey);
		try {
			sb.append("&data=");
			sb.append(URLEncoder.encode(arr.toString(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			sb.append("&data=");
			sb.append(arr.toString());
		}
		EncryptedPostTask encryptedPostTask = new EncryptedPostTask(context,
				new EncryptedPostTask.ResultListener() {
					@Override
					public void onSuccess(String result) {
						if(!StringUtils.isEmpty(result)){
							try {
								JSONObject jsonObject = new JSONObject(result);
								if(jsonObject.has("status") && jsonObject.optInt("status") != 200){
									if(listener != null){
										listener.onFailure();
									}
									return;
								}
								// Code 0 or 304 counts as success. A missing code, or any other
								// value, ends in onFailure.
								if (jsonObject.has("code")) {
									int data = jsonObject.getInt("code");
									if (data == 0 || data == 304) {
										if(listener != null){
											listener.onSuccess();
										}
										return;
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
						if(listener != null){
							listener.onFailure();
						}
					}

					@Override
					public void onFailure() {
						if(listener != null){
							listener.onFailure();
						}
					}
				});
		encryptedPostTask.executeOnExecutor(Executors.newCachedThreadPool(), ServerUrls.UPLOAD_BACKUPS,sb.toString());
	}

	/**
	 * Sends every item in one postData request. An empty or null list, a missing account or
	 * disabled sync returns without contacting anyone.
	 */
	public void pushItems(final List<T> items, final String type, String idKey){
		account = accountStore.getCurrentAccount();
		if(account == null || !account.getExtension().isSyncEnabled()){
			if(account != null){
				account.getExtension().isSyncEnabled();
			}
			return;
		}

		if(items == null || items.size() <= 0){
			return;
		}

		try {
			JSONArray arr = new JSONArray();
			for (int i = 0; i < items.size(); i++) {
				String str_item = "";
				// The type string decides the cast. Any other type leaves str_item empty, and new
				// JSONObject("") then throws JSONException, so nothing is posted.
				if(type.equals("calrecord") || (type.equals("calcountdown"))){
					Schedule schedule = (Schedule) items.get(i);
					// Items with no device id are stamped with the stored id before serialization.
					// This changes the caller's objects.
					if(schedule.getDevId() < 0){
						schedule.setDevId(prefs.getDeviceId());
					}
					// Dates go up as epoch milliseconds, the form fetchRemote reads back.
					Gson gson = new GsonBuilder().registerTypeAdapter(Date.class, (JsonSerializer<Date>) (src, t, c) -> new JsonPrimitive(src.getTime())).create();
					str_item = gson.toJson(schedule);
				}else if(type.equals("calbirth")){
					Birthday birthday = (Birthday) items.get(i);
					// Birthdays are serialized with default Gson settings.
					Gson gson = new Gson();
					str_item = gson.toJson(birthday);
				}
				JSONObject object = new JSONObject(str_item);
				arr.put(object);
			}
			this.postData(arr,type, idKey,new SimpleActionListener() {
				@Override
				public void onFailure() {
					if(type.equals("calrecord")){

					}
					if(type.equals("calcountdown")){

					}
					if(type.equals("calbirth")){

					}
				}

				@Override
				public void onSuccess() {
					// After a successful upload, "d" records are removed locally. All other
					// records have their sync state cleared so the upload filter no longer picks
					// them up.
					if(type.equals("calrecord")){
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<Schedule> schedules = (List<Schedule>) items;
								ScheduleRepository scheduleRepository = new ScheduleRepository(context);
								for(int i=0;i<schedules.size();i++){
									Schedule schedule = schedules.get(i);
									if("d".equals(schedule.getSyncState())){
										scheduleRepository.deleteSchedule(schedule);
									}else{
										schedule.setSyncState("");
										scheduleRepository.updateByUuid(schedule);
									}
								}
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {

									}
								});
								
								Intent intent = new Intent("com.rallevel.calendar.action.schedule.update");

								// The update is broadcast twice: once as an open broadcast, then
								// directly to WidgetReceiver by component name.
								context.sendBroadcast(intent);
								intent.setComponent(new ComponentName(context,"com.rallevel.calendar.receiver.WidgetReceiver"));
								context.sendBroadcast(intent);
							}
						}).start();
					}

					// Countdowns are settled through ScheduleDao in the same way records are.
					if(type.equals("calcountdown")){
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<Schedule> schedules = (List<Schedule>) items;
								ScheduleDao dao = new ScheduleDao(context);
								for(int i=0;i<schedules.size();i++){
									Schedule schedule = schedules.get(i);
									if("d".equals(schedule.getSyncState())){
										dao.deleteSchedule(schedule);
									}else{
										schedule.setSyncState("");
										dao.updateByUuid(schedule);
									}
								}
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {

									}
								});
								
								Intent intent = new Intent("com.rallevel.calendar.action.schedule.update");
								
								context.sendBroadcast(intent);
								intent.setComponent(new ComponentName(context,"com.rallevel.calendar.receiver.WidgetReceiver"));
								context.sendBroadcast(intent);
							}
						}).start();
					}else if(type.equals("calbirth")){
						new Thread(new Runnable() {
							@Override
							public void run() {
								List<Birthday> birthdays = (List<Birthday>) items;
								BirthdayAlarmManager birthdayAlarmManager = new BirthdayAlarmManager(context);
								for(int i=0;i<birthdays.size();i++){
									Birthday birthday = birthdays.get(i);
									// A birthday marked "d" is deleted by uuid. Every other
									// birthday has its state cleared and is saved.
									if("d".equals(birthday.getSyncState())){
										birthdayAlarmManager.deleteBirthday(birthday.getUuid());
									}else{
										birthday.setSyncState("");
										birthdayAlarmManager.saveBirthday(birthday);
									}
								}
								((Activity)context).runOnUiThread(new Runnable() {
									@Override
									public void run() {

									}
								});
								// The first broadcast is limited to this package; the second goes
								// directly to WidgetReceiver.
								context.sendBroadcast(new Intent("com.rallevel.calendar.action.birthday.update").setPackage(context.getPackageName()));
								Intent intent = new Intent("com.rallevel.calendar.action.birthday.update");
								intent.setComponent(new ComponentName(context,"com.rallevel.calendar.receiver.WidgetReceiver"));
								context.sendBroadcast(intent);
							}
						}).start();
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
