/*
 * Drives ConfigWizard and WSDLWizard through their Swing windows as a user would, then checks the
 * files they save. Every read or change of a component runs on the event dispatch thread through
 * onEdt. Button clicks are queued with invokeLater, so a modal dialog they open cannot block the
 * test thread. The test thread instead polls with await until the next page or dialog shows, and
 * the class-wide timeout ends a test whose awaited component never appears.
 */
package de.syberix.spheon.jsoap.tools;

import static org.junit.jupiter.api.Assertions.*;

import de.syberix.spheon.jsoap.EncodingTest;
import de.syberix.spheon.jsoap.SoapConfig;
import de.syberix.spheon.jsoap.encoding.xsdStructWrapper;
import de.syberix.spheon.jsoap.wsdl.Java2WSDLTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** Both wizards driven through their windows (needs a display, e.g. Xvfb). */
@Timeout(60)
class WizardTest {
	/**
	 * Runs c on the event dispatch thread and waits for it; the one-element arrays carry the
	 * result and any exception out of the lambda, and the exception is rethrown on the calling
	 * thread.
	 */
	static <T> T onEdt(Callable<T> c) throws Exception {
		Object[] r = new Object[1];
		Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				r[0] = c.call();
			} catch (Exception e) {
				ex[0] = e;
			}
		});
		if (ex[0] != null) throw ex[0];
		return (T) r[0];
	}

	static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			// Only showing components count, so panels of steps that are not displayed are passed
			// over; the search is depth first and returns the first match.
			if (type.isInstance(child) && child.isShowing()) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}

	static void click(Container c, String text) throws Exception {
		// The click is queued, not waited for: waiting on a click that opens a modal dialog would
		// hold the test thread until that dialog closed.
		SwingUtilities.invokeLater(() -> button(c, text).doClick());
	}

	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null) return b;
			}
		}
		return null;
	}

	static <T extends Component> T await(Callable<T> c) throws Exception {
		T t;
		// Polls every 50 ms until c yields a component; only the class timeout limits the wait.
		while ((t = onEdt(c)) == null)
			Thread.sleep(50);
		return t;
	}

	static JDialog dialog() {
		// Any showing dialog is taken, whatever window it belongs to.
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing()) return (JDialog) w;
		return null;
	}

	/** Saves the configuration that the wizard's last step shows, and closes the wizard. */
	static File save(ConfigWizard w, Path dir) throws Exception {
		ResultPanel rp = await(() -> find(w.getContentPane(), ResultPanel.class));
		File file = dir.resolve("shop.xml").toFile();
		onEdt(() -> {
			rp.saveToFile(file);
			w.dispose();
			return null;
		});
		return file;
	}

	@Test
	void configWizardWritesAConfigThatIsReadBack(@TempDir Path dir) throws Exception {
		ConfigWizard w = onEdt(ConfigWizard::new);
		onEdt(() -> {
			ServicePanel sp = find(w.getContentPane(), ServicePanel.class);
			sp.serviceURN.setText("shop");
			sp.javaClass.setText(Java2WSDLTest.Shop.class.getName());
			sp.targetNS.setText("shop-types");
			return null;
		});
		click(w.getContentPane(), "Next >");
		ComplexPanel cp = await(() -> find(w.getContentPane(), ComplexPanel.class));
		// Each row is a String array of the SOAP type name and the Java class name; Point, used by
		// Shop.points, is expected in the first row.
		String[] type = (String[]) cp.complexTypes.get(0);
		assertEquals(EncodingTest.Point.class.getName(), type[1]);
		// the suggested SOAP type is edited in the table
		type[0] = "Point";
		click(w.getContentPane(), "Next >");
		ParameterPanel pp = await(() -> find(w.getContentPane(), ParameterPanel.class));
		SwingUtilities.invokeLater(() -> pp.rbName.doClick());
		click(w.getContentPane(), "Next >");
		TypesNamesPanel tp = await(() -> find(w.getContentPane(), TypesNamesPanel.class));
		onEdt(() -> {
			for (Object row : tp.typesNames)
				if (((String[]) row)[0].equals("add")) ((String[]) row)[1] = "first:int,second:int";
			return null;
		});
		click(w.getContentPane(), "Next >");

		SoapConfig sc = new SoapConfig();
		sc.addToConfig(save(w, dir).getPath());
		// Only shop was typed, yet the service is found under urn:shop.
		SoapConfig.SoapService service = (SoapConfig.SoapService) sc.getServiceMap().get("urn:shop");
		assertEquals(Java2WSDLTest.Shop.class.getName(), service.jclass);
		SoapConfig.SoapMethod add = sc.getMethod("urn:shop", "add", new Class[] {int.class, int.class});
		assertTrue(add.paramnames);
		assertEquals("second", add.names.get(1));
		assertTrue(sc.getEncInstance(sc.getEncClass("urn:shop-types", "Point")) instanceof xsdStructWrapper);
	}

	@Test
	void configWizardReadsTheClassCorrectedAfterAFailedAnalysis(@TempDir Path dir) throws Exception {
		ConfigWizard w = onEdt(ConfigWizard::new);
		ServicePanel sp = onEdt(() -> find(w.getContentPane(), ServicePanel.class));
		onEdt(() -> {
			sp.serviceURN.setText("shop");
			sp.javaClass.setText("demo.Wrong");
			return null;
		});
		click(w.getContentPane(), "Next >");
		// demo.Wrong cannot be analysed, so Next brings up an error dialog instead of the next
		// step.
		click(await(WizardTest::dialog), "OK");
		// Waits until the dialog is gone before the class name is corrected.
		while (onEdt(WizardTest::dialog) != null)
			Thread.sleep(50);
		onEdt(() -> {
			sp.javaClass.setText(Java2WSDLTest.Shop.class.getName());
			return null;
		});
		click(w.getContentPane(), "Next >");
		ParameterPanel pp = await(() -> find(w.getContentPane(), ParameterPanel.class));
		SwingUtilities.invokeLater(() -> pp.rbNone.doClick());
		click(w.getContentPane(), "Next >");
		// The class attribute shows that the second analysis used the corrected name, not
		// demo.Wrong.
		assertTrue(Files.readString(save(w, dir).toPath()).contains("class=\"" + Java2WSDLTest.Shop.class.getName() + "\""));
	}

	@Test
	void wsdlWizardSavesTheWsdl(@TempDir Path dir) throws Exception {
		Path cfg = dir.resolve("shop.xml");
		Files.writeString(cfg, Java2WSDLTest.CONFIG);
		WSDLWizard w = onEdt(WSDLWizard::new);
		onEdt(() -> {
			WSDLPanel p = find(w.getContentPane(), WSDLPanel.class);
			p.serviceName.setText("ShopService");
			p.endpoint.setText("http://127.0.0.1:8080/shop");
			p.propFile.setText(cfg.toString());
			return null;
		});
		click(w.getContentPane(), "Next >");
		WSDLPanel2 p2 = await(() -> find(w.getContentPane(), WSDLPanel2.class));
		onEdt(() -> {
			// The method namespace is suggested from the urn:shop service of the configuration
			// file.
			assertEquals("urn:shop", p2.methNS.getSelectedItem());
			// The target namespace combo is set through its editor, as typing into it would.
			p2.targetNS.getEditor().setItem("urn:shop-wsdl");
			return null;
		});
		click(w.getContentPane(), "Next >");
		WSDLMethodsPanel mp = await(() -> find(w.getContentPane(), WSDLMethodsPanel.class));
		// Both public methods of Shop, add and points, become operations.
		assertEquals(2, mp.operations.size());
		click(w.getContentPane(), "Finish");
		click(await(WizardTest::dialog), "OK");
		// The dialog is accepted only once it holds a file chooser, so the confirmation dialog
		// just closed is not mistaken for it.
		JDialog save = await(() -> {
			JDialog d = dialog();
			return d != null && find(d, JFileChooser.class) != null ? d : null;
		});
		File file = dir.resolve("shop.wsdl").toFile();
		SwingUtilities.invokeLater(() -> {
			JFileChooser chooser = find(save, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// Waiting until the wizard is no longer displayable gives the save time to finish before
		// the file is read.
		while (onEdt(w::isDisplayable))
			Thread.sleep(50);
		String wsdl = Files.readString(file.toPath());
		assertTrue(wsdl.contains("<operation name=\"add\""), wsdl);
		assertTrue(wsdl.contains("name=\"first\""), wsdl);
		assertTrue(wsdl.contains("targetNamespace=\"urn:shop-wsdl\""), wsdl);
	}
}
