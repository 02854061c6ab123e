/*
 * Work and callbacks ManagedTask runs: background work, then completion or cancellation.
 */
package com.priromex.joycitizen.common.arch;

public interface TaskListener {

	public void doInBackground();
	
	public void onPostExecute();
	
	public void onCanceled();	
	
}
