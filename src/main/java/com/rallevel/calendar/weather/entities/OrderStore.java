/*
 * Keeps a sort position for each city as a long value in the private "order" preferences file,
 * keyed by city id. WeatherStore calls nextOrder then setOrder when a city is first stored,
 * removeOrder when one is deleted, and sortByOrder whenever it lists cities. Every method opens
 * the same file, and each write uses a synchronous commit.
 */
package com.rallevel.calendar.weather.entities;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class OrderStore {

	public static final void clearOrder(Context context) {
		SharedPreferences sharePrefs = context.getSharedPreferences("order",
				Context.MODE_PRIVATE);
		sharePrefs.edit().clear()
				.commit();
	}

	public static final Map<String, ?> getOrderMap(Context context) {
		SharedPreferences orderSharedPrefs = context.getSharedPreferences("order", Context.MODE_PRIVATE);
		Map<String, ?> orderMap = orderSharedPrefs.getAll();
		return orderMap;

	}

	/**
	 * Sorts the list in place. A checked city compares before the other one. Otherwise, when both
	 * ids have a stored order, cities go by ascending order value, so orders 2 and 5 give -3 and
	 * the first city goes first. A null entry, a null id or a missing order compares as equal.
	 */
	public static void sortByOrder(Context context, List<WeatherData>cities) {
		final Map<String, ?> orderMap = getOrderMap(context);
		if (orderMap != null) {
			Collections.sort(cities, new Comparator<WeatherData>() {
				@Override
				public int compare(WeatherData c1, WeatherData c2) {
					if(c1 == null
							|| c2 == null
							|| c1.getCityId() == null
							|| c2.getCityId() == null){
						return 0;
					}
					if(c1.isChecked()
							){
						return -1;
					}else if(c2.isChecked()){
						return 1;
					}
					if(orderMap.containsKey(c1.getCityId()) && orderMap.containsKey(c2.getCityId())){
						long result = (Long)orderMap.get(c1.getCityId()) - (Long)orderMap.get(c2.getCityId());
						if(result < 0){
							return -1;
						}else if(result > 0){
							return 1;
						}else{
							return 0;
						}
					}else{
						return 0;
					}
				}
			});
		}
	}

	/**
	 * Scans every stored order for the largest and returns one more. With no stored orders the
	 * start value -1 yields 0, and stored orders 0 and 3 yield 4.
	 */
	public static long nextOrder(Context context) {
		long nextOrder = -1;
		Map<String, ?> orderMap = getOrderMap(context);
		for (Map.Entry<String, ?> item : orderMap.entrySet()) {
			Long order = (Long) item.getValue();
			if (order > nextOrder) {
				nextOrder = order;
			}
		}
		return nextOrder+1;
	}

	public static final void removeOrder(Context context, String id) {
		SharedPreferences sharePrefs = context.getSharedPreferences("order",
				Context.MODE_PRIVATE);
		sharePrefs.edit().remove(id)
				.commit();
	}

	public static final void setOrder(Context context, String id, long order) {
		SharedPreferences sharePrefs = context.getSharedPreferences("order",
				Context.MODE_PRIVATE);
		sharePrefs.edit().putLong(id, order).commit();
	}

	/**
	 * Writes the same key and value that setOrder writes.
	 */
	public static final void saveOrder(Context context, String id, long order) {
		SharedPreferences sharePrefs = context.getSharedPreferences("order",
				Context.MODE_PRIVATE);
		sharePrefs.edit().putLong(id, order).commit();
	}
}
