/*
 * Immutable record of one attached card: its support type and id, neither checked for null.
 */
package jp.co.velralio.advop.simpleauth.device;

class CardEvent implements Event {
	private final String supportType;
	private final String id;

	CardEvent(String supportType, String id) {
		this.supportType = supportType;
		this.id = id;
	}

	String getSupportType() {
		return supportType;
	}

	String getId() {
		return id;
	}
}
