/*
 * Tracks one run through a single shared instance. addRecord appends location samples, works out
 * each sample's distance and speed from the previous one, adds to the running total and pushes
 * rounded time, speed, distance and calorie values to every registered RunTaskInterface.
 * startWithNo stores the run number and starts a timer that posts a summary of the records through
 * NetEngine. stop cancels that timer, and reset clears records, observers and totals. addRecord
 * and sendData are synchronized so the timer thread and the recording thread never touch
 * recordArray at the same time.
 */
package com.galronor.runner.utils;

import com.baidu.mapapi.utils.DistanceUtil;
import com.galronor.runner.MyApplication;
import com.galronor.runner.controller.engine.NetEngine;
import com.galronor.runner.model.RunInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RunTask {

	private static RunTask instance = null;
	public long sprno;
	private List<RunInfo> recordArray;
	private List<RunTaskInterface> observerArray;
	private Timer timer;

	public double moveDistance;
	public boolean running;
	public Date begainDate;
	public Date endDate;

	private int postedTag;


	/**
	 * Lazily creates the one instance together with its record and observer lists, which every
	 * other method expects to be non-null.
	 */
	public static RunTask getInstance() {

		if (instance == null) {

			instance = new RunTask();

			instance.recordArray = new ArrayList<RunInfo>();

			instance.observerArray = new ArrayList<RunTaskInterface>();
		}

		return instance;
	}

	/**
	 * Compares by reference, so the same observer object is registered at most once.
	 */
	public void addObserverActivity(RunTaskInterface act) {

		boolean alreadyIn = false;

		for (int i = 0; i < observerArray.size(); i++) {

			if (observerArray.get(i) == act) {
				alreadyIn = true;
			}
		}

		if (!alreadyIn) {
			observerArray.add(act);
		}

	}

	public void removeObserverActivity(RunTaskInterface act) {

		boolean alreadyIn = false;

		for (int i = 0; i < observerArray.size(); i++) {

			if (observerArray.get(i) == act) {
				alreadyIn = true;
			}
		}

		if (alreadyIn) {
			observerArray.remove(act);
		}

	}

	/**
	 * Sets running to true even when a timer already exists, so a repeated start only replaces
	 * sprno.
	 */
	public void startWithNo(long sprno) {
		
		this.sprno = sprno;

		running = true;

		// A start creates the timer unless one is running. It sends after one second and then every
		// minute, on the timer's own thread.
		if (instance.timer == null) {
			instance.timer = new Timer();

			TimerTask task = new TimerTask() {

				@Override
				public void run() {

					instance.sendData();
				}
			};

			timer.schedule(task, 1000, 60000);
		}
	}

	public void stop() {

		// Cancelling and nulling the timer lets a later startWithNo build a fresh one, because a
		// cancelled java.util.Timer cannot be scheduled again.
		running = false;
		
		if (instance.timer != null) {
			instance.timer.cancel();
			instance.timer = null;
		}

	}

	/**
	 * Also drops all observers, so screens must call addObserverActivity again after a reset;
	 * endDate and the timer are left untouched.
	 */
	public void reset() {

		running = false;

		recordArray.clear();
		observerArray.clear();

		moveDistance = 0.0f;
		sprno = 0;
		begainDate = null;
		
		postedTag = 0;
	}

	/**
	 * Returns 0 until at least two records exist, because the first record has no predecessor to
	 * derive a speed from.
	 */
	public double getCurrentVelocity() {

		if (recordArray.size() <= 1) {
			return 0.0f;
		}

		return recordArray.get(recordArray.size() - 1).getVelocity();
	}

	/**
	 * Average speed in km/h is metres divided by seconds, times 3.6; for example 1000 m in 300 s
	 * gives 12.
	 */
	public double getAvarageVelociy() {

		double velocity = 0.0f;

		if (recordArray.size() > 1) {

			int duration = instance.getTimeDuration();

			if (duration != 0) {
				velocity = moveDistance / duration * 3.6;
			}
		}

		return velocity;
	}

	/**
	 * Gives whole seconds between the first and last record and needs at least one record, since
	 * get(0) is called without a check.
	 */
	public int getTimeDuration() {

		RunInfo firstRunInfo = recordArray.get(0);

		RunInfo lastRunInfo = recordArray.get(recordArray.size() - 1);

		return TimeUtils.getTimeDuration(firstRunInfo.getTime(), lastRunInfo.getTime());
	}
	
	/**
	 * Multiplies weight by kilometres by 1.036, so 60 and 5000 m give 310.8, and returns 0 when no
	 * weight is set.
	 */
	public double getCalorie() {
		return MyApplication.mainUser.getWeight() == 0.0f ? 0.0f: MyApplication.mainUser.getWeight() * (moveDistance / 1000) * 1.036;
	}

	/**
	 * The first record gets no distance or speed and adds 0 to moveDistance.
	 */
	public synchronized void addRecord(RunInfo runInfo) {

		double dist = 0.0f;
		
		if (recordArray.size() > 0) {

			RunInfo lastRunInfo = recordArray.get(recordArray.size() - 1);

			dist = DistanceUtil.getDistance(lastRunInfo.getPoint(), runInfo.getPoint());
			runInfo.setDistance(dist);
			
			int timeDura = TimeUtils.getTimeDuration(lastRunInfo.getTime(), runInfo.getTime());

			// Skipped when both samples fall in the same second, which avoids dividing by zero.
			if (timeDura > 0) {
				// km/h
				double velocity = 3.6 * dist / timeDura;
				runInfo.setVelocity(velocity);
			}
		}

		moveDistance += dist;
		recordArray.add(runInfo);


		if (observerArray.size() > 0) {

			for (int i = 0; i < observerArray.size(); i++) {

				RunTaskInterface delegate = observerArray.get(i);

				delegate.timeDurationChanged(TimeUtils.formatTimeDuration(instance.getTimeDuration()));
				// Speed and calorie are rounded to two decimals, and distance is converted to
				// kilometres rounded to three.
				delegate.velocityChanged(Math.round(instance.getCurrentVelocity() * 100.0) / 100.0);
				delegate.distanceChanged((Math.round(instance.moveDistance/1000 * 1000.0)) / 1000.0);
				
				delegate.calorieChanged(Math.round(instance.getCalorie() * 100.0) / 100.0);
			}

		}

	}
	
	/**
	 * Runs on the timer thread and does nothing while stopped; otherwise it sums records from
	 * postedTag to the last one and posts the distance and calorie with sprno.
	 */
	private synchronized void sendData() {
		System.out.println("date...");
		if (running) {
			RunInfo runInfo = instance.getRunInfo(postedTag,recordArray.size() - 1);
			if (runInfo != null) {
				
				Map<String,String> map = new HashMap<String,String>();
				map.put("runmeter", "" + runInfo.getDistance());
				map.put("runcal", "" + runInfo.getCalorie());
				map.put("sprno", "" + instance.sprno);
				map.put("cno", "202");
				
				NetEngine.getInstance(null).requestServer2(map,null);
			}
			

		}
	
	}
	
		
	/**
	 * Returns null unless endIndex is above 0, above beginIndex and inside the list, so fewer than
	 * two records sends nothing; both ends are inclusive, so distances 0, 5 and 7 sum to 12 m.
	 */
	private RunInfo getRunInfo(int beginIndex,int endIndex) {
		
		if (endIndex <= 0 || endIndex <= beginIndex || endIndex >= recordArray.size()) {
			
			return null;
		}
		
		
		double calorie = 0.0;
		double distance = 0.0f;
		
		for (int i = beginIndex; i <= endIndex; i++) {
			
			RunInfo info = recordArray.get(i);
			distance += info.getDistance();
		}
		
		if (MyApplication.mainUser.getWeight()!= 0.0f && distance != 0.0f) {
			calorie = 1.036*MyApplication.mainUser.getWeight()*(distance/1000);
		}
		
		RunInfo obj = new RunInfo();
		obj.setCalorie(calorie);
		obj.setDistance(distance);
		
		return obj;
	}
	
}
