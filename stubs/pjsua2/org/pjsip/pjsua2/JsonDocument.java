// Stand-in for the pjsua2 SIP library (org.pjsip.pjsua2): a JSON document kept in memory and
// saved to or loaded from a file.
package org.pjsip.pjsua2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;

public class JsonDocument {
	private JSONObject rootObject = new JSONObject();
	private ContainerNode root = new ContainerNode(rootObject);

	public void loadFile(String filename) throws Exception {
		rootObject = new JSONObject(new String(Files.readAllBytes(new File(filename).toPath()), StandardCharsets.UTF_8));
		root = new ContainerNode(rootObject);
	}

	public void saveFile(String filename) throws Exception {
		Files.write(new File(filename).toPath(), rootObject.toString(2).getBytes(StandardCharsets.UTF_8));
	}

	public ContainerNode getRootContainer() {
		return root;
	}

	public void writeObject(PersistentObject obj) throws Exception {
		obj.writeObject(root);
	}

	public ContainerNode writeNewContainer(String name) throws Exception {
		return root.writeNewContainer(name);
	}

	public ContainerNode writeNewArray(String name) throws Exception {
		return root.writeNewArray(name);
	}

	public void delete() {
	}
}
