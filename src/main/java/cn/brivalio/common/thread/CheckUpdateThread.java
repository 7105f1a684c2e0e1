/*
 * Fetches the server's list of SDK resources of one type and downloads each one whose stored
 * version is missing or older. After a successful download it records the resource in the local
 * database. Before that, each resource name is mapped in the application-wide resource map to a
 * path under the app's files directory.
 */
package cn.brivalio.common.thread;

import android.content.Context;

import cn.brivalio.common.app.BrivaLioApplication;
import cn.brivalio.common.db.dao.ResourceDAO;
import cn.brivalio.common.model.ResourceTO;
import cn.brivalio.common.service.OpenApiService;
import cn.brivalio.common.util.CommonUtil;
import cn.brivalio.common.util.Logger;

import java.io.IOException;
import java.util.List;

public class CheckUpdateThread implements Runnable {
	private Context ctx;
	private ResourceDAO resDao;
	private int type;
	
	public CheckUpdateThread(Context ctx, int type) {
		this.ctx = ctx;
		this.type = type;
		resDao = new ResourceDAO(ctx);
	}

	@Override
	public void run() {
		String packagePath = ctx.getApplicationContext()
				.getFilesDir()
				.getAbsolutePath();
		
		List<ResourceTO> resList = OpenApiService.getInstance(ctx).getSDKResources(type);
		if (resList == null || resList.isEmpty()) {
			return;
		}
		for (ResourceTO ver : resList) {
			// The map entry is added even when no download follows, and an existing entry is never
			// overwritten.
			if (!BrivaLioApplication.getResourceMap().containsKey(ver.getName())) {
				BrivaLioApplication.getResourceMap().put(ver.getName(), packagePath + "/" + CommonUtil.getFilename(ver.getFilePath()));
			}
			try {
				ResourceTO temp = resDao.get(ver.getId());
				// Versions are compared as strings with compareTo, so a stored version equal to or
				// above the server's skips the download.
				if (temp != null && temp.getVersion() != null 
						&& temp.getVersion().compareTo(ver.getVersion()) >= 0) {
					continue;
				}
				String filename = ver.getFilePath().substring(ver.getFilePath().lastIndexOf("/") + 1);

				// a channel resource ends the update run
				if(!filename.contains("channel")){
					boolean isdown = CommonUtil
							.downloadApktoappDir(ctx, ver.getFilePath(), filename);
					if (isdown) {
						Logger.sysLog(ver.getName() + " is download over");
						// The record is saved only after a successful download, so a failed one is
						// attempted again on a later run.
						resDao.insertOrUpdate(ver);
					}
				}else{
					return;
				}
			} catch (IOException e) {
				// An IOException affects only this resource, and the loop moves on to the next
				// one.
				e.printStackTrace();
			}
		}
	}
}
