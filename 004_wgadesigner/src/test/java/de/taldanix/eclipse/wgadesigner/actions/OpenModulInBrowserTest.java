package de.taldanix.eclipse.wgadesigner.actions;

import static org.junit.jupiter.api.Assertions.*;

import de.taldanix.eclipse.utils.wga.FakeResources;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** W11: the "open in browser" action is offered for directly accessible TML modules only. */
class OpenModulInBrowserTest {

	@Test
	void aFileWithoutExtensionLeavesTheActionOff(@TempDir Path dir) throws Exception {
		FakeResources ws = new FakeResources(dir.toFile());
		ws.file("/p/design/syncinfo.xml", "<syncinfo/>".getBytes());
		List<Object> enabled = new ArrayList<>();
		IAction action = (IAction) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IAction.class },
				(p, m, a) -> {
					if (m.getName().equals("setEnabled")) {
						enabled.add(a[0]);
					}
					return null;
				});
		new OpenModulInBrowser().selectionChanged(action, new StructuredSelection(ws.file("/p/design/tml/html/README", new byte[0])));
		assertEquals(List.of(false), enabled);
	}
}
