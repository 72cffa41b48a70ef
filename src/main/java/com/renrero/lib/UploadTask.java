/*
 * Walks a snapshot of stored tag ids, resolving each one and broadcasting any agent found, then
 * removes the id whether or not it resolved.
 */
package com.renrero.lib;

/**
 * Resolves the tags kept while offline, broadcasts their agents and forgets them.
 */
final class UploadTask implements Runnable {
	private String[] cachedIds;

	public UploadTask(String[] cachedIds) {
		this.cachedIds = cachedIds;
	}

	@Override
	public void run() {
		for (String id : cachedIds) {
			RenreRoAgent agent = RenreRoUtil.fetchAgent(id);
			if (agent != null) {
				RenreRoUtil.sendAgent(agent);
			}
			// Removal happens every time, so a tag that fails to resolve is not tried again.
			RenreRoUtil.removeCachedId(id);
		}
	}
}
