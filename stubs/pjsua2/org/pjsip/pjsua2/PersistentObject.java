// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): an object that a JsonDocument saves.
package org.pjsip.pjsua2;

public abstract class PersistentObject {
	public abstract void readObject(ContainerNode node) throws Exception;

	public abstract void writeObject(ContainerNode node) throws Exception;
}
