/*
 * Admits download tasks into two thread pools, one for picture streams and one for big-file
 * streams. Each cell it creates is tracked in one of three maps: running, ready (waiting for a
 * free slot, also kept in a sorted list), or sync (waiting behind a running cell with the same
 * key). dispatchTask builds the pools lazily and then schedules the task. dispatchCell is the
 * completion path that frees a slot and starts the next waiting cell of the same type, and
 * cancelTask detaches a task from whichever cell holds it.
 */
package com.dianping.starman;

import com.dianping.starman.action.DownloadDispatcherAction;
import com.dianping.starman.util.Log;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadDispatcher implements DownloadDispatcherAction{
	private static final String TAG = "DownloadDispatcher";
	/**
	 * Pool size is the configured count times this factor, while admission stays capped by the
	 * running counters; with the minimum of 4 picture threads the pool has 6 threads but at most 4
	 * picture cells are counted as running.
	 */
	private static final float poolScaleFactor = 1.5f;
	private static final int keepAliveSeconds = 300;
	private final HashMap<String,DownloadCell> runningCells = new HashMap<String, DownloadCell>();// taskKey -> DownloadCell
	private final HashMap<String,DownloadCell> readyCells = new HashMap<String, DownloadCell>();// taskKey -> DownloadCell
	private final HashMap<String,DownloadCell> syncCells = new HashMap<String, DownloadCell>();// taskKey -> DownloadCell
	private final List<DownloadCell> readyQueue = new LinkedList<DownloadCell>();
	private final Object lock = new Object();
	/**
	 * Compared with the configured thread counts to decide between starting a cell now and putting
	 * it on the ready list.
	 */
	private final AtomicInteger runningBigFileCount = new AtomicInteger();
	private final AtomicInteger runningPictureCount = new AtomicInteger();
	
	volatile ThreadPoolExecutor bigFileExecutor = null;
	volatile ThreadPoolExecutor pictureExecutor = null;
	
	volatile int pictureThreadCount = 0;
	volatile int bigFileThreadCount = 0;
	
	final AtomicBoolean initialized = new AtomicBoolean(false);
	
	/**
	 * Reads the thread counts from StarmanConfig only once, so later changes there do not resize
	 * the pools. Core size equals maximum and core threads may time out, so idle threads exit
	 * after keepAliveSeconds and the unbounded deque never adds extra threads.
	 */
	private void initExecutors(){
		
		if(!initialized.get()){
			synchronized (DownloadDispatcher.class) {
				if(!initialized.get()){
					bigFileThreadCount = StarmanConfig.getBigFileThreadCount();
					pictureThreadCount = StarmanConfig.getPictureThreadCount();
					int pictureSize = (int) (pictureThreadCount * poolScaleFactor);
					int bigFileSize = (int) (bigFileThreadCount * poolScaleFactor);
					pictureExecutor = new ThreadPoolExecutor(pictureSize,
							pictureSize,keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
							new ThreadFactory(){
								@Override
								public Thread newThread(Runnable r) {
									return new Thread(r,"StarmanPictureService");
								}
					});
					pictureExecutor.allowCoreThreadTimeOut(true);
					
					bigFileExecutor = new ThreadPoolExecutor(bigFileSize,
							bigFileSize,keepAliveSeconds, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(),
							new ThreadFactory(){
								@Override
								public Thread newThread(Runnable r) {
									return new Thread(r,"StarmanBigStreamService");
								}
					});
					bigFileExecutor.allowCoreThreadTimeOut(true);
					// Set only after both executors exist, so a thread that sees true without
					// taking the lock never finds a null executor.
					initialized.compareAndSet(false, true);
				}
			}
		}
	}
	
	private void logStatus(String dispatcherStatus){
		if(StarmanConfig.isDebugEnabled()){
			int readyCellsSize = readyCells.size();
			int syncCellsSize = syncCells.size();
			int runningCellsSize = runningCells.size();
			int activeThreadSize = pictureExecutor.getActiveCount();
			int pictureFlag = runningPictureCount.get();
			
			DownloadMonitor.getInstance().reportSuccess(dispatcherStatus,
					readyCellsSize, syncCellsSize, runningCellsSize,activeThreadSize,pictureFlag);
		}
	}
	
    private void sortReadyQueue() {
        Collections.sort(readyQueue);
    }
	
	/**
	 * Tasks already READY, START or PROCESS are ignored, so dispatching the same task twice while
	 * it runs does nothing.
	 */
	private void scheduleTask(DownloadTask task){
		
		if(task.isRunning()){
			
			Log.log("DownloadTask > task is running");
			
		}else{
			// record the startTime
			task.markStart();
			synchronized (lock) {
				
				logStatus("exec");
				// Only the branches that create a new cell set READY again; a task that just joins
				// an existing cell leaves this method with status NONE.
				task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.NONE);
				DownloadCell runningCell = runningCells.get(task.getTaskKey());
				DownloadCell readyCell = readyCells.get(task.getTaskKey());
				DownloadCell syncCell = syncCells.get(task.getTaskKey());
				
				boolean isNewCell = true;
				boolean isSyncTask = false;
				// A cancel-all task cancels the running cell and is marked for the sync queue.
				// Otherwise it tries to join the running cell, and if the cell refuses, it is also
				// marked for sync. A sync-bound task may still join an existing ready or sync cell
				// before a new cell is created.
				if(runningCell != null){
					if(task.isCancelAll()){
						// urgent task
						runningCell.cancelAll();
						isNewCell = true;
						isSyncTask = true;
						
						Log.log("starman > restore cancel all : " + task.getUrl());
					}else if(runningCell.addTask(task)){
						isSyncTask = false;
						isNewCell = false;
						
						Log.log("starman > addTask to running success :  "+task.getUrl());
					}else{
						isSyncTask = true;
						isNewCell = true;
					}
				}
				
				if(isNewCell && readyCell != null && readyCell.addTask(task)){
					isNewCell = false;
					
					Log.log("starman > add to ready queue : "+task.getUrl());
				}
				
				if(isSyncTask && syncCell != null && syncCell.addTask(task)){
					isSyncTask = false;
					isNewCell = false;
					
					Log.log("starman > add to sync queue : "+task.getUrl());
				}
				
				if(isNewCell){
					
					Log.log("starman > is NewCell : "+task.getUrl());
					
					DownloadCell newCell = new DownloadCell(task);
					newCell.addTask(task);
					newCell.setTaskType(task.getType());
					boolean tryRunningQueue = false;
					// Example with 2 big-file threads and 2 already running: the counter is not
					// below 2, so the new cell goes to the ready list instead of the executor.
					if(!isSyncTask){
						boolean tryReadyQueue = false;
						
						if(newCell.getTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM){
							
							if(runningBigFileCount.get() < bigFileThreadCount){
								task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
								newCell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
								bigFileExecutor.execute(newCell);
								runningBigFileCount.incrementAndGet();
								runningCells.put(task.getTaskKey(), newCell);
								
							}else{
								tryReadyQueue = true;
							}
							
						}else if(task.getType() == DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM){
							if(runningPictureCount.get() < pictureThreadCount){
								task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
								newCell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
								pictureExecutor.execute(newCell);
								runningPictureCount.incrementAndGet();
								runningCells.put(task.getTaskKey(), newCell);
							}else{
								tryReadyQueue = true;
							}
						}

						if(tryReadyQueue){
							tryRunningQueue = true;
						}
						
						if(tryRunningQueue){
							newCell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE);
							task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
							readyCells.put(task.getTaskKey(), newCell);
							readyQueue.add(newCell);
							// Sorted on each insert by the cells' natural order, which
							// pollReadyCell relies on when it takes the first match.
							sortReadyQueue();
						}
						
					}else{
						// A sync cell is never handed to an executor here; dispatchCell moves it
						// to the ready list when the running cell for the same key finishes.
						newCell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.SYNC_QUEUE);
						task.setStatus(DownloadTask.DOWNLOAD_TASK_STATUS.READY);
						syncCells.put(task.getTaskKey(), newCell);
					}
				}
			}
		}
	}
	
	/**
	 * Called by dispatchCell with the lock held. Returns the first cell of the given type, in list
	 * order, that is not running, and removes it from the ready list and map; returns null when
	 * none matches.
	 */
	public DownloadCell pollReadyCell(DownloadTask.DOWNLOAD_TASK_TYPE typeFlag){
		Iterator<DownloadCell> iterator = readyQueue.iterator();
		DownloadCell retCell = null;
		while(iterator.hasNext()){
			
			 DownloadCell cell = iterator.next();
			 if(cell.getTaskType() == typeFlag && !cell.isRunning()){
				 retCell = cell;
				 break;
			 }
		}
		
		if(retCell != null){
			readyCells.remove(retCell.getTaskId());
			readyQueue.remove(retCell);
		}
		
		return retCell;
	}

	@Override
	public void dispatchCell(DownloadCell cell) {
		
		// cell is finished, remove it from its queue and promote waiting cells
		synchronized (lock) {
			
			if(readyCells.containsValue(cell)){
				readyCells.remove(cell.getTaskId());
				readyQueue.remove(cell);
			}
			
			if(syncCells.containsValue(cell)){
				syncCells.remove(cell.getTaskId());
			}
			
			if(runningCells.containsValue(cell)){
				
				runningCells.remove(cell.getTaskId());
				
				// synchronous tasks push to readyCells queue
				DownloadCell mayBySyncCell = syncCells.remove(cell.getTaskId());
				if(mayBySyncCell != null){
					
					Log.log("starman > sync cell add to ready cell : "+mayBySyncCell.originalUrl);
					mayBySyncCell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.READY_QUEUE);
					readyCells.put(cell.getTaskId(), mayBySyncCell);
					readyQueue.add(0, mayBySyncCell);
					sortReadyQueue();
				}
				
				if(cell.getTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM){
					// The freed slot is refilled with at most one ready cell of the same type, so
					// the counter returns to its previous value when one is waiting.
					runningBigFileCount.getAndDecrement();
					DownloadCell readyCell = pollReadyCell(DownloadTask.DOWNLOAD_TASK_TYPE.BIGFILE_STREAM);
					if(readyCell != null){
						readyCell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
						bigFileExecutor.execute(readyCell);
						runningCells.put(readyCell.getTaskId(), readyCell);
						runningBigFileCount.getAndIncrement();
					}
				}else if(cell.getTaskType() == DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM){
					runningPictureCount.getAndDecrement();
					DownloadCell readyCell = pollReadyCell(DownloadTask.DOWNLOAD_TASK_TYPE.PICTURE_STREAM);
					if(readyCell != null){
						readyCell.setQueueType(DownloadCell.DOWNLOAD_CELL_QUEUE_TYPE.RUNNING_QUEUE);
						pictureExecutor.execute(readyCell);
						runningCells.put(readyCell.getTaskId(), readyCell);
						runningPictureCount.getAndIncrement();
					}
				}
			}
			
			logStatus("finish");
		}
	}
	
	@Override
	public void dispatchTask(DownloadTask task) {
		
		// The executors must exist before scheduling, because scheduleTask calls execute on them
		// directly.
		initExecutors();
		scheduleTask(task);

	}

	@Override
	public void cancelTask(DownloadTask task) {
		// Only detaches the task from its cells; the cells stay in their maps until dispatchCell
		// removes them.
		synchronized (lock) {
			
			DownloadCell runningCell = runningCells.get(task.getTaskKey());
			DownloadCell readyCell = readyCells.get(task.getTaskKey());
			DownloadCell syncCell = syncCells.get(task.getTaskKey());
			
			if(runningCell != null){
				runningCell.removeTask(task);
			}
			
			if(readyCell != null){
				readyCell.removeTask(task);
			}
			
			if(syncCell != null){
				syncCell.removeTask(task);
			}
		}
	}
}
