/*
 * Snapshot of a plugin readiness report; the list is copied and null becomes empty, so
 * getSupportTypes never returns null and later changes by the caller don't reach it.
 */
package jp.co.velralio.advop.simpleauth.device;

import java.util.ArrayList;
import java.util.List;

class PluginEvent implements Event {
	private List<String> supportTypes = null;
	private boolean ready = false;

	public PluginEvent(List<String> supportTypes, boolean ready) {
		if (supportTypes != null) {
			this.supportTypes = new ArrayList<String>(supportTypes);
		} else {
			this.supportTypes = new ArrayList<String>();
		}
		this.ready = ready;
	}

	public List<String> getSupportTypes() {
		return supportTypes;
	}

	public boolean isReady() {
		return ready;
	}
}
