// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a node of a JsonDocument, a JSON object
// whose values are read and written by name, or a JSON array whose values are written in turn
// and read back in the same order (names are then ignored).
package org.pjsip.pjsua2;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContainerNode {
	private final JSONObject object;
	private final JSONArray array;
	private int readPos;

	ContainerNode(JSONObject object) {
		this.object = object;
		this.array = null;
	}

	ContainerNode(JSONArray array) {
		this.object = null;
		this.array = array;
	}

	public boolean hasUnread() {
		return array != null && readPos < array.length();
	}

	public ContainerNode readContainer(String name) throws Exception {
		return new ContainerNode((JSONObject) read(name));
	}

	public ContainerNode readArray(String name) throws Exception {
		return new ContainerNode((JSONArray) read(name));
	}

	public ContainerNode writeNewContainer(String name) throws Exception {
		JSONObject child = new JSONObject();
		write(name, child);
		return new ContainerNode(child);
	}

	public ContainerNode writeNewArray(String name) throws Exception {
		JSONArray child = new JSONArray();
		write(name, child);
		return new ContainerNode(child);
	}

	String readString(String name) throws Exception {
		return (String) read(name);
	}

	int readInt(String name) throws Exception {
		return ((Number) read(name)).intValue();
	}

	boolean readBool(String name) throws Exception {
		return (Boolean) read(name);
	}

	void writeString(String name, String value) throws Exception {
		write(name, value);
	}

	void writeInt(String name, int value) throws Exception {
		write(name, value);
	}

	void writeBool(String name, boolean value) throws Exception {
		write(name, value);
	}

	private Object read(String name) throws Exception {
		if (array != null)
			return array.get(readPos++);
		return object.get(name);
	}

	private void write(String name, Object value) throws Exception {
		if (array != null)
			array.put(value);
		else
			object.put(name, value);
	}
}
