/*
 * Base listener for update events in which every callback has an empty body, so a subclass
 * overrides only the download, unzip, progress, finish or failure events it handles.
 */
package com.ixbenex.godslayer91;

import java.util.EventListener;

public class GameUpdaterListener implements EventListener {
	
	public void onUpdateCancel()	{};
	
	public void onUpdateFailed(String errorMessage)	{};
    public void onUpdateFinished() {};
    
	public void onNewUpdateProgress(String message)	{};
	
	public void onDownloadStart(String downloadFile) {};
	public void onDownloadEnd()	{};
	public void onDownloadProgressValue(String pvalue) {};
	
	public void onUnzipStart()	{};
	public void onUnzipEnd() {};
	public void onUnzipProgressValue(String pValue) {};
}
