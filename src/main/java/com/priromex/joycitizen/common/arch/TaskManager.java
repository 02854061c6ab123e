/*
 * Tracks ManagedTasks by name in a map guarded by one lock. Each task is started when it is
 * registered, and all can be cancelled on request.
 */
package com.priromex.joycitizen.common.arch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskManager
{
	private HashMap<String, ManagedTask> taskList;
	
	private Object lock = new Object();
	
	/**
	 * A task whose name already exists replaces that entry; execute is called outside the lock.
	 */
	public void addOperationTask(String name, ManagedTask task){
		task.setTaskName(name);
		
		synchronized(lock)
		{
			if(taskList == null)
				taskList = new HashMap<String, ManagedTask>();
			
			taskList.put(name, task);
		}
		
		task.execute();
	}
	
	public ManagedTask getTask(String name)
	{
		synchronized(lock)
		{		
			if(taskList == null)
				return null;			
			
			return taskList.get(name);
		}
	}
	
	public void removeTask(ManagedTask task)
	{
		synchronized(lock)
		{
			if(taskList != null)
				taskList.remove(task.getTaskName());
		}
	}
	
	/**
	 * True when no task has ever been registered or every registered task has been removed.
	 */
	public boolean isAllTasksFinished(){
		synchronized(lock){
			if(taskList == null)
				return true;
			
			if(taskList.size()>0)
				return false;
			else
				return true;
		}
	}
	
	/**
	 * Tasks are copied into an array under the lock and cancelled outside it, so removeTask can
	 * change the map meanwhile without disturbing the iteration.
	 */
	public void cancelAllTasks(){
		ManagedTask[] tasks = null;
		synchronized(lock){
			if(taskList == null)
				return;
			
			if(taskList.size()>0)
			{
				tasks = new ManagedTask[taskList.size()];
				
				int i = 0;
				Iterator<Map.Entry<String, ManagedTask>> it = taskList.entrySet().iterator();
				while(it.hasNext())
				{
					Map.Entry<String, ManagedTask> entry = it.next();
					
					tasks[i] = entry.getValue();
					
					i = i+1;
				}				
				
			}
			
			if(tasks == null)
				return;
		}
		
		for(int i = 0; i < tasks.length; i++)
		{
			tasks[i].cancel(true);
		}
		
	}
}
